/*
 * Runs the application: it owns the display, switches between screens through the ManagableScreen
 * calls, holds the shared sound flag and keeps a ten-entry high-score table saved in a record
 * store. On construction the table is filled with default scores and then overlaid by loadScores.
 * The first startApp builds the main screen, and later calls restart the current screen. Screens
 * call showScreen to move on, which pauses the old screen before starting the new one. The table
 * is held in parallel per-slot arrays plus rankingOrders, which maps each rank to a slot, so
 * recordScore reorders ranks without moving slot data.
 */
package cyrelor.gmonkey.nokia60;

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


/**
 * Main class for the application which manages all the screens and the resource common to the entire application
 * @see ManagableScreen
 */
public class MainMIDlet extends MIDlet {

	Display display;
	
	ManagableScreen mainScreen;
	
	boolean soundEnabled = true;
	
	ManagableScreen screen;
	
	static final int STYLE_PLAIN=0;
	static final int STYLE_3D=1;
	static final int STYLE_STROKED=2;
	
	/**
	 * Affiche une chaîne dans le style donné (simple, 3D ou contourée)
	 */
	static void drawStyledString(Graphics g,String str,int x,int y, int anchor,int style,int color0,int color1,int color2) {
		// Draws the text up to five times at one-pixel offsets, so the final color0 pass sits on
		// top; color2 only matters for the 3D style, and any unknown style falls back to a single
		// plain draw.
		switch (style) {
			// Outline: color1 at the four diagonal neighbours forms a border around the color0
			// text.
			case STYLE_STROKED:
				g.setColor(color1);
				g.drawString(str,x-1,y-1,anchor);
				g.drawString(str,x-1,y+1,anchor);
				g.drawString(str,x+1,y-1,anchor);
				g.drawString(str,x+1,y+1,anchor);
				g.setColor(color0);
				g.drawString(str,x,y,anchor);
				break;
			// A color1 shadow goes down-right and a color2 highlight up-left, then the face is
			// drawn over both.
			case STYLE_3D:
				g.setColor(color1);
				g.drawString(str,x+1,y+1,anchor);
				g.setColor(color2);
				g.drawString(str,x-1,y-1,anchor);
				g.setColor(color0);
				g.drawString(str,x,y,anchor);
				break;
			default:
				g.setColor(color0);
				g.drawString(str,x,y,anchor);
				break;
		}
	}
	
	// ********************************************************* MIDlet management *********************************************************
	
