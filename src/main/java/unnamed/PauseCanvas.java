package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Canvas shown when the game is paused. It shows the player's statistics and lets the player
 * either return to the main menu or continue the current game.
 */
public final class PauseCanvas extends Canvas implements CommandListener
{
	// Current display instance
	private Display display = null;

	// Instance of the main menu
	private MainMenu mainMenu = null;

	// Instance of the game's canvas
	private GameCanvas gameScreen = null;

	// Game's timer -> used when game is paused
	private GameTimer ticker = null;

	// Panel which shows the player's statistics
	private LevelSummary statsPanel = null;

	// Menu command
	private Command menuCommand = null;

	// Continue game command
	private Command continueCommand = null;

	// Class constructor
	public PauseCanvas(Display display, MainMenu mainMenu, GameCanvas gameScreen, GameStatistics stats, GameTimer ticker)
	{
		// Copy values
		this.display = display;
		this.mainMenu = mainMenu;
		this.gameScreen = gameScreen;
		// The timer stays paused while this canvas shows. Only the continue command resumes it.
		this.ticker = ticker;

		// Fill statistics panel with information
		this.statsPanel = new LevelSummary(stats);
		
		// Create command members
		this.menuCommand = new Command(Strings.translate("NLC_MENU"), Command.BACK, 1);
		this.continueCommand = new Command(Strings.translate("NLC_CONTINUE"), Command.ITEM, 1);

		// Add commands to the instanced Canvas
		this.addCommand(this.menuCommand);
		this.addCommand(this.continueCommand);

		// Register this canvas as CommandListener
		this.setCommandListener(this);
	}


	/* 
	 * This method is overriden from the parent class and is invoked whenever the Canvas needs to be (re)painted. 
	 * It uses the Graphics class passed to it as an argument to perform the painting.
	 */
	public final void paint(Graphics g)
	{
		// Set default font
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		// Clear background
		this.clearBackground(g);
		
		// Draw statistics panel
		this.statsPanel.drawSummary(0, 0, g);
	}
	
	
	/*
	 * This method is invoked by the system automatically and is used to handle whenever a user invokes a command self.
	 * It takes two parameters - the command which has been invoked, and the instance of Displayable which originated it.
	 */
	public final void commandAction(Command command, Displayable d) 
	{
		// Get information about the command and determine which action needs to be done
		String label = command.getLabel();
		
		// The command is matched by its translated label, so it depends on the language still
		// being the one used at construction.
		if (label.equals(Strings.translate("NLC_MENU")))
		{
			// Quit current game and return to main menu
			this.gameScreen.quit(true);
			// The game is quit before the menu is rebuilt and shown. The timer is not resumed on
			// this path.
			this.mainMenu.rebuildItems();
			this.display.setCurrent(this.mainMenu);
		}
		else if (label.equals(Strings.translate("NLC_CONTINUE")))
		{
			// Resume timer
			this.ticker.unpause();
			
			// Continue playing current game
			this.display.setCurrent(this.gameScreen);
		}
	}

	
	// Clear Canvas's background
	private void clearBackground(Graphics g) 
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
