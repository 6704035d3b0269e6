package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * This class shows the player the high score tables one at a time. 
 * The next command switches to the following table, the menu command returns to the previous screen.
 */
public final class HighScoresCanvas extends Canvas implements CommandListener
{
	// Current display instance
	private Display display = null;
	
	// Displayable object to return to
	private Displayable previous = null;
	
	// Score table
	private HighScoreTable topScores = null;
	
	// Blocks table
	private HighScoreTable topBlocks = null;
	
	// Keys table
	private HighScoreTable topKeys = null;
	
	// Rows table
	private HighScoreTable topRows = null;
	
	// Level table
	private HighScoreTable topLevels = null;
	
	// Menu command
	private Command menuCommand = null;
	
	// Next table command
	private Command nextCommand = null;
	
	// Class constructor
	public HighScoresCanvas(Display display, Displayable previous, Settings settings)
	{
		// Copy values
		this.display = display;
		// Shown again when the menu command is chosen.
		this.previous = previous;
		
		// Take the high score tables from the settings
		this.topScores = settings.topScores;
		this.topBlocks = settings.topBlocks;
		this.topKeys = settings.topKeys;
		this.topLevels = settings.topLevels;
		this.topRows = settings.topRows;
		
		// Create command members
		this.menuCommand = new Command(Strings.translate("TTC_MENU"), Command.BACK, 1);
		this.nextCommand = new Command(Strings.translate("TTC_NEXT"), Command.ITEM, 1);
		
		// Add commands to the instanced Canvas
		this.addCommand(this.menuCommand);
		this.addCommand(this.nextCommand);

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
		
		// Choose which table will be drawn
		HighScoreTable table = this.topScores;
		// The visible flags are the only record of which table is showing. Each paint clears the
		// shown table and draws the next, cycling scores, levels, rows, blocks, keys, then scores
		// again. Any repaint, including one the system requests, advances the table, not just the
		// next command. When no table is visible, scores is drawn.
		if (table.visible)
		{
			// The background is already blank here. What matters is that clearTable resets the
			// visible flag.
			table.clearTable(g);
			table = this.topLevels;
		}
		else if (this.topLevels.visible)
		{
			this.topLevels.clearTable(g);
			table = this.topRows;
		}
		else if (this.topRows.visible)
		{
			this.topRows.clearTable(g);
			table = this.topBlocks;
		}
		else if (this.topBlocks.visible)
		{
			this.topBlocks.clearTable(g);
			table = this.topKeys;
		}
		else
		{
			if (this.topKeys.visible)
			{
				this.topKeys.clearTable(g);
			}
			table = this.topScores;
		}
		
		// Draw the chosen table
		table.drawTable(0, 0, g);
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
		if (label.equals(Strings.translate("TTC_MENU")))
		{
			// Show previous menu
			this.display.setCurrent(this.previous);
		}
		else if (label.equals(Strings.translate("TTC_NEXT")))
		{
			// Repaint 
			this.repaint();
		}
	}

	
	// Clear Canvas's background
	private void clearBackground(Graphics g) 
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
