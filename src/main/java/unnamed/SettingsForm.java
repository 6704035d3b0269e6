package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {

    private TextField nameField = null;
    private GameStatistics level = null;
    
    private HighScoreTable twoRowSetting = null;
    private HighScoreTable blockWidthSetting = null;
    private HighScoreTable fourRowSetting = null;
    private HighScoreTable threeRowSetting = null;
    private HighScoreTable oneRowSetting = null;
    
    private Command saveCommand = null;
    private Command cancelCommand = null;
    
    private Settings settings = null;
    private MainMenu mainMenu = null;
    private Display display = null;   
    
    public SettingsForm(Display display, GameStatistics level, MainMenu mainMenu, Settings settings) {    
        // super constructor
        super(Strings.translate("TTF_TITLE"));
        
        // set parent elements
        this.display = display;
        this.mainMenu = mainMenu;
        this.settings = settings;
        this.level = level;
        
        // pass tables
        this.twoRowSetting = settings.topScores;
        this.oneRowSetting = settings.topLevels;
        this.blockWidthSetting = settings.topBlocks;
        this.fourRowSetting = settings.topKeys;
        this.threeRowSetting = settings.topRows;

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
        
        HighScoresCanvas highScoresScreen = new HighScoresCanvas(this.display, this.mainMenu, this.settings);               
       
        if (command_label.equals(Strings.translate("TTF_CANCEL"))) {
            this.mainMenu.gameScreen.resumable = false;
            this.display.setCurrent(highScoresScreen);
        }
        else if (command_label.equals(Strings.translate("TTF_SAVE"))) {
                        
            this.removeCommand(saveCommand);
            
            this.twoRowSetting.addEntry(playerName, this.level.score);
            this.oneRowSetting.addEntry(playerName, this.level.level);
            this.blockWidthSetting.addEntry(playerName, this.level.blocks);
            this.fourRowSetting.addEntry(playerName, this.level.keys);
            this.threeRowSetting.addEntry(playerName, this.level.rows);
            this.settings.refreshTopLists();  

            this.mainMenu.gameScreen.resumable = false;
            this.display.setCurrent(highScoresScreen);
        }        
    }   
}
