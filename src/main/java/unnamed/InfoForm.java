/*
 * Shows a titled form holding one translated message and a single back command; choosing that
 * command switches the display to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** Info screen */
public final class InfoForm extends Form implements CommandListener{

	private Display display = null;
	private MainMenu menu = null;
	public InfoForm(Display display, MainMenu menu)
	{
		super(Strings.translate("IF_TITLE"));
		this.display = display;this.menu = menu;
		append(Strings.translate("IF_MESSAGE"));
		addCommand(new Command(Strings.translate("IF_MENU"),Command.BACK,1));
		setCommandListener(this);
	}
	public final void commandAction(Command c, Displayable d)
	{
		String label = c.getLabel();
		// Matches the command by its translated label text, not by object identity; any other
		// label does nothing.
		if(label.equals(Strings.translate("IF_MENU"))) display.setCurrent(menu);
		 
	}

}
