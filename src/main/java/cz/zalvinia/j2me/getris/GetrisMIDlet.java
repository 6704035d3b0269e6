/*
 * Entry point for the MIDlet lifecycle. The first start sets the language, builds the shared
 * Settings and the main menu, and shows a splash screen that hands over to the menu after five
 * seconds. Pause and destroy reach the running game only through the menu's gameScreen field, and
 * act on it only while it is resumable.
 */
package cz.zalvinia.j2me.getris;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.MainMenu;
import unnamed.SplashScreen;
import unnamed.Settings;
import unnamed.Strings;

public class GetrisMIDlet extends MIDlet {

    private Display display = null;
    private MainMenu mainMenu = null;
    private Settings settings = null; 
    
    public GetrisMIDlet() {
    }

    //---------------------------------------------------------
    public final void startApp() throws MIDletStateChangeException {
        
        // startApp runs again after every resume. This null check keeps the settings and screens
        // from being rebuilt, so the current screen stays as it was.
        if (display == null) {
            display = Display.getDisplay(this);
            try {
                // apply new language
                Strings.setLanguage("ENGLISH");
                
                // create required objects
                settings = new Settings();
                mainMenu = new MainMenu(this, display, settings);
                // The menu is created first because the splash screen takes it as the screen to
                // show when its delay ends or a key is pressed.
                SplashScreen splashScreen = new SplashScreen(display, mainMenu, 5000);
                
                // show splash screen
                display.setCurrent(splashScreen);
            }
            catch (Exception e) {
                // If building the screens fails, the exception text is shown on a plain form.
                Form form = new Form("Exception");
                form.append(e.toString());
                display.setCurrent(form);
            }
        }
    }

    //---------------------------------------------------------
    public final void pauseApp() {
        GameCanvas canvas = mainMenu == null ? null : mainMenu.gameScreen;
        if (canvas != null) 
            if (canvas.resumable)
                canvas.pause();
    }

    //-----------------------------------------------------
    public final void destroyApp(boolean unconditional) {
        GameCanvas canvas = mainMenu == null ? null : mainMenu.gameScreen;
        if (canvas != null) 
            if (canvas.resumable)
                canvas.quit(true);
    }
}
