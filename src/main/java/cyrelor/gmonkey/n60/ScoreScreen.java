/*
 * Shows the high-score table on a canvas that scrolls the rows down into place. refresh flattens
 * the MIDlet's ranking, in rank order, into script: a list of marker objects, each followed by the
 * text to draw, which paint walks. startScreen resets the scroll and starts a thread that moves
 * the rows 4 pixels about every 100 ms until paint stops it. pauseScreen and disposeScreen stop
 * the thread by clearing animationThread. A key press freezes or resumes the scroll, and the reset
 * command clears the scores and replays the animation.
 */
package cyrelor.gmonkey.n60;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

public class ScoreScreen extends Canvas implements ManagableScreen, Runnable, CommandListener {
	
	private final Command cmdMain = new Command("Main", Command.STOP, 1);
	private final Command cmdReset = new Command("Clear scores", Command.STOP, 2);
	
	private final int ANIMATION_DELAY = 100;
	
	/**
	 * Identity markers compared with == in paint; the element after each one is the string it
	 * styles.
	 */
	private final Object FMT_RANK = new Object();
	private final Object FMT_SCORE = new Object();
	private final Object FMT_PLAYER = new Object();
	private final Object FMT_SPACER = new Object();
	
	private final Font FONT_RANK = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private final Font FONT_SCORE = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private final Font FONT_PLAYER = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private final Font FONT_TITLE = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	private MainMIDlet midlet;
	private Object[] script;
	
	private volatile Thread animationThread = null;
	
	int preferredOffset;
	
	int offset;
	
	boolean paused = false;
	
	public void initScreen(MainMIDlet midlet) {
		this.midlet = midlet;
		refresh();
		addCommand(cmdMain);
		addCommand(cmdReset);
		setCommandListener(this);
	}
	
	public void refresh() {
		Vector data = new Vector();
		for (int i = 0; i < midlet.RANKING_STORE_SIZE; i++) {
			int oi = midlet.rankingOrders[i];
			data.addElement(FMT_RANK);
			data.addElement("[" + (i + 1) + "]");
			data.addElement(FMT_SCORE);
			data.addElement(String.valueOf(midlet.rankingScores[oi]));
			data.addElement(FMT_PLAYER);
			data.addElement(midlet.rankingPlayers[oi]);
		}
		script = new Object[data.size()];
		data.copyInto(script);
		// The list starts 180 pixels above its resting place for the ten rows, 18 pixels per row.
		preferredOffset = - 18 * midlet.RANKING_STORE_SIZE;
	}
	
	public void disposeScreen() {
		animationThread = null;
	}
	
	public void startScreen() {
		offset = preferredOffset;
		if (animationThread == null) {
            animationThread = new Thread(this);
            animationThread.start();
        }
	}
	
	public void pauseScreen() {
		animationThread = null;
	}
	
	public void run() {
		Thread me = Thread.currentThread();
		try {
			// The loop ends once animationThread no longer refers to this thread, which is how
			// pause, dispose and paint stop it.
			while (me == animationThread) {
				long ms = System.currentTimeMillis();
				synchronized(this) {
					if (!paused) {
						offset += 4;
						// From -180 it takes 46 steps: -180 + 4*45 = 0, and the next step gives 4,
						// which is clamped to 3.
						if (offset > 2) {
							offset = 3;
						}
						repaint();
					}
				}
				
				this.serviceRepaints();
				
				ms = System.currentTimeMillis() - ms;
				// Waits for the rest of the 100 ms frame; wait releases the lock, so keyPressed is
				// not blocked meanwhile.
				if (ms < ANIMATION_DELAY) {
					synchronized(this) {
						wait(ANIMATION_DELAY - ms);
					}
				}
			}
		} catch (InterruptedException cause) {
		}
	}
	
	public void paint(Graphics g) {
		if (!isShown()) {
			return;
		}
		
		final int background = 0x6699ff;
		
		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// The top 24 pixels are kept for the title; rows are drawn in a clipped, shifted area, so
		// scrolled rows never cover it.
		g.setClip(0, 24, getWidth(), getHeight() - 24);
		g.translate(0, 24);

		synchronized(this) {
			int y = offset;
			for (int i = 0; i < script.length; i++) {
				// In each row the rank is right-aligned at x 30, the player is left-aligned at x
				// 32, and the score is right-aligned at the right edge; the player entry comes
				// last in a row and advances y by 17.
				if (script[i] == FMT_RANK) {
					g.setFont(FONT_RANK);
					MainMIDlet.drawStyledString(g, script[++i].toString(), 24 + 6, y,
							Graphics.RIGHT|Graphics.TOP,
							MainMIDlet.STYLE_STROKED, 0xffcc66, 0, 0xffffff);
				} else if (script[i] == FMT_SCORE) {
					g.setFont(FONT_SCORE);
					MainMIDlet.drawStyledString(g, script[++i].toString(), this.getWidth() - 2, y,
							Graphics.RIGHT|Graphics.TOP, MainMIDlet.STYLE_STROKED, 0xffff00, 0, 0xffffff);
				} else if (script[i] == FMT_PLAYER) {
					g.setFont(FONT_PLAYER);
					MainMIDlet.drawStyledString(g, script[++i].toString(), 24 + 8, y,
							Graphics.LEFT|Graphics.TOP, MainMIDlet.STYLE_STROKED, 0xff0000, 0, 0xffffff);
					y += 17;
				} else if (script[i] == FMT_SPACER) {
					y += 20;
				}
			}
			g.translate(0, - 24);
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xff0000);
			g.drawLine(2, 22, getWidth() - 4, 22);
			g.setFont(FONT_TITLE);
			MainMIDlet.drawStyledString(g, "Score Ranking", getWidth() >> 1, 3,
					Graphics.HCENTER|Graphics.TOP, MainMIDlet.STYLE_3D, 0xff0000, 0, 0xffffff);
			// The scroll has reached its rest, so the thread is told to stop.
			if (offset >= 2) {
				animationThread = null;
			}
		}
	}
	
	public synchronized void keyPressed(int keyCode) {		
		paused = !paused;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cmdMain) {
			midlet.showScreen(midlet.mainScreen);
			disposeScreen();
		} else if (c == cmdReset) {
			// Stops the old thread, clears the scores, rebuilds script, and starts a new scroll
			// from the top.
			pauseScreen();
			try {
				midlet.clearScores();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			refresh();
			startScreen();
		}
	}

}
