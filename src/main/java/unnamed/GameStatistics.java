package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Class to hold all the game's statistics and score, and a few low-level functions to manipulate data.
 */
public final class GameStatistics 
{
	/**
	 * Position of the last drawn panel. clearPanel erases at this spot, so drawPanel must have run
	 * first.
	 */
	private int posX = 0;
	
	private int posY = 0;

	/**
	 * Set by drawPanel and cleared by clearPanel.
	 */
	public boolean visible = false;
	
	// Current level
	public int level = 0;
	
	// Current score
	public int score = 0;
	
	// Top score value
	private int topScore = 0; 
	
	// Current total amount of destroyed rows
	public int rows = 0;
	
	// Current total amount of collected keys
	public int keys = 0;

	// Current total amount of dropped regular blocks
	public int blocks = 0;

	// Advanced blocks enabled
	private boolean advancedBlocks = false;

	
	// Class constructor
	public GameStatistics(Settings s)
	{
		this.score = 0;
		// Starts from the stored top score so the panel shows a record being beaten while the game
		// runs.
		this.topScore = s.getTopScore();
		this.rows = 0;
		this.keys = 0;
		this.blocks = 0;
		this.advancedBlocks = s.advancedBlocks;
	}
	
	
	// Increase the amount of destroyed rows by i
	public final void addRows(int i)
	{
		this.rows += i;
	}
	
	
	// Increase the amount of collected keys by one
	public final void addKey()
	{
		this.keys++;
	}
	
	
	// Increase the amount of dropped regular blocks by one
	public final void addBlock()
	{
		this.blocks++;
	}
	
	
	// Increase the player's score by (level + rows * rows), twice that with advanced blocks
	public final void addScore(int rows)
	{
		// Rows are squared so clearing several at once pays more. Example: level 3 and 2 rows
		// gives 3 + 4 = 7, or 14 with advanced blocks.
		this.score += this.level + rows * rows;
		if (this.advancedBlocks)
		{
			this.score += this.level + rows * rows;
		}
		// topScore only ever grows here and follows score live. It is not written to any store by
		// this class.
		if (this.score > topScore)
		{
			this.topScore = this.score;
		}
	}
	
	
	// Increase player's score by one, by two with advanced blocks
	public final void incrementScore()
	{
		this.score += 1;
		if (this.advancedBlocks)
		{
			this.score++;
		}
		if (this.score > topScore)
		{
			this.topScore = this.score;
		}
	}
	
	
	// Increase player's level by one
	public final void levelUp()
	{
		this.level += 1;
	}
	
	
	// Draw abbreviated player's statistics to screen (caution: screen layout may vary when language is changed)
	public final void drawPanel(int x, int y, Graphics g)
	{
		// Copy variables
		this.posX = x;
		this.posY = y;
		
		// Get default font
		Font font = g.getFont();
		
		// Calculate panel's width and height
		int rWidth = font.stringWidth(Strings.translate("S_MAX_WIDTH"));
		// Three text lines plus 3 pixels of top padding. clearPanel uses the same formula, so the
		// erased area matches the drawn one.
		int rHeight = 3* font.getHeight() + 3;

		// Draw panel's border
		g.setColor(0x000000);
		g.drawRoundRect(x, y, rWidth, rHeight + 1, Block.getCellSize(), Block.getCellSize());

		// Draw individual statistics lines
		int xPos = x + rWidth / 2;
		
		// Each line sits one font height lower, after the 3-pixel top margin and 1 more pixel.
		g.drawString(Strings.translate("S_LEVEL") + Integer.toString(this.level), 
				     xPos + 1, y + 0 * font.getHeight() + 3 + 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(Strings.translate("S_SCORE") + Integer.toString(this.score), 
			 	     xPos + 1, y + 1 * font.getHeight() + 3 + 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString(Strings.translate("S_TOP_SCORE") + Integer.toString(this.topScore), 
					 xPos + 1, y + 2 * font.getHeight() + 3 + 1, Graphics.TOP | Graphics.HCENTER);
		
		this.visible = true;
	}
	
	
	// Clear previously drawn statistics panel
	public final void clearPanel(Graphics g)
	{
		// Get default font
		Font font = g.getFont();
		
		// Get panel's dimensions
		int rWidth = font.stringWidth(Strings.translate("S_MAX_WIDTH"));
		int rHeight = 3 * font.getHeight() + 3;
		
		// Clear panel's area
		g.setColor(0xFFFFFF);
		// The white outline is one pixel wider than the drawn border so it covers it. The fill
		// then blanks the inside.
		g.drawRoundRect(this.posX, this.posY, rWidth + 1, rHeight + 1, Block.getCellSize(), Block.getCellSize());
		g.fillRoundRect(this.posX + 1, this.posY + 1, rWidth, rHeight, Block.getCellSize(), Block.getCellSize());
		
		this.visible = false;
	}
	
	
	// Get panel's width
	public static int getPanelWidth()
	{
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Measured with the small proportional font the canvases set. The extra 2 pixels leave
		// room for the border.
		return font.stringWidth(Strings.translate("S_MAX_WIDTH")) + 2;
	}
	
	
	// Save all the game's statistics to RecordStore
	public final void saveStatistics()
	{
		RecordStore store = null;
		try 
		{
			// Open statistics' store
			store = RecordStore.openRecordStore("statistics", true);
			
			// Add first record -> regular blocks' statistics
			String items = "blocks|" + String.valueOf(this.blocks);
			// Every call appends six new records and never replaces old ones, so saving twice
			// leaves duplicate labels. rewriteRecords updates in place. items.length() counts
			// chars, which equals the byte count only because labels and numbers are ASCII.
			store.addRecord(items.getBytes(), 0, items.length());
			
			// Add second record -> keys statistics
			items = "keys|" + String.valueOf(this.keys);
			store.addRecord(items.getBytes(), 0, items.length());
			
			// Add third record -> level statistics
			items = "level|" + String.valueOf(this.level);
			store.addRecord(items.getBytes(), 0, items.length());
			
			// Add fourth record -> rows' statistics
			items = "rows|" + String.valueOf(this.rows);
			store.addRecord(items.getBytes(), 0, items.length());
			
			// Add fifth record -> score's statistics
			items = "score|" + String.valueOf(this.score);
			store.addRecord(items.getBytes(), 0, items.length());
			
			// Add sixth record -> advanced blocks status
			items = "isAdvancedBlocks|" + String.valueOf(this.advancedBlocks);
			store.addRecord(items.getBytes(), 0, items.length());
		} 
		catch (RecordStoreException e) 
		{
			// Failures are only printed. Records added before the failure stay in the store.
			e.printStackTrace();
		}
		finally
		{
			// Close store
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) { e.printStackTrace(); }
		}
	}
	
	
	// Load all the game's statistics from RecordStore
	public final void loadStatistics()
	{
		RecordStore store = null;
		try 
		{
			// Open statistics store
			store = RecordStore.openRecordStore("statistics", true);
			
			// Load all items in the store
			RecordEnumeration itemList = store.enumerateRecords(null, null, true);
			
			// Process results
			while (itemList.hasNextElement())
			{
				String entry = new String(store.getRecord(itemList.nextRecordId()));
				// Records are applied one by one, so with duplicate labels whichever is applied
				// last wins.
				this.applyRecord(entry);
			}
		} 
		catch (RecordStoreException e) 
		{
			// Only RecordStoreException is caught. A parse error in applyRecord propagates to the
			// caller.
			e.printStackTrace();
		}
		finally
		{
			// Close store
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) { e.printStackTrace(); }
		}
	}
	
	
	// Overwrite all records in the RecordStore with the current values
	public final void rewriteRecords() 
	{
		RecordStore store = null;
		try 
		{
			// Open statistics store
			store = RecordStore.openRecordStore("statistics", true);
			
			// Load all items in the store
			RecordEnumeration itemList = store.enumerateRecords(null, null, false);
			
			// Process results
			while (itemList.hasNextElement())
			{
				// Get record's id
				int id = itemList.nextRecordId();
				
				// Build the record's new value from its label
				String record = this.encodeRecord(new String(store.getRecord(id)));
				
				// Overwrite the record with a new value
				store.setRecord(id, record.getBytes(), 0, record.length());
			}
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Close store
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) { e.printStackTrace(); }
		}
	}
	
	
	/**
	 * Removes the whole store. If the store is missing, the exception is only printed.
	 */
	public static void deleteStatistics()
	{
		try 
		{
			RecordStore.deleteRecordStore("statistics");
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	
	// Apply single record (dataItem) to the matching statistics member
	private void applyRecord(String dataItem)
	{
		// Determine item's label
		int delim = dataItem.lastIndexOf('|');
		// Each record must contain '|'. Without it, delim is -1 and substring throws.
		String itemLabel = dataItem.substring(0, delim);
		String itemValue = dataItem.substring(delim + 1);
		
		// If it's the 'blocks' member
		if (itemLabel.equals("blocks"))
		{
			this.blocks = Integer.parseInt(itemValue);
		}
		else if (itemLabel.equals("keys"))
		{
			this.keys = Integer.parseInt(itemValue);
		}
		else if (itemLabel.equals("level"))
		{
			this.level = Integer.parseInt(itemValue);
		}
		else if (itemLabel.equals("rows"))
		{
			this.rows = Integer.parseInt(itemValue);
		}
		else if (itemLabel.equals("score"))
		{
			this.score = Integer.parseInt(itemValue);
		}
		else if (itemLabel.equals("isAdvancedBlocks"))
		{
			// Any value other than exactly "true" loads as false. Records with unknown labels are
			// ignored.
			this.advancedBlocks = itemValue.equals("true");
		}
	}
	
	
	// Build a record with the item's label and the current value of the matching member (null for unknown labels)
	private String encodeRecord(String item)
	{
		// Result string
		String result = null;
		
		// Determine item's label
		int delim = item.lastIndexOf('|');
		String itemLabel = item.substring(0, delim);
		
		if (itemLabel.equals("blocks"))
		{
			result = itemLabel + '|' + String.valueOf(this.blocks);
		}
		else if (itemLabel.equals("keys"))
		{
			result = itemLabel + '|' + String.valueOf(this.keys);
		}
		else if (itemLabel.equals("level"))
		{
			result = itemLabel + '|' + String.valueOf(this.level);
		}
		else if (itemLabel.equals("rows"))
		{
			result = itemLabel + '|' + String.valueOf(this.rows);
		}
		else if (itemLabel.equals("score"))
		{
			result = itemLabel + '|' + String.valueOf(this.score);
		}
		else if (itemLabel.equals("isAdvancedBlocks"))
		{
			result = itemLabel + '|' + String.valueOf(this.advancedBlocks);
		}
		
		return result;
	}
	
	
	/**
	 * Reports only whether the store exists, even when it holds no records.
	 */
	public final boolean hasStatistics()
	{
		return GameStatistics.storeExists("statistics");
	}
	
	
	// Check if RecordStore with such name exists or not
	private static boolean storeExists(String storeName)
	{
		// listRecordStores returns null when the suite has no stores at all.
		String stores[] = RecordStore.listRecordStores();
		
		if (stores != null)
		{
			for (int index = 0; index < stores.length; index++)
			{
				if (storeName.equals(stores[index]))
				{
					return true;
				}
			}
			return false;
		}
		
		return false;
	}
}
