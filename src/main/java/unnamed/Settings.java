/*
 * Holds the player's display, rotation, block-set and language options together with five
 * high-score tables. The constructor creates the tables, then init either loads the "gameSettings"
 * store or creates it from the field defaults. Each table likewise either loads its records or
 * creates empty ones. Options are stored as one "key|value" text record each. The first run
 * appends these records, and later saves through updateSettings rewrite them in place. isHighScore
 * reports whether a finished game's statistics qualify for any of the five tables.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** 
 * Class for storing game settings. 
 * */
public  final class Settings {
	/**
	 * Defaults used on a first run; saveSettings writes them unchanged when no settings store
	 * exists yet.
	 */
	public boolean 	showGrid = false,
			showNextBlock = true, 
			showSquareBorders = true, 
			showLevelQuota = true,
			showStatistics = true,
			clockwiseRotation = false,
			advancedBlocks = false,
			continueListItem = false;
	/**
	 * Each table gets a translated title and the name of its own record store.
	 */
	public HighScoreTable topScores = null, 
			topBlocks = null,
			topKeys = null,
			topRows = null,
			topLevels = null;
 
	public Settings()
	{
		topScores = new HighScoreTable(Strings.translate("TT_TITLE_SCORE"),"topScores");
		topBlocks = new HighScoreTable(Strings.translate("TT_TITLE_BLOCKS"),"topBlocks");
		topKeys = new HighScoreTable(Strings.translate("TT_TITLE_KEYS"),"topKeys");
		topRows = new HighScoreTable(Strings.translate("TT_TITLE_ROWS"),"topRows");
		topLevels = new HighScoreTable(Strings.translate("TT_TITLE_LEVELS"),"topLevels");
		
		// load
		init();
		// Must follow init: loadSettings may switch the language, so the titles set above could be
		// in the previous language.
		updateTitles(); 
	}
	public final int getTopScore(){ return topScores.getBestScore(); }
	/**
	 * Re-reads every title from Strings in the current language; call it after any language
	 * change.
	 */
	public final void updateTitles()
	{
		topScores.title = Strings.translate("TT_TITLE_SCORE");
		topBlocks.title = Strings.translate("TT_TITLE_BLOCKS");
		topKeys.title = Strings.translate("TT_TITLE_KEYS");
		topLevels.title = Strings.translate("TT_TITLE_LEVELS");
		topRows.title = Strings.translate("TT_TITLE_ROWS");
	}
	private void saveSettings() // adds one record per setting to a new store
	{
		RecordStore store = null;
		try
		{
			String title = null, value = null;
			store = RecordStore.openRecordStore("gameSettings", true); // save booleans
			title="isShowGrid|"; value=String.valueOf(showGrid);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			title="isShowNextBlock|"; value=String.valueOf(showNextBlock);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			title="isShowSquareBorders|"; value=String.valueOf(showSquareBorders);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			// This key spelling must match applySetting and formatSetting exactly, or stored
			// values would no longer be read or rewritten.
			title="isShowLevelQouta|"; value=String.valueOf(showLevelQuota);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			title="isShowStatistics|"; value=String.valueOf(showStatistics);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			title="isClockwiseRotation|"; value=String.valueOf(clockwiseRotation);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			title="isAdvancedBlocks|"; value=String.valueOf(advancedBlocks);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			title="isContinueListItem|"; value=String.valueOf(continueListItem);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			// The language is stored as the code from getCurrentLanguage and restored through
			// setLanguage.
			title="language|"; value=Strings.getCurrentLanguage();
			store.addRecord((value = title+value).getBytes(), 0, value.length());
		}catch(RecordStoreException e){e.printStackTrace();}
		finally { try { if(store!=null) store.closeRecordStore(); }catch(RecordStoreException e){e.printStackTrace();} }
	}
	/**
	 * Options without a record keep their defaults, and unrecognised keys are skipped by
	 * applySetting.
	 */
	private void loadSettings()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("gameSettings", true); 
			RecordEnumeration recordEnumeration = store.enumerateRecords(null,null,true);
			while(recordEnumeration.hasNextElement())
			{
				int nextId = recordEnumeration.nextRecordId(); 
				String setting = new String(store.getRecord(nextId));
				applySetting(setting); 
			}
		}catch(RecordStoreException e){e.printStackTrace();}
		finally { try { if(store!=null) store.closeRecordStore(); }catch(RecordStoreException e){e.printStackTrace();} }
	}
	/**
	 * Only records that already exist are rewritten, and their ids are kept. A key absent from the
	 * store is never added here.
	 */
	public final void updateSettings() { // overwrites every stored record with the current value
		RecordStore store = null;
		try
		{ 
			store = RecordStore.openRecordStore("gameSettings", true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			while(records.hasNextElement()) {
				int recordId = records.nextRecordId();
				String setting = new String(store.getRecord(recordId));
				String new_value = formatSetting(setting);
				store.setRecord(recordId, new_value.getBytes(), 0, new_value.length());
			}
		}catch(RecordStoreException e){e.printStackTrace();}
		finally { try { if(store!=null) store.closeRecordStore(); }catch(RecordStoreException e){e.printStackTrace();} }
	}
	/**
	 * First-run path: creates stored records for each of the five tables.
	 */
	private void prepareTopLists()
	{
		topScores.addRecordsToStore();
		topBlocks.addRecordsToStore();
		topKeys.addRecordsToStore();
		topLevels.addRecordsToStore();
		topRows.addRecordsToStore();
	}
	
	private void loadTopLists()
	{
		topScores.loadRecords();
		topBlocks.loadRecords();
		topKeys.loadRecords();
		topLevels.loadRecords();
		topRows.loadRecords();
	}
	/**
	 * Writes the in-memory contents of all five tables back to their stores.
	 */
	public final void refreshTopLists()
	{
		topScores.updateRecords();
		topBlocks.updateRecords();
		topKeys.updateRecords();
		topLevels.updateRecords();
		topRows.updateRecords();
	}
	private void applySetting(String setting)
	{
		String key,value = null;
		// Splits at the last '|'. For example, "isShowGrid|true" sets showGrid to true, while any
		// value other than "true" gives false.
		int separator = setting.lastIndexOf('|');
		key = setting.substring(0,separator);value = setting.substring(separator+1);
		if(key.equals("isShowGrid")) showGrid = value.equals(String.valueOf(true));
		else if(key.equals("isShowNextBlock")) showNextBlock = value.equals(String.valueOf(true));
		else if(key.equals("isShowSquareBorders")) showSquareBorders = value.equals(String.valueOf(true));
		else if(key.equals("isShowLevelQouta")) showLevelQuota = value.equals(String.valueOf(true));
		else if(key.equals("isShowStatistics")) showStatistics = value.equals(String.valueOf(true));
		else if(key.equals("isClockwiseRotation")) clockwiseRotation = value.equals(String.valueOf(true));
		else if(key.equals("isAdvancedBlocks")) advancedBlocks = value.equals(String.valueOf(true));
		else if(key.equals("isContinueListItem")) continueListItem = value.equals(String.valueOf(true));
		else if(key.equals("language")) Strings.setLanguage(value);
	}
	/**
	 * Keeps the key and replaces the value with the current field, for example "isShowGrid|false"
	 * becoming "isShowGrid|true". An unknown key returns null.
	 */
	private String formatSetting(String setting) {
		String value = null, 
	    key = setting.substring(0,setting.lastIndexOf('|'));
		
		if(key.equals("isShowGrid")) value = key + '|'+ String.valueOf(showGrid);
		else if(key.equals("isShowNextBlock")) value = key + '|' + String.valueOf(showNextBlock);
		else if(key.equals("isShowSquareBorders")) value = key + '|' + String.valueOf(showSquareBorders);
		else if(key.equals("isShowLevelQouta")) value = key + '|' + String.valueOf(showLevelQuota);
		else if(key.equals("isShowStatistics")) value = key + '|' + String.valueOf(showStatistics);
		else if(key.equals("isClockwiseRotation")) value = key + '|' + String.valueOf(clockwiseRotation);
		else if(key.equals("isAdvancedBlocks")) value = key + '|' + String.valueOf(advancedBlocks);
		else if(key.equals("isContinueListItem")) value = key + '|' + String.valueOf(continueListItem);
		else if(key.equals("language")) value = key + '|' +  Strings.getCurrentLanguage();
		
		return value; 
	} 
	/** Check whether the settings store 
	 * exists, i.e. was already created in game before*/
	private boolean hasSettingsStore() {
		return storeExists("gameSettings");
	}
	/**
	 * All five stores must exist; if even one is missing, init prepares all five rather than
	 * loading any.
	 */
	private boolean allTopListsStored() {  
		if(topBlocks.existsInStore()&&topKeys.existsInStore()&&topLevels.existsInStore()&&topRows.existsInStore()&&topScores.existsInStore()) return true;
		return false;
	}
	/**
	 * A null result from listRecordStores means the suite has no stores, so the name is reported
	 * as absent.
	 */
	private static boolean storeExists(String name) {
		boolean result = false;
		String storeNames[] = null;
		if((storeNames = RecordStore.listRecordStores())!=null) { 
			for(int i=0;i<storeNames.length;i++) {
				if(name.equals(storeNames[i])) {result = true; break;}
			}
		}
		return result;
	}
	/**
	 * The settings store and the top lists are checked separately, so one can be loaded while the
	 * other is created fresh.
	 */
	private void init() {
		if(hasSettingsStore())  loadSettings();
		else saveSettings(); // create store
		if(allTopListsStored())  loadTopLists();
		else  prepareTopLists(); // make empty top lists 
	}
	
	/**
	 * Short-circuits: returns true as soon as any one of the five tables accepts its matching
	 * statistic.
	 */
	public final boolean isHighScore(GameStatistics stats) {
		if(topBlocks.qualifies(stats.blocks)||topKeys.qualifies(stats.keys)||topLevels.qualifies(stats.level)||topRows.qualifies(stats.rows)||topScores.qualifies(stats.score)) 
			return true;
		return false;
	}
}
