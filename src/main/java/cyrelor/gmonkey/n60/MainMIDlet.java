/*
 * Runs the MIDlet: it owns the display and the one current ManagableScreen, and switches screens
 * through showScreen, which pauses the old screen before starting the new one. It also keeps a
 * ten-entry high-score table in parallel slot arrays. The table is loaded once from the "ranking"
 * record store at construction, queried by rankOf, updated and written back by recordScore, and
 * reset by clearScores. Each record holds an int score, a UTF name and a long timestamp, and
 * rankingOrders maps each rank to the slot that holds it. drawStyledString is a shared helper the
 * canvases use for shadowed and outlined text.
 */
package cyrelor.gmonkey.n60;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MainMIDlet extends MIDlet {
	Display display;
	
	ManagableScreen mainScreen;
	
	/**
	 * Read and toggled by the main menu's sound commands.
	 */
	boolean soundEnabled = true;
	
	/**
	 * Current screen; it is null until the first startApp.
	 */
	ManagableScreen screen;
	
	static final int STYLE_PLAIN = 0;
	static final int STYLE_3D = 1;
	static final int STYLE_STROKED = 2;
	
	private final String KEY_RANKING_STORE = "ranking";
	
	/**
	 * Fixed table length: every ranking array has this many slots, and a store holding more
	 * records than this is rebuilt.
	 */
	final int RANKING_STORE_SIZE = 10;
	
	private RecordStore rankingStore;
	
	/**
	 * Set after the first load attempt, whether or not it succeeded, so loadScores reads the store
	 * at most once.
	 */
	private boolean rankingStoreLoaded = false;
	
	/**
	 * Name last recorded, offered as the default on the score input form.
	 */
	String lastPlayer = "Player";
	
	/**
	 * rankingOrders[r] is the slot holding rank r, where 0 is best; the other arrays are indexed
	 * by slot, and rankingRecordIds stays 0 for a slot that is not yet stored.
	 */
	int[] rankingOrders;
	int[] rankingRecordIds;
	int[] rankingScores;
	String[] rankingPlayers;
	long[] rankingTimestamps;

	public MainMIDlet() {
		rankingOrders = new int[RANKING_STORE_SIZE];
		rankingRecordIds = new int[RANKING_STORE_SIZE];
		rankingScores = new int[RANKING_STORE_SIZE];
		rankingPlayers = new String[RANKING_STORE_SIZE];
		rankingTimestamps = new long[RANKING_STORE_SIZE];
		
		// Placeholder table: slot i holds score 100 - 10*i, so the ranks start as 100, 90, ..., 10
		// in slot order.
		for (int i = 0; i < RANKING_STORE_SIZE; i++) { 
			rankingOrders[i] = i;
			rankingRecordIds[i] = 0;
			rankingScores[i] = 10 * (RANKING_STORE_SIZE - i);
			rankingTimestamps[i] = 0;
			rankingPlayers[i] = "cyrelor";
		}
		// Slots that have stored records are overwritten; a store failure leaves the placeholders
		// in place.
		try {
			loadScores();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public void startApp() {
		// The first start builds the display and the main menu; a later start after pauseApp
		// resumes whichever screen was current.
		if (screen == null) {
			display = Display.getDisplay(this);
	        MainScreen ms = new MainScreen();
	        this.mainScreen = ms;
	        ms.initScreen(this);
	        showScreen(ms);
		} else {
			if (screen instanceof ManagableScreen) {
				screen.startScreen();
			}
		}
    }

    public void pauseApp() {
        if (screen != null && screen instanceof ManagableScreen) {
        	screen.pauseScreen();
        }
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
    /**
     * Pausing first lets the outgoing screen stop its work before the new one is started.
     */
    public void showScreen(ManagableScreen newScreen) {
        if (screen != null) {
            screen.pauseScreen();
        }
        screen = newScreen;
        display.setCurrent((Displayable)newScreen);
        newScreen.startScreen();
    }
    
    /**
     * STYLE_3D draws color2 one pixel down-right and color3 one pixel up-left under the main text.
     * STYLE_STROKED draws color2 at the four diagonal offsets as an outline and ignores color3.
     * Any other style draws plain text.
     */
    static void drawStyledString(Graphics g, String str, int x, int y, int anchor, int style, int color, int color2, int color3) {
    	switch (style) {
    		case STYLE_3D:
    			g.setColor(color2);
    			g.drawString(str, x+1, y+1, anchor);
    			g.setColor(color3);
    			g.drawString(str, x-1, y-1, anchor);
    			g.setColor(color);
    			g.drawString(str, x, y, anchor);
    			break;
    		case STYLE_STROKED:
    			g.setColor(color2);
    			g.drawString(str, x-1, y-1, anchor);
    			g.drawString(str, x-1, y+1, anchor);
    			g.drawString(str, x+1, y-1, anchor);
    			g.drawString(str, x+1, y+1, anchor);
    			g.setColor(color);
    			g.drawString(str, x, y, anchor);
    			break;
    		default:
    			g.setColor(color);
    			g.drawString(str, x, y, anchor);
    	}
    }
    
    public synchronized void loadScores() throws RecordStoreException {
    	if (rankingStoreLoaded) { 
    		return;
    	}
    	
    	boolean fresh = true;
    	RecordEnumeration en = null;

    	try {
	    	rankingStore = RecordStore.openRecordStore(KEY_RANKING_STORE, true);
	    	// More records than slots would overflow the id array, so the store is deleted and
	    	// recreated empty.
	    	if (rankingStore.getNumRecords() > RANKING_STORE_SIZE) {
	    		rankingStore.closeRecordStore();
	    		RecordStore.deleteRecordStore(KEY_RANKING_STORE);
	    		rankingStore = RecordStore.openRecordStore(KEY_RANKING_STORE, true);
	    	}
	    	// Record ids fill the slots in enumeration order; slots past the record count keep id
	    	// 0 and their placeholder values.
	    	en = rankingStore.enumerateRecords(null, null, false);
	    	int pos = 0;
	    	while(en.hasNextElement()) {
	    		rankingRecordIds[pos] = en.nextRecordId();
	    		pos++;
	    	}
	    	en.destroy(); en = null;
	    	byte[] rec = null;
	    	for (int i = 0; i < RANKING_STORE_SIZE; i++) {
	    		if (rankingRecordIds[i] > 0) {
	    			rec = rankingStore.getRecord(rankingRecordIds[i]);
	    			// A record that fails to decode keeps whatever fields were read before the
	    			// failure.
	    			try {
	    				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
	    				rankingScores[i] = dis.readInt();
	    				rankingPlayers[i] = dis.readUTF();
	    				rankingTimestamps[i] = dis.readLong();
	    				
	    			} catch (IOException cause) {

	    			}
	    		}    
	    	}
	    		
	    	// Insertion sort of rankingOrders by score, highest first, with equal scores ordered
	    	// by earlier timestamp; for example, two slots both at 50 with timestamps 7 and 3 put
	    	// the timestamp-3 slot higher.
	    	for (int i = 1; i < RANKING_STORE_SIZE; i++) {
	    		for (int j = i; j > 0; j--) {
	    			int j1 = rankingOrders[j];
	    			int j2 = rankingOrders[j-1];
	    			if (rankingScores[j1] >= rankingScores[j2]
	    			    && (rankingScores[j1] != rankingScores[j2]
	    			  || rankingTimestamps[j1] < rankingTimestamps[j2])) {
	    				rankingOrders[j] = j2;
	    				rankingOrders[j - 1] = j1;
	    			}
	    		}
	    	}
    	
	    	// Reached only when loading finished; otherwise the finally block nulls rankingStore,
	    	// which turns off writing in recordScore.
	    	fresh = false;
    	} finally {
    		if (en != null) {
    			en.destroy(); en = null;
    		}
    		// The store is closed after loading and reopened for each write.
    		if (rankingStore != null) {
	    		try {
	    			rankingStore.closeRecordStore();
	    		} catch (RecordStoreException e) {
	    			e.printStackTrace();
	    		}
    		}
	    	if (fresh) {
	    		rankingStore = null;
	    	}
	    	rankingStoreLoaded = true;
    	}
    }
    
    /**
     * Returns the first rank whose score the new score strictly beats, or -1. With the placeholder
     * table, a 95 gets rank 1, and a score tied with the lowest 10 gets -1.
     */
    public synchronized int rankOf(int score){
    	int rank = -1;
    	for (int i = 0; i < RANKING_STORE_SIZE; i++) {
    		if (score > rankingScores[rankingOrders[i]]) {
    			rank = i;
    			break;
    		}
    	}
    	return rank;
    }
    
    public synchronized int recordScore(int score, String player, long timestamp) throws RecordStoreException {
    	int rank = rankOf(score);
    	if (rank < 0) {
    		return rank;
    	}
    	
    	this.lastPlayer = player;
    	
    	// The entry at the last rank is dropped and its slot is reused for the new score.
    	int lowestSlot = rankingOrders[RANKING_STORE_SIZE - 1];
    	rankingScores[lowestSlot] = score;
    	rankingPlayers[lowestSlot] = player; 
    	rankingTimestamps[lowestSlot] = timestamp;
    	// Shifts the entries from rank on down one place.
    	for (int i = RANKING_STORE_SIZE - 1; i > rank; i--) {
    		rankingOrders[i] = rankingOrders[i-1];
    	}
    	// For example, rank 1 on an untouched table reuses slot 9, and the orders become
    	// 0,9,1,2,...,8.
    	rankingOrders[rank] = lowestSlot;
    	
    	// Serialized in the same int, UTF, long order that loadScores reads.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(baos);
    	try {
	    	dos.writeInt(score);
	    	dos.writeUTF(player);
	    	dos.writeLong(timestamp);
	    	dos.close();
    	} catch (IOException cause) {
    	}
    	byte[] rec = baos.toByteArray();
    	
    	try {
    		// Writes only when loading succeeded; the slot's existing record is overwritten, or a
    		// new one is added and its id is kept for later writes.
    		if (rankingStore != null) {
        		rankingStore = RecordStore.openRecordStore(KEY_RANKING_STORE, true);
        		if (rankingRecordIds[lowestSlot] > 0) {
        			rankingStore.setRecord(rankingRecordIds[lowestSlot], rec, 0, rec.length);
        		} else {
        			rankingRecordIds[lowestSlot] = rankingStore.addRecord(rec, 0, rec.length);
        		}
    		}
    	} finally {
    		if (rankingStore != null) {
	    		try {
	    			rankingStore.closeRecordStore();
	    		} catch (RecordStoreException e) {
	    			rankingStore = null;
	    			e.printStackTrace();
	    		}
    		}
    	}
    	
    	return rank;
    }
    
    /**
     * Deletes the store only when it was loaded, then restores the placeholder table; rankingStore
     * stays set, so a later recordScore recreates the store and adds fresh records, since all ids
     * are back to 0.
     */
    public synchronized void clearScores() throws RecordStoreException {
    	try {
    		if (rankingStore != null) { 
    			RecordStore.deleteRecordStore(KEY_RANKING_STORE);
    		}
    	} catch (RecordStoreNotFoundException cause) {
    	}
    	for (int i = 0; i < RANKING_STORE_SIZE; i++) { 
			rankingOrders[i] = i;
			rankingRecordIds[i] = 0;
			rankingScores[i] = 10 * (RANKING_STORE_SIZE - i);
			rankingTimestamps[i] = 0;
			rankingPlayers[i] = "cyrelor";
		}
    }
}
