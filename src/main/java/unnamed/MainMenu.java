/*
 * Main menu list that routes each choice to a new screen. Play and Continue each create a fresh
 * GameCanvas kept in gameScreen, where the MIDlet and the name-entry form read it. The other items
 * open the high scores, settings, instructions or about screens, or exit. rebuildItems builds the
 * items and commands and can be called again to redo the texts in the current language and to show
 * or hide Continue according to the settings.
 */
package unnamed;

import cz.zalvinia.j2me.getris.GetrisMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {
    
    private GetrisMIDlet midlet = null;
    private Display display = null;
    private Settings settings = null;
    
    /**
     * Holds the last game started from this menu; null until Play or Continue is chosen.
     */
    public GameCanvas gameScreen = null;
    private Command selectCommand = null;
    private Command backCommand = null;
    
    
    public MainMenu(GetrisMIDlet midlet, Display display, Settings settings) {
        // super constructor
        super(Strings.translate("ML_TITLE"), Choice.IMPLICIT);
        this.midlet = midlet;
        this.display = display;
        this.settings = settings;
        
        // create commands
        this.selectCommand = new Command(Strings.translate("ML_SELECT"), Command.OK, 1);
        this.backCommand = new Command(Strings.translate("ML_BACK"), Command.BACK, 1);
                        
        this.setCommandListener(this);

        // create list items
        rebuildItems();
    }


    public final void commandAction(Command command, Displayable displayable) {
        
        Displayable choiceScreen;           
        // Back is recognised by comparing labels with the current translation, so labels must come
        // from the same language as when rebuildItems last ran.
        String command_label = command.getLabel();
        // get selected menu item
        int selection = this.getSelectedIndex();
        // Items are matched by their text rather than their index, because the Continue item may
        // be absent and shift the later positions.
        String item_label = this.getString(selection);
        
        if (command_label.equals(Strings.translate("ML_BACK"))) {
              // notifyDestroyed ends the MIDlet without calling destroyApp.
              midlet.notifyDestroyed();
        }        
        
        // start game
        else if (item_label.equals(Strings.translate("ML_PLAY"))) {               
            // Play passes false and Continue passes true as the last argument; either way a new
            // canvas replaces any earlier gameScreen.
            gameScreen = new GameCanvas(this.display, this, this.settings, false);
            this.display.setCurrent(gameScreen);                   
        }
        
        // continue game
        else if (item_label.equals(Strings.translate("ML_CONTINUE"))) {               
            gameScreen = new GameCanvas(this.display, this, this.settings, true);
            this.display.setCurrent(gameScreen);                   
        }
        
        // high scores
        else if (item_label.equals(Strings.translate("ML_TOP_TABLES"))) {               
            choiceScreen = new HighScoresCanvas(this.display, this, this.settings);
            this.display.setCurrent(choiceScreen);                   
        }
        
        // settings
        else if (item_label.equals(Strings.translate("ML_SETTINGS"))) {               
            choiceScreen = new SettingsForm2(this.display, this, this.settings);
            this.display.setCurrent(choiceScreen);                   
        }
        
        // instructions
        else if (item_label.equals(Strings.translate("ML_INSTRUCTIONS"))) {               
            choiceScreen = new InfoForm(this.display, this);
            this.display.setCurrent(choiceScreen);                   
        }
        
        // about
        else if (item_label.equals(Strings.translate("ML_ABOUT"))) {               
            choiceScreen = new HelpForm(this.display, this);
            this.display.setCurrent(choiceScreen);                   
        }
        
        else if (item_label.equals(Strings.translate("ML_EXIT"))) {
              midlet.notifyDestroyed();
        }        
    }   
    
    
    public final void rebuildItems() {
        
        // update title
        setTitle(Strings.translate("ML_TITLE"));

        // delete items
        while (this.size() > 0)
            this.delete(0);
        
        // remove commands
        this.removeCommand(selectCommand);
        this.removeCommand(backCommand);
        
        // create list items
        this.append(Strings.translate("ML_PLAY"), null);

        // Continue appears only when the settings flag is set.
        if (this.settings.continueListItem) {
            this.append(Strings.translate("ML_CONTINUE"), null);
        }

        this.append(Strings.translate("ML_TOP_TABLES"), null);
        this.append(Strings.translate("ML_SETTINGS"), null);
        this.append(Strings.translate("ML_INSTRUCTIONS"), null);
        this.append(Strings.translate("ML_ABOUT"), null);
        this.append(Strings.translate("ML_EXIT"), null);
        
        // create commands
        this.selectCommand = new Command(Strings.translate("ML_SELECT"), Command.OK, 1);
        this.backCommand = new Command(Strings.translate("ML_BACK"), Command.BACK, 1);        

        // add commands
        this.addCommand(selectCommand);
        this.addCommand(backCommand);
    }
}
