/*
 * Tests that drive the running MIDlet through Host, MenuTest and GameTest and read its fields by
 * name. They check four things: high score tables cycle with Next and survive a restart;
 * settings-form choices are dropped on Cancel, kept on Save, reloaded after a restart and applied
 * to a new game; the chosen language relabels the screens; and every language resource has the
 * same keys as the English one. Menu entries are chosen by position or by translated text, so the
 * helpers work in any language.
 */
package cz.zalvinia.j2me.getris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Issue 4: high score tables, the settings form and the languages. */
public class SettingsTest {

    /**
     * Calls Host.midlet() on every use, so after MenuTest.restart it reads the settings object the
     * midlet holds at that moment.
     */
    static Object settings() {
        return Host.get(Host.midlet(), "settings");
    }

    static Form settingsForm(List menu) {
        // Takes the settings entry as fourth from the end of the main menu, by position rather
        // than by label, so it still works once the menu is translated.
        MenuTest.select(menu, menu.getString(menu.size() - 4));
        return (Form) Host.await("SettingsForm2");
    }

    @Test
    public void highScoreTablesShowInTurnAndAreKept() {
        // Playing, freezing and ending a game leads to the name-entry form; its first item is the
        // text field for the player's name.
        Displayable canvas = GameTest.play();
        GameTest.freeze(canvas);
        GameTest.gameOver(canvas);
        Form form = (Form) Host.await("SettingsForm");
        ((javax.microedition.lcdui.TextField) form.get(0)).setString("Ann");
        Host.command("Save");
        Host.await("HighScoresCanvas");
        // The list ends with topScores again, so the fifth Next must wrap from the last of the
        // five tables back to the first.
        String[] order = {"topScores", "topLevels", "topRows", "topBlocks", "topKeys", "topScores"};
        for (int i = 0; i < order.length; i++) {
            if (i > 0) {
                Host.command("Next");
            }
            final String shown = order[i];
            // Host.until polls until the expected table reports itself visible, so the checks
            // below do not run before the Next command has taken effect.
            Host.until(() -> (Boolean) Host.get(Host.get(settings(), shown), "visible"));
            // Every table is compared, and each must be visible exactly when it is the one
            // expected at this step.
            for (String table : order) {
                assertEquals(order[i] + " shows alone", table.equals(order[i]),
                             Host.get(Host.get(settings(), table), "visible"));
            }
        }
        Host.command("Menu");
        Host.await("MainMenu");

        // After the restart, the entry saved under "Ann" must still head the blocks table, and the
        // best score must still be 1.
        MenuTest.restart();
        assertEquals("Ann", ((String[]) Host.get(Host.get(settings(), "topBlocks"), "names"))[0]);
        assertEquals(1, ((int[]) Host.get(Host.get(settings(), "topScores"), "scores"))[0]);
    }

