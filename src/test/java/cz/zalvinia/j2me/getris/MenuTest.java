package cz.zalvinia.j2me.getris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import org.microemu.MIDletBridge;

/** Issue 2: the MIDlet starts in its host, and the screens of the main menu work. */
public class MenuTest {

    static List menu() {
        Host.start();
        return splashThenMenu();
    }

    /** Starts the MIDlet again in the same host, which calls its destroyApp first. */
    static List restart() {
        Host.restart();
        return splashThenMenu();
    }

    private static List splashThenMenu() {
        Host.await("SplashScreen");
        // DOWN dismisses the splash screen.
        Host.key(Host.DOWN);
        return (List) Host.await("MainMenu");
    }

    static String[] items(javax.microedition.lcdui.Choice list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    /** Selects a menu item by its text, as the phone's select key does. */
    static void select(List menu, String item) {
        // An item not on the list gives index -1, which setSelectedIndex rejects, so a missing
        // item fails here.
        menu.setSelectedIndex(java.util.Arrays.asList(items(menu)).indexOf(item), true);
        // SELECT_COMMAND through the display, as the select key does on an implicit List.
        Host.display().commandAction(List.SELECT_COMMAND, menu);
        Host.sync();
    }

    @Test
    public void startShowsSplashThenEnglishMenu() {
        List menu = menu();
        assertEquals("Getris", menu.getTitle());
        assertArrayEquals(new String[] {"Play", "High scores", "Settings", "Instructions", "About", "Exit"},
                          items(menu));
    }

    @Test
    public void instructionsAndAboutReturnToMenu() {
        List menu = menu();
        select(menu, "Instructions");
        Form form = (Form) Host.await("InfoForm");
        assertEquals("Instructions", form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().contains("UP rotates"));
        Host.command("Menu");
        Host.await("MainMenu");

        select(menu, "About");
        form = (Form) Host.await("HelpForm");
        assertEquals("About", form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().contains("falling-blocks game"));
        Host.command("Menu");
        // The same List object: the menu is kept, not rebuilt.
        assertEquals(menu, Host.await("MainMenu"));
    }

    @Test
    public void exitAndBackEndTheMidlet() {
        List menu = menu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        select(menu, "Exit");
        awaitEnded(midlet);

        // A new host, so that Back is tried on a MIDlet that has not exited.
        menu();
        midlet = MIDletBridge.getCurrentMIDlet();
        Host.command("Back");
        awaitEnded(midlet);
    }

    /** The host starts its launcher in place of a MIDlet that notified it was destroyed. */
    private static void awaitEnded(final Object midlet) {
        Host.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
