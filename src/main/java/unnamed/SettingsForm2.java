/*
 * Builds the options screen from four choice groups prefilled from Settings: a multiple-choice
 * group of display options, and exclusive groups for rotation direction, block set and language.
 * Save copies every selection back into Settings, applies the chosen language, refreshes the table
 * titles and menu texts, and persists through updateSettings before returning to the menu. Cancel
 * returns to the menu without copying anything.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** Settings form */
public final class SettingsForm2 extends Form implements CommandListener{
	private ChoiceGroup languageGroup = null,optionGroup = null,rotationGroup = null, blockGroup = null;
	private Display display = null;
	private MainMenu menu = null;
	private Settings settings = null;
	private Command saveCommand = null,cancelCommand = null;
	public SettingsForm2(Display display, MainMenu menu, Settings settings)
	{ 
		super(Strings.translate("SF_TITLE"));
		this.display=display; 
		this.menu=menu;this.settings = settings;
		saveCommand = new Command(Strings.translate("SF_SAVE"),Command.ITEM,1);
		cancelCommand = new Command(Strings.translate("SF_CANCEL"),Command.BACK,1);
		String[] options =         {Strings.translate("SF_GRID"),Strings.translate("SF_NEXT_BLOCK"),
                					Strings.translate("SF_SQUARE_BORDER"),Strings.translate("SF_QUOTA"),
                					Strings.translate("SF_STATISTICS")};
		// This order must match the option labels above and the isSelected indexes 0 to 4 in
		// commandAction.
		boolean[] optionStates = {settings.showGrid,settings.showNextBlock,settings.showSquareBorders,settings.showLevelQuota,settings.showStatistics};	
		optionGroup = new ChoiceGroup(Strings.translate("SF_SHOW"),ChoiceGroup.MULTIPLE,options,null);
		optionGroup.setSelectedFlags(optionStates); 
		
		String[] rotations = {Strings.translate("SF_CLOCKWISE"),Strings.translate("SF_ANTICLOCKWISE")};
		rotationGroup = new ChoiceGroup(Strings.translate("SF_ROTATION"),ChoiceGroup.EXCLUSIVE,rotations,null);
		// An exclusive group starts with its first entry selected, so only the anticlockwise and
		// advanced cases need an explicit selection.
		if(!settings.clockwiseRotation) rotationGroup.setSelectedIndex(1,true);
		String[] blocks = {Strings.translate("SF_STANDARD_BLOCKS"),Strings.translate("SF_ADVANCED_BLOCKS")};
		blockGroup = new ChoiceGroup(Strings.translate("SF_BLOCKS"),ChoiceGroup.EXCLUSIVE,blocks,null);
		if(settings.advancedBlocks) blockGroup.setSelectedIndex(1,true);
		languageGroup = new ChoiceGroup(Strings.translate("SF_LANGUAGE"),ChoiceGroup.EXCLUSIVE,Strings.getLanguageNames(),null);
		// Selects the entry whose display name equals the current language; if none matches, the
		// first entry stays selected.
		for(int i=0;i<languageGroup.size();i++) if(languageGroup.getString(i).equals(Strings.getCurrentLanguageName())) languageGroup.setSelectedIndex(i,true);
		append(optionGroup);append(rotationGroup);append(blockGroup);append(languageGroup); // append to form as 4 components
		addCommand(saveCommand); addCommand(cancelCommand);
		setCommandListener(this); 
		
	}
	public final void commandAction(Command c, Displayable d)
	{
		String label = c.getLabel(); 
		if(label.equals(Strings.translate("SF_SAVE"))) 
		{ 	
			removeCommand(saveCommand);				
			// check settings that should be updated
			settings.showGrid = optionGroup.isSelected(0);
			settings.showNextBlock = optionGroup.isSelected(1);
			settings.showSquareBorders = optionGroup.isSelected(2);
			settings.showLevelQuota = optionGroup.isSelected(3);
			settings.showStatistics = optionGroup.isSelected(4);
			settings.clockwiseRotation = rotationGroup.isSelected(0);
			settings.advancedBlocks = blockGroup.isSelected(1);
			// The language is set before updateTitles and rebuildItems so both pick up the new
			// translations.
			Strings.setLanguage(languageGroup.getString(languageGroup.getSelectedIndex()));
			settings.updateTitles();
			menu.rebuildItems(); // required for updating language
			// Persisting comes last, after every field and the language have taken their new
			// values.
			settings.updateSettings();
		}else if(!label.equals(Strings.translate("SF_CANCEL"))) return; 
		display.setCurrent(menu);
	}
	
}