    /** Whether anything is drawn right of the board: the next-block box, the quota and the statistics. */
    static boolean boxesShown(Displayable canvas) {
        // Waits until the board is drawn and syncs, so the captured screen shows a finished frame.
        Host.until(() -> (Boolean) Host.get(Host.get(canvas, "board"), "drawn"));
        Host.sync();
        BufferedImage screen = Host.screen();
        // Scans from one pixel right of the board, over the top three quarters of the screen. The
        // mask drops alpha, so any pixel that is not pure white counts as drawn.
        int left = (Integer) Host.invoke(Host.get(canvas, "board"), "getPixelWidth") + 1;
        for (int x = left; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight() * 3 / 4; y++) {
                if ((screen.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The patterns the factory of a game gives in 200 draws. */
    static java.util.Set<Object> patterns(Displayable canvas) {
        // Serialized draws go into a set, so only the distinct patterns remain after 200 draws.
        Object factory = Host.get(Host.get(canvas, "nextBox"), "pieceSource");
        java.util.Set<Object> drawn = new HashSet<Object>();
        for (int i = 0; i < 200; i++) {
            drawn.add(Host.invoke(Host.invoke(factory, "nextBlock"), "serialize"));
        }
        return drawn;
    }

    static int emptyBorder(Displayable canvas) {
        Object[][] cells = (Object[][]) Host.get(Host.get(canvas, "board"), "cells");
        // The top-left cell is assumed empty at this point; its border colour shows how empty
        // cells are outlined.
        return (Integer) Host.get(cells[0][0], "borderColor");
    }

    static int pieceBorder(Displayable canvas) {
        Object piece = GameTest.piece(canvas, "GGGG", 4, 0);
        Object block = Host.invoke(piece, "getCell", 0, 0);
        // XOR of border and fill is 0 only when the two colours are equal, that is, when the piece
        // shows no separate border.
        return (Integer) Host.get(block, "borderColor") ^ (Integer) Host.get(block, "color");
    }

    @Test
    public void settingsAreSavedKeptAndApplied() {
        List menu = MenuTest.menu();
        Form form = settingsForm(menu);
        // Checks the defaults: the five flags of item 0 are all set except the first, item 1 is at
        // index 1 and item 2 is at index 0.
        boolean[] flags = new boolean[5];
        ((ChoiceGroup) form.get(0)).getSelectedFlags(flags);
        assertEquals("[false, true, true, true, true]", Arrays.toString(flags));
        assertEquals(1, ((ChoiceGroup) form.get(1)).getSelectedIndex());
        assertEquals(0, ((ChoiceGroup) form.get(2)).getSelectedIndex());
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {true, false, false, false, false});
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        // Cancel must discard the changes just made, so both settings stay false.
        Host.command("Cancel");
        Host.await("MainMenu");
        assertFalse((Boolean) Host.get(settings(), "showGrid"));
        assertFalse((Boolean) Host.get(settings(), "clockwiseRotation"));

        // the defaults: boxes, no grid, dark square borders, the 7 standard blocks
        MenuTest.select(menu, "Play");
        Displayable canvas = Host.await("GameCanvas");
        assertTrue(boxesShown(canvas));
        GameTest.freeze(canvas);
        // With the default settings, empty cells have white borders.
        assertEquals(0xFFFFFF, emptyBorder(canvas));
        assertTrue(pieceBorder(canvas) != 0);
        java.util.List<String> standard = Arrays.asList((String[]) Host.get(Host.get(Host.get(canvas, "nextBox"),
                                                                                     "pieceSource"), "blockPatterns"));
        // With the defaults, 200 draws yield exactly the first seven patterns of blockPatterns.
        assertEquals(new HashSet<Object>(standard.subList(0, 7)), patterns(canvas));
        Host.command("Quit");

        // Makes the same choices as before, but this time saves them.
        form = settingsForm((List) Host.await("MainMenu"));
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {true, false, false, false, false});
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        Host.command("Save");
        Host.await("MainMenu");

        // The restart proves the saved choices are read back from storage and not just kept in
        // memory.
        menu = MenuTest.restart();
        form = settingsForm(menu);
        ((ChoiceGroup) form.get(0)).getSelectedFlags(flags);
        assertEquals("[true, false, false, false, false]", Arrays.toString(flags));
        assertEquals(0, ((ChoiceGroup) form.get(1)).getSelectedIndex());
        assertEquals(1, ((ChoiceGroup) form.get(2)).getSelectedIndex());
        Host.command("Cancel");
        MenuTest.select((List) Host.await("MainMenu"), "Play");
        canvas = Host.await("GameCanvas");
        assertFalse(boxesShown(canvas));
        GameTest.freeze(canvas);
        // With the saved settings, empty cells have grey borders instead of white.
        assertEquals(0xBEBEBE, emptyBorder(canvas));
        assertEquals(0, pieceBorder(canvas));
        // With the saved settings, every pattern of blockPatterns appears in the draws.
        assertEquals(new HashSet<Object>(standard), patterns(canvas));
        Object piece = GameTest.piece(canvas, "AJAJJJAAA", 3, 0);
        Host.key(Host.UP);
        // Rows AJA/JJJ/AAA turned clockwise give AJA/AJJ/AJA, because each new row is an old
        // column read bottom to top. Counterclockwise would give JJA as the middle row.
        assertEquals("clockwise", "AJAAJJAJA", Host.invoke(piece, "serialize"));
        Host.key(Host.DOWN);
        Host.invoke(canvas, "tick");
        assertEquals("advanced blocks score double", 2, GameTest.stat(canvas, "score"));
    }

    @Test
    public void languagesTranslateEveryScreenAndAreKept() {
        List menu = MenuTest.menu();
        String[][] languages = {
            // name in the current language, Play, Instructions, its Menu command, a high score table, Pause, Quit
            {"Czech", "Hrát", "Návod", "Menu", "Nejvíce bodů", "Pauza", "Ukončit"},
            {"Španělština", "Jugar", "Instrucciones", "Menú", "Más puntos", "Pausa", "Abandonar"},
            {"Griego", "Παιχνίδι", "Οδηγίες", "Μενού", "Περισσότεροι πόντοι", "Παύση", "Τέλος"},
            {"Αγγλικά", "Play", "Instructions", "Menu", "Best scores", "Pause", "Quit"}};
        for (String[] language : languages) {
            // Item 3 lists the language names in the current language. Each row's first entry is
            // therefore the next language as named in the previous one, e.g. Spanish is
            // "Španělština" once Czech is active.
            ChoiceGroup names = (ChoiceGroup) settingsForm(menu).get(3);
            names.setSelectedIndex(Arrays.asList(MenuTest.items(names)).indexOf(language[0]), true);
            // The Save label is looked up through the game's own translate method, because its
            // text changes with the active language.
            Host.command(Host.invoke(Host.gameClass("unnamed.Strings"), "translate", "SF_SAVE").toString());
            assertEquals(language[1], ((List) Host.await("MainMenu")).getString(0));
            // The restart is done only once, after Czech is chosen, to show the language choice is
            // stored.
            if (language[1].equals("Hrát")) {
                menu = MenuTest.restart();
                assertEquals("kept across a restart", "Hrát", menu.getString(0));
            }
            // The instructions entry is third from the end of the main menu.
            MenuTest.select(menu, menu.getString(menu.size() - 3));
            assertEquals(language[2], ((Form) Host.await("InfoForm")).getTitle());
            Host.command(language[3]);
            Host.await("MainMenu");
            assertEquals(language[4], Host.get(Host.get(settings(), "topScores"), "title"));
            MenuTest.select(menu, language[1]);
            Host.await("GameCanvas");
            // Pause followed by Quit, both in the active language, returns to the main menu. The
            // loop then takes a fresh reference to that menu for the next language.
            Host.command(language[5]);
            Host.command(language[6]);
            menu = (List) Host.await("MainMenu");
        }
    }

    @Test
    public void everyLanguageFileHoldsEveryKey() throws Exception {
        Properties english = load("en");
        for (String language : new String[] {"cz", "es", "gr"}) {
            Properties texts = load(language);
            // Each translation must define exactly the English key set, no more and no fewer.
            assertEquals(language, english.keySet(), texts.keySet());
            // The four language names must be four distinct strings within each file.
            assertEquals(4, new HashSet<Object>(Arrays.asList(texts.get("ENGLISH"), texts.get("CZECH"),
                                                               texts.get("SPANISH"), texts.get("GREEK"))).size());
        }
    }

    private static Properties load(String language) throws Exception {
        // Reads the whole resource into bytes first, so the final byte can be checked before
        // parsing.
        java.io.InputStream in = SettingsTest.class.getResourceAsStream("/languages/" + language + ".utf8");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        byte[] bytes = out.toByteArray();
        assertEquals("the last line ends with a newline", '\n', bytes[bytes.length - 1]);
        Properties texts = new Properties();
        // Decodes as UTF-8 through a Reader, because Properties.load given a raw stream would read
        // the bytes as ISO-8859-1.
        texts.load(new InputStreamReader(new java.io.ByteArrayInputStream(bytes), "UTF-8"));
        return texts;
    }
}
