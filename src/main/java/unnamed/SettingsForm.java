/*
 * Asks for a player name after a game and records the finished game's results in the five
 * high-score tables held by Settings. Both commands mark the current game as not resumable and
 * move on to the high-score screen. Only Save writes the entries and refreshes the lists.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {

    private TextField nameField = null;
    private GameStatistics statistics = null;
    
    private HighScoreTable topScores = null;
    private HighScoreTable topBlocks = null;
    private HighScoreTable topKeys = null;
    private HighScoreTable topRows = null;
    private HighScoreTable topLevels = null;
    
    private Command saveCommand = null;
    private Command cancelCommand = null;
    
    private Settings settings = null;
    private MainMenu mainMenu = null;
    private Display display = null;   
    
    public SettingsForm(Display display, GameStatistics statistics, MainMenu mainMenu, Settings settings) {    
        // super constructor
        super(Strings.translate("TTF_TITLE"));
        
        // set parent elements
        this.display = display;
        this.mainMenu = mainMenu;
        this.settings = settings;
        this.statistics = statistics;
        
        // pass tables
        this.topScores = settings.topScores;
        this.topLevels = settings.topLevels;
        this.topBlocks = settings.topBlocks;
        this.topKeys = settings.topKeys;
        this.topRows = settings.topRows;

        // create commands
        this.saveCommand = new Command(Strings.translate("TTF_SAVE"), Command.OK, 1);
        this.cancelCommand = new Command(Strings.translate("TTF_CANCEL"), Command.BACK, 1);

        // create form items
        this.nameField = new TextField(Strings.translate("TTF_NAME"), "George", 10, TextField.ANY);

        // add form items
        this.append(nameField);

        // add commands
        addCommand(this.saveCommand);
        addCommand(this.cancelCommand);
        
        // set listener
        setCommandListener(this);
    }
    
    
    public final void commandAction(Command command, Displayable displayable) {
        
        String command_label = command.getLabel();
        String playerName = this.nameField.getString();
        
        // Built on every command; both branches show it.
        HighScoresCanvas highScoresScreen = new HighScoresCanvas(this.display, this.mainMenu, this.settings);               
       
        if (command_label.equals(Strings.translate("TTF_CANCEL"))) {
            // mainMenu.gameScreen must be set. Marking it not resumable keeps pauseApp and
            // destroyApp from acting on it.
            this.mainMenu.gameScreen.resumable = false;
            this.display.setCurrent(highScoresScreen);
        }
        else if (command_label.equals(Strings.translate("TTF_SAVE"))) {
                        
            // Removing Save leaves only Cancel, so the same result cannot be saved a second time
            // through this form.
            this.removeCommand(saveCommand);
            
            // Each statistic goes into its own table under the same name. refreshTopLists runs
            // after all five adds, so it sees every new entry.
            this.topScores.addEntry(playerName, this.statistics.score);
            this.topLevels.addEntry(playerName, this.statistics.level);
            this.topBlocks.addEntry(playerName, this.statistics.blocks);
            this.topKeys.addEntry(playerName, this.statistics.keys);
            this.topRows.addEntry(playerName, this.statistics.rows);
            this.settings.refreshTopLists();  

            this.mainMenu.gameScreen.resumable = false;
            this.display.setCurrent(highScoresScreen);
        }        
    }   
}
