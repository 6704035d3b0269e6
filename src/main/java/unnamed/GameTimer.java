/*
 * Runs the game clock as its own thread: it sleeps for `delay` milliseconds, then either calls the
 * listener's tick or, while paused, blocks on its own monitor until unpause or requestStop
 * notifies it. accelerate shortens the delay as play goes on. The pause flag and the three timing
 * values are persisted as "key|value" text records in the record store "getrisThread". saveState
 * appends them, updateState rewrites the existing records in place, and loadState reads them back,
 * so saveState must run once before updateState has anything to rewrite.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Time events dispatcher. */
public final class GameTimer extends Thread {
	/**
	 * Milliseconds slept before each tick; this value is written to and read back from the record
	 * store.
	 */
	public int delay = 0;
	private int decrement = 0, minDelay = 0;
	public boolean paused = false;
	private volatile boolean stopped = false;
	private GameCanvas listener = null;
	public GameTimer(int interval, int decrement,int minDelay, GameCanvas listener) {
		this.delay = interval; this.decrement = decrement;
		this.minDelay = minDelay; 
		this.listener = listener;
	}
	/**
	 * The stop flag is checked only after each sleep, so a stop request ends the loop within one
	 * delay. An InterruptedException from sleep or wait ends the thread.
	 */
	public final void run() { 
		try{
			while(!stopped)
			{   
				Thread.sleep(delay);
				// While paused no tick is delivered. After waking, the loop sleeps a full delay
				// again before the next tick.
				if(paused)  awaitResume();
				else listener.tick();
			}
		}catch(InterruptedException e){ e.printStackTrace();} 
	}
	/**
	 * Waits once rather than in a loop. Any notify returns control to run, which pauses again on
	 * its next pass if the flag is still set.
	 */
	private synchronized void awaitResume() throws InterruptedException { 
		if(paused && !stopped) wait(); // suspend game loop, unless unpaused or stopped since the loop saw the pause
	}
	/**
	 * The notify wakes a thread parked in awaitResume, so a paused timer can still exit.
	 */
	public final synchronized void requestStop() { stopped = true; notify(); }
	public final void pause()  {  paused = true;  }
	public final synchronized void unpause() { paused = false; notify();  }
	/**
	 * Example: with delay 500, decrement 50 and minDelay 100, successive calls step 500, 450 and
	 * so on down to 100, then stop. Nothing changes while paused.
	 */
	public final void accelerate() { if(!paused && delay>minDelay)  delay-=decrement; } 
	/**
	 * Each call appends four new records, such as "delay|500", rather than replacing existing
	 * ones.
	 */
	public final void saveState() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("getrisThread", true);
			String title="isPause|", value=String.valueOf(paused);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			
			title="delay|"; value=String.valueOf(delay);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			
			title="decrease|"; value=String.valueOf(decrement);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
			
			title="limit|"; value=String.valueOf(minDelay);
			store.addRecord((value = title+value).getBytes(), 0, value.length());
		}catch(RecordStoreException e) { e.printStackTrace(); }
		finally { try { if(store!=null) store.closeRecordStore(); }catch(RecordStoreException e){e.printStackTrace();} }
		
	}
	/**
	 * Keeps each record id and swaps in the current value for that record's key. If the store is
	 * empty, nothing is written.
	 */
	public final void updateState() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("getrisThread", true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			while(records.hasNextElement()) {
				int recordId = records.nextRecordId();
				String setting = new String(store.getRecord(recordId));
				String new_value = formatState(setting);
				store.setRecord(recordId, new_value.getBytes(), 0, new_value.length());
			}
		}catch(RecordStoreException e){e.printStackTrace();}
		finally { try { if(store!=null) store.closeRecordStore(); }catch(RecordStoreException e){e.printStackTrace();} }
	}
	public final void loadState() {
		RecordStore store = null;
		try { 
			store = RecordStore.openRecordStore("getrisThread", true);
			// With no comparator the order comes from the store. If a key occurs twice, the record
			// applied last decides the value.
			RecordEnumeration records = store.enumerateRecords(null, null, true);
			while(records.hasNextElement()) {
				int recordId = records.nextRecordId();
				String setting = new String(store.getRecord(recordId));
				applyState(setting);
			}
		}catch(RecordStoreException e){e.printStackTrace();}
		finally { try { if(store!=null) store.closeRecordStore(); }catch(RecordStoreException e){e.printStackTrace();} }
	}
	/**
	 * Removes the whole store, so hasState reports false afterwards. Failures, including a missing
	 * store, are only printed.
	 */
	public static void deleteState() {
		try{ RecordStore.deleteRecordStore("getrisThread");	}catch(RecordStoreException e){e.printStackTrace();}
	}
	public final boolean hasState() {
		return storeExists("getrisThread");
	}
	/**
	 * listRecordStores returns null when the suite owns no stores, which counts as not found.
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
	private void applyState(String setting) {
		String key, value = null;
		
		// Splits at the last '|', so for example "delay|500" gives key "delay" and value "500".
		// Unknown keys are ignored, and a non-numeric value throws NumberFormatException out of
		// loadState.
		int separator = setting.lastIndexOf('|');
		key = setting.substring(0,separator);value = setting.substring(separator+1);
		if(key.equals("isPause")) paused = value.equals("true");
		else if(key.equals("delay")) delay = Integer.parseInt(value);
		else if(key.equals("decrease")) decrement = Integer.parseInt(value);
		else if(key.equals("limit")) minDelay = Integer.parseInt(value);
		
	}
	/**
	 * Keeps the stored key and replaces only its value. For example, "isPause|false" becomes
	 * "isPause|true" while paused. An unknown key yields null.
	 */
	private String formatState(String setting) {
		String result = null,key = setting.substring(0,setting.lastIndexOf('|') ) ;
		
		if(key.equals("isPause")) result = key +'|'+String.valueOf(paused);
		else if(key.equals("delay")) result = key +'|'+ String.valueOf(delay);
		else if(key.equals("decrease")) result = key +'|'+ String.valueOf(decrement);
		else if(key.equals("limit")) result = key +'|'+ String.valueOf(minDelay);
		
		return result;
	}
}
