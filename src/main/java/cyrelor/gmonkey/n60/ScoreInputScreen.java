/*
 * Asks the player for a name after a score and stores it through recordScore. The caller may
 * preset score, rank, player, timestamp and gameScreen before initScreen, which fills in missing
 * values from the MIDlet, the clock and rankOf. Confirming returns to gameScreen if it is set,
 * otherwise it opens a fresh ScoreScreen.
 */
package cyrelor.gmonkey.n60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public class ScoreInputScreen extends Form implements ManagableScreen, CommandListener {
	
	private final Command cmdDone = new Command("Confirm", Command.STOP, 0);
	
	int rank = -1;
	
	int score;
	
	String player;
	
	long timestamp;
	
	private TextField tf;
	
    GameScreen gameScreen;
	
	private MainMIDlet midlet;
	
	public ScoreInputScreen() {
		super(null);
	}
	
	public void initScreen(MainMIDlet midlet) {
		this.midlet = midlet;
		
		setTitle("High score");
		
		if (player == null) {
			player = midlet.lastPlayer;
		}
		if (timestamp == 0) {
			timestamp = System.currentTimeMillis();
		}
		if (rank < 0) {
			rank = midlet.rankOf(score);
		}
		// Ranks are 0-based internally, so one is added for display.
		append(new StringItem("Rank: ", String.valueOf(rank + 1)));
		append(new StringItem("Score: ", String.valueOf(score)));
		// Names are limited to 10 characters.
		tf = new TextField("Name: ", player, 10, TextField.ANY);
		append(tf);
		addCommand(cmdDone);
	}
	
	public void disposeScreen() {
	}
	
	public void startScreen() {
		setCommandListener(this);
	}
	
	public void pauseScreen() {
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == cmdDone) { 
			try {
				player = tf.getString();
				// recordScore works out its own rank, so the preset rank affects only the label
				// shown on this form.
				midlet.recordScore(score, player, timestamp);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			if (gameScreen != null) {
				midlet.showScreen(gameScreen);
			} else {
				ManagableScreen ss = new ScoreScreen();
				ss.initScreen(this.midlet);
				midlet.showScreen(ss);
			}
		}
	}
}
