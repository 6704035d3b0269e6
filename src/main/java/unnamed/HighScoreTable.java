package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * Class which holds six high scores (name + score pairs) and functions to manipulate with them.
 */
public final class HighScoreTable
{
	/**
	 * Position of the last drawTable call, used by clearTable.
	 */
	private int posX = 0;
	
	private int posY = 0;

	public boolean visible = false;
	
	// Player scores
	private int scores[] = null;

	// Player names
	private String names[] = null ;

	// Category table name
	public String title = null;
	
	// Store name which each HighScoreTable refers to
	private String storeName = null;
	
	// Class constructor
	public HighScoreTable(String title, String storeName) 
	{
		// Set title
		this.title = title;
		
		// Set store name
		this.storeName = storeName;
		
		// Allocate appropriate space for each array
		this.names = new String[6];
		// Six slots. The literal 6 and the index 5 in the methods below must change together with
		// these sizes.
		this.scores = new int[6];
		
		// Fill table with default values
		this.clear();
	}

	// Clear all records in the table
	private void clear()
	{
	  for (int i = 0; i < 6; i++)
	  {
	    this.names[i] = "";
	    this.scores[i] = 0;
	  }
	}
	
	
	// Returns true if the score is high enough to enter the table
	public final boolean qualifies(int score)
	{
	  // The comparison is strictly greater. A score equal to the last entry does not enter, and
	  // since empty slots hold 0, a score of 0 never qualifies.
	  if (score > this.scores[5])
	  {
	    return true;
	  }
	  else
	  {
	    return false;
	  }
	}
	

	// Add new player with specified amount of scores. Nothing is added if the score does not qualify for the table.
	public final void addEntry(String name, int score)
	{
	  if (this.qualifies(score))
	  {
	    // Determine new player's place in the table
	     int place = 0;
	     // Ends at index 5 at the latest, because qualifies guarantees score > scores[5]. Ties go
	     // after existing equal scores. Example: 50, 40, 40, 0… plus 40 gives place 3.
	     while (score <= scores[place])
	     {
	    	 place++;
	     }
	     // Usual 'shift + insert' procedure
	     for (int index = 5; index > place; index--)
	     {
	       // Shifts from the bottom up so no entry is overwritten before it moves. The old sixth
	       // entry drops off.
	       names[index] = names[index - 1];
	       scores[index] = scores[index - 1];
	     }
	     names[place] = name; 
	     scores[place] = score;
	  }
	}