	public MainMIDlet() {
		// scores par défaut
		for (int i=0;i<RANKING_STORE_SIZE;i++) {
			// Field initializers have already created the arrays; the defaults give ranks 0..9 the
			// scores 100, 90, ... 10 in slots of the same index, with no stored record.
			rankingOrders[i]=i;
			rankingRecordIds[i]=0;
			rankingScores[i]=10 * (RANKING_STORE_SIZE-i);
			rankingTimestamps[i]=0;
			rankingPlayers[i]="Nemo";
		}
		try {
			// A failure here only prints, and the defaults above stay in place.
			loadScores();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
	
	/* Called when the MIDlet is started. */
	public void startApp() {
		if (screen==null) {
			// The Display is fetched only here, so showScreen cannot run before the first
			// startApp.
			display = Display.getDisplay(this);
			MainScreen ms=new MainScreen();
			mainScreen=ms;
			ms.initScreen(this);
			showScreen(ms);
		} else if (screen instanceof ManagableScreen) {
			// Later calls, after pauseApp, resume whichever screen was current.
			screen.startScreen();
		}
	}

	public void pauseApp() {
		if ((screen!=null) && (screen instanceof ManagableScreen)) {
			screen.pauseScreen();
		}
	}

	/* Called to signal the MIDlet to terminate. */
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * Affecte un nouvel écran et mets en pause le précèdent
	 * @param screen
	 */
	public void showScreen(ManagableScreen screen) {
		// Pausing before the swap lets the old screen stop its own work, such as an animation
		// thread, before the new one starts.
		if (this.screen!=null) {
			this.screen.pauseScreen();
		}
		this.screen=screen;
		display.setCurrent((Displayable)screen);
		screen.startScreen();		
	}

	
	// ********************************************************* Scores *********************************************************
	
    private final String KEY_RANKING_STORE="ranking";
    final int RANKING_STORE_SIZE=10;
    private RecordStore rankingStore;
    // indique si les données ont été chargées pour la première fois
    private boolean rankingStoreLoaded=false;
	String lastPlayer="Player";
    
	// classement : rankingOrders donne l'indice des données pour chaque rang
    int[] rankingOrders=new int[RANKING_STORE_SIZE];
    int[] rankingRecordIds=new int[RANKING_STORE_SIZE];
	int[] rankingScores=new int[RANKING_STORE_SIZE];
	String[] rankingPlayers=new String[RANKING_STORE_SIZE];
	long[] rankingTimestamps=new long[RANKING_STORE_SIZE];

	/**
	 * Runs only once: rankingStoreLoaded is set in the finally block even when loading fails, so a
	 * failed load is not retried.
	 */
	public synchronized void loadScores() throws RecordStoreException {
		if (rankingStoreLoaded)
			return;
		RecordEnumeration re=null;
		boolean ok=false;
		try {
			// ouverture de la base
			rankingStore=RecordStore.openRecordStore(KEY_RANKING_STORE,true);
			// trop d'enregistrements ?
			if (rankingStore.getNumRecords()>RANKING_STORE_SIZE) {
				rankingStore.closeRecordStore();
				RecordStore.deleteRecordStore(KEY_RANKING_STORE);
				rankingStore=RecordStore.openRecordStore(KEY_RANKING_STORE,true);					
			}
			// chargement
			re=rankingStore.enumerateRecords(null,null,false);
			int pos=0;
			while (re.hasNextElement()) {
				// Record ids fill slots 0 upward in enumeration order; slots past the last record
				// keep id 0, which the read loop below treats as empty.
				rankingRecordIds[pos]=re.nextRecordId();
				pos++;
			}
			re.destroy();
			re=null;
			byte[] buf = null;
			// lecture des enregistrements
			for (int i=0;i<RANKING_STORE_SIZE;i++) {
				if (rankingRecordIds[i]>0) {
					buf=rankingStore.getRecord(rankingRecordIds[i]);					
					try {
						// Each record holds an int score, a UTF player name and a long timestamp,
						// the layout recordScore writes; a short record keeps the fields already
						// read and defaults for the rest.
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(buf));
						rankingScores[i]=dis.readInt();
						rankingPlayers[i]=dis.readUTF();
						rankingTimestamps[i]=dis.readLong();
					} catch (IOException er) {
					}
				}
			}
			// tri
			int slot,prevSlot;
			// Insertion-style sort of rankingOrders only: a slot moves ahead of its neighbour when
			// its score is higher, or equal with an earlier timestamp. Example: two scores of 50
			// at times 5 and 2 end with the time-2 slot ranked first.
			for (int i=1;i<RANKING_STORE_SIZE;i++) {
				for (int j=i;j>0;j--) {
					slot=rankingOrders[j];
					prevSlot=rankingOrders[j-1];
					if ((rankingScores[slot]>=rankingScores[prevSlot]) && ((rankingScores[slot]!=rankingScores[prevSlot]) || (rankingTimestamps[slot]<rankingTimestamps[prevSlot]))) {
						// exchange data
						rankingOrders[j]=prevSlot;
						rankingOrders[j-1]=slot;
					}
				}
			}
			ok=true;
		} finally {
			if (re!=null) {
				re.destroy();
				re=null;
			}
			if (rankingStore!=null) {
				try { rankingStore.closeRecordStore(); } catch (RecordStoreException rse) { rse.printStackTrace(); }
			}
			// A null store marks a failed load; recordScore and clearScores then skip the store
			// and work in memory only.
			if (!ok)
				rankingStore=null;
			rankingStoreLoaded=true;
		}		
	}
	
	/**
	 * Returns the 0-based rank the score would take, meaning the first rank whose score it
	 * strictly beats, or -1. With the defaults, 95 gives 1 (it beats 90 but not 100) and 10 gives
	 * -1, since a tie does not qualify.
	 */
	public synchronized int rankOf(int score) {
		int n=-1;
		for (int i=0;i<RANKING_STORE_SIZE;i++) {
			if (score>rankingScores[rankingOrders[i]]) {
				n=i;
				break;
			}
		}
		return n;
	}
	
	public synchronized int recordScore(int score,String player,long timestamp) throws RecordStoreException {
		int n=rankOf(score);
		if (n<0)
			return n;
		lastPlayer=player;
		// mise à jour du scores des données
		int lowestSlot=rankingOrders[RANKING_STORE_SIZE-1];
		rankingScores[lowestSlot]=score;
		rankingPlayers[lowestSlot]=player;
		rankingTimestamps[lowestSlot]=timestamp;
		// décalage des indexes
		for (int i=RANKING_STORE_SIZE-1;i>n;i--) {
			rankingOrders[i]=rankingOrders[i-1];
		}
		// affectation du nouvel index pour ce score à sa place
		rankingOrders[n]=lowestSlot;
		// sauvegarde dans le store
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(baos);
		try {
			dos.writeInt(score);
			dos.writeUTF(player);
			dos.writeLong(timestamp);
			dos.close();
		} catch (IOException e) {
		}
		byte[] buf=baos.toByteArray();
		try {
			if (rankingStore!=null) {
				// Reopened on each write because loadScores closes the store; the reference is
				// non-null only after a successful load.
				rankingStore=RecordStore.openRecordStore(KEY_RANKING_STORE,true);
				// A slot that already has a record is overwritten in place, so the store stays
				// within RANKING_STORE_SIZE records; a new record's id is kept for the next
				// overwrite.
				if (rankingRecordIds[lowestSlot]>0) {
					rankingStore.setRecord(rankingRecordIds[lowestSlot],buf,0,buf.length);
				} else {
					rankingRecordIds[lowestSlot]=rankingStore.addRecord(buf,0,buf.length);
				}
			}
		} finally {
			try { 
				if (rankingStore!=null)
					rankingStore.closeRecordStore(); 
			} catch (RecordStoreException rse) { 
				rankingStore=null;
				rse.printStackTrace();
			}			
		}
		return n;
	}
	
	public synchronized void clearScores() throws RecordStoreException {
		try {
			// The store is deleted only after a successful load, and a store that does not exist
			// is ignored.
			if (rankingStore!=null)
				RecordStore.deleteRecordStore(KEY_RANKING_STORE);
		} catch (RecordStoreNotFoundException e) {
		}
		// Restores the same defaults as the constructor; rankingStoreLoaded stays true, so the
		// table is not reloaded.
		for (int i=0;i<RANKING_STORE_SIZE;i++) {
			rankingOrders[i]=i;
			rankingRecordIds[i]=0;
			rankingScores[i]=10 * (RANKING_STORE_SIZE-i);
			rankingTimestamps[i]=0;
			rankingPlayers[i]="Nemo";
		}
	}

}
