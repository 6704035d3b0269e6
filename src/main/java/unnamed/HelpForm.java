package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/*
 * This class shows the player a form with a single translated message and a command to return to the main menu.
 */
public final class HelpForm extends Form implements CommandListener
{
	// Current display instance
	private Display display = null;
	
	// Pointer to main menu instance -> used to return on cancel option
	private MainMenu menu = null;
	
	
	// Constructor
	public HelpForm(Display display, MainMenu menu) 
	{
		// Parent class constructor
		super(Strings.translate("AF_TITLE"));
		
		// Copy values
		this.display = display;
		// The menu is shown again when the back command is chosen.
		this.menu = menu;

		// Append new text to the instanced form (the parent class append method is used)
		this.append(Strings.translate("AF_MESSAGE"));
				
		// Add menu command and register as CommandListener
		this.addCommand(new Command(Strings.translate("AF_MENU"), Command.BACK, 1));
		// The form handles its own commands.
		this.setCommandListener(this);
	}

	
	/*
	 * This method is invoked by the system automatically and is used to handle whenever a user invokes a command self.
	 * It takes two parameters - the command which has been invoked, and the instance of Displayable which originated it.
	 */
	public final void commandAction(Command command, Displayable d) 
	{
		// Get information about the command and determine which action needs to be done
		String label = command.getLabel();
		
		// The command is matched by its translated label. If the language changes while this form
		// exists, the stored label no longer matches and the command does nothing.
		if (label.equals(Strings.translate("AF_MENU")))
		{
			// Exit
			this.display.setCurrent(this.menu);
		}
	}
}