	// Draw table to screen (same method as the statistics panel)
	public final void drawTable(int x, int y, Graphics g)
	{
		// Copy variables
		this.posX = x;
		this.posY = y;
		
		// Get default font
		Font font = g.getFont();
		
		// Calculate panel's width and height
		int rWidth = g.getClipWidth() - 1;
		// Seven lines: the title plus six entries, with 3 pixels of padding and 1 more pixel.
		int rHeight = 7 * font.getHeight() + 3 + 1;

		// Draw panel's border
		g.setColor(0x000000);
		g.drawRoundRect(x, y, rWidth, rHeight + 1, Block.getCellSize(), Block.getCellSize());

		// Draw individual statistics lines
		int xPos = x + rWidth / 2;
		
		g.drawString(this.title, xPos, y + 0 * font.getHeight() + 3 + 1, Graphics.TOP | Graphics.HCENTER);
		
		for (int index = 0; index < 6; index++)
		{
			String playerName = " " + (index + 1) + ". " + names[index];
			// Names are left-aligned at x. Scores are right-aligned at the border's right edge.
			g.drawString(playerName, x, y + (index + 1) * font.getHeight() + 3 + 1, Graphics.TOP | Graphics.LEFT);
			String score = String.valueOf(this.scores[index]) + " ";
			g.drawString(score, x + rWidth, y + (index + 1) * font.getHeight() + 3 + 1, Graphics.TOP | Graphics.RIGHT);
		}
		
		this.visible = true;
	}
	
	
	public final void clearTable(Graphics g)
	{
		// Get default font
		Font font = g.getFont();
		
		// Get panel's dimensions
		int rWidth = g.getClipWidth();
		int rHeight = 7 * font.getHeight() + 3;
		
		// Clear panel's area
		g.setColor(0xFFFFFF);
		// Height 7 * h + 3 + 1 here matches drawTable's rHeight + 1, so the outline covers the
		// drawn border.
		g.drawRoundRect(this.posX, this.posY, rWidth, rHeight + 3 + 1, Block.getCellSize(), Block.getCellSize());
		g.fillRoundRect(this.posX + 1, this.posY + 1, rWidth, rHeight, Block.getCellSize(), Block.getCellSize());
		
		this.visible = false;
	}
	
	
	// Return highest score in the table
	public final int getBestScore()
	{
		return this.scores[0];
	}
	
	
	/**
	 * Appends six records on every call and keeps existing ones. Once the store holds records,
	 * updateRecords should be used instead.
	 */
	public final void addRecordsToStore()
	{
		RecordStore store = null;
		try 
		{
			// Open store
			store = RecordStore.openRecordStore(this.storeName, true);
			
			// Iterate through each item
			for (int i = 0; i < 6; i++)
			{
				// Get item
				String item = this.names[i] + '|' + String.valueOf(this.scores[i]);
				
				// Convert to byte array
				byte[] data = item.getBytes("utf-8");
				
				// Add item to store
				store.addRecord(data, 0, data.length);
			}
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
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
	
	
	// Load all records from RecordStore
	public final void loadRecords()
	{
		RecordStore store = null;
		try
		{
			// Open high scores store
			store = RecordStore.openRecordStore(this.storeName, true);
			
			// Load all items in the store
			RecordEnumeration itemList = store.enumerateRecords(null, null, true);
			
			// Process items
			while (itemList.hasNextElement())
			{
				// Decoded as UTF-8, matching how the records were written.
				String item = new String(store.getRecord(itemList.nextRecordId()), "utf-8");
				
				// Process the string
				int delim = item.lastIndexOf('|');
				// lastIndexOf lets names contain '|'. Each record goes through addEntry, so the
				// table is re-sorted and more than six records keep only the best six.
				this.addEntry(item.substring(0, delim), Integer.parseInt(item.substring(delim + 1)));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Close high scores store
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) { e.printStackTrace(); }
		}
		
	}
	
	
	public final void updateRecords()
	{
		RecordStore store = null;
		try
		{
			// Open high scores store
			store = RecordStore.openRecordStore(this.storeName, true);
			
			// Load all items in the store
			RecordEnumeration itemList = store.enumerateRecords(null, null, false);
			
			// Slots are written in enumeration order. With a null comparator that order is
			// unspecified, but loadRecords sorts again through addEntry. The store must hold at
			// most six records, or names[id] runs past the array.
			int id = 0;
			
			// Add records to store on the same id one by one
			while (itemList.hasNextElement())
			{
				int recordId = itemList.nextRecordId();
				
				// Match names and scores to right entries by their id
				String item = names[id] + '|' + String.valueOf(this.scores[id]);
				
				// Encode item
				byte[] data = item.getBytes("utf-8");
				
				// Overwrite the record with the new item
				store.setRecord(recordId, data, 0, data.length);
				
				// Increase id by one
				id++;
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} 
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Close high scores store
			try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException e) { e.printStackTrace(); }
		}
	}
	
	
	public final boolean existsInStore()
	{
		return HighScoreTable.storeExists(this.storeName);
	}
	
	
	// Check if RecordStore with such name exists or not
	private static boolean storeExists(String storeName) 
	{
		// Check if a particular RecordStore exists or not
		boolean exists = false;
	
		// Check if wanted store exists
		String stores[] = RecordStore.listRecordStores();
		
		// listRecordStores returns null when the suite has no stores.
		if (stores != null)
		{
			for (int index = 0; index < stores.length; index++)
			{
				if (storeName.equals(stores[index]))
				{
					exists = true;
					break;
				}
			}
		}
		
		return exists;
	}
}
