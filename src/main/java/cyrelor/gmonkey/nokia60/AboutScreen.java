package cyrelor.gmonkey.nokia60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** About screen with rolling credits */
public class AboutScreen extends Canvas implements ManagableScreen,
		Runnable, CommandListener {
	/** Main screen command */
	private final Command cmdMain = new Command("Main",Command.STOP,1);
	
	/** Animation time count to delay a while in each refresh */
	private final int ANIMATION_DELAY = 100;

	/** text format of Heading 1 */ 
	private final Object FMT_H1 = new Object();
	/** text format of body text */ 
	private final Object FMT_BODY = new Object();
	/** text format of title */ 
	private final Object FMT_TITLE = new Object();
	/** text format of spacer */ 
	private final Object FMT_SPACER = new Object();
	
	/** font of Heading 1 */
	private final Font FONT_H1 = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	/** font of body text */
	private final Font FONT_BODY = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** font of title */
	private final Font FONT_TITLE = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	/** the screen script */
	private Object[] script;
	
	/** MIDlet instance */
	private MainMIDlet midlet;
	/** animation thread instance */
	private volatile Thread animationThread = null;
	/** text vertical offset during animation */
	int offset;
	/** flag to pause the animation */
	boolean paused = false;
	
	/** Constructor */
	public AboutScreen() {
	}

	/**
	 * Initialize screen
	 */
	public void initScreen(MainMIDlet midlet) {
		this.midlet = midlet;
		// Script entries are matched by identity against the FMT_ markers; a marker sets the
		// format for every following string until the next marker, and FMT_SPACER only adds a gap
		// without changing the format.
		this.script = new Object[] {
				FMT_TITLE, "Flying Twister", midlet.getAppProperty("MIDlet-Name"),
				
				FMT_SPACER,

				FMT_H1, "Version",
				FMT_BODY, "1.0 (Build"+midlet.getAppProperty("MIDlet-Version")+")",
				
				FMT_H1, "Created by",
				FMT_BODY, "Sample Studio",

				FMT_H1, "Flying Twister",
				"Characters Licensed by",
				FMT_BODY, "Placeholder Licensing Co",
				
				FMT_H1, "Producer",
				FMT_BODY, "Sam Rivers",

				FMT_H1, "Game design",
				FMT_BODY, "Lee Harper",
				"Sam Rivers",

				FMT_H1, "Graphcis design",
				FMT_BODY, "Lee Harper",
				
				FMT_H1, "Sound editing",
				FMT_BODY, "Sam Rivers",
				
				FMT_H1, "Programming",
				FMT_BODY, "Sam Rivers",

				FMT_SPACER,
				
				FMT_H1, "Email",
				FMT_BODY, "info@studio.example",

				FMT_H1, "URL",
				FMT_BODY, "www.studio.example",
				
				FMT_SPACER,

				FMT_TITLE, "Flying Twister", midlet.getAppProperty("MIDlet-Name")

		};
		
		this.addCommand(cmdMain);
		this.setCommandListener(this);
	}

	/** Dispose the screen and release all resources */
	public void disposeScreen() {
		animationThread		= null;
	}
	
	/**
	 * Start the screen
	 */
	public void startScreen() {
		// initialize animation
		offset = getHeight()>>1;
		// Only one animation thread is started; a null field means none is running, so clearing it
		// stops the current loop.
		if (animationThread == null) {
			animationThread = new Thread(this);
			animationThread.start();
		}		
	}
	
	/**
	 * Pause the screen
	 */
	public void pauseScreen() {
		animationThread = null;
	}

	/** animation thread loop */
	public void run() {
		//Thread protection code
		Thread t = Thread.currentThread();
		
		try {
			//Thread protection code
			while (t == animationThread) {
	            long startTime = System.currentTimeMillis();
	            synchronized (this) {
	            	if (!paused) {
	            		// The credits scroll up 2 pixels per frame, so at the 100 ms frame delay
	            		// that is about 20 pixels per second.
	            		offset-=2;
	            		repaint();
	            	}
	            }
	            // Outside the lock, so paint can take the monitor while this thread waits for the
	            // repaint to finish.
	            serviceRepaints();
	            // Delay for timing control and surrender CPU control
	            long elapsed = System.currentTimeMillis() - startTime;
	            if (elapsed < ANIMATION_DELAY) {
		            synchronized( this ) {
		           		// wait is used rather than sleep so the thread gives up the monitor and
		           		// paint is not blocked during the delay.
		           		this.wait(ANIMATION_DELAY - elapsed);
		            }
		        }
			}
        }
        catch(InterruptedException ie) {
        }
	}
	
	/**
	 * To render the screen
	 * 
	 * @param g
	 *            Graphics object
	 */
	public void paint(Graphics g) {
		if (!isShown())
			return;

		// clear the background
		g.setColor(0x996600);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Taken on the same monitor as the animation loop, so the offset cannot move while a frame
		// is being laid out.
		synchronized(this) {
			int y = offset;
			Object fmt = FMT_BODY;
			for(int i=0;i<script.length;i++) {
				if (script[i] == FMT_H1) {
					fmt = script[i];
					// Each marker adds its own leading gap before its lines: H1 adds 2 pixels,
					// TITLE adds 4, SPACER adds 20.
					y+=2;
					continue;
				} else if (script[i] == FMT_TITLE) {
					fmt = script[i];
					y+=4;
					continue;
				} else if (script[i] == FMT_BODY) {
					fmt = script[i];
					continue;
				} else if (script[i] == FMT_SPACER) {
					y+=20;
					continue;
				}

				if (fmt == FMT_H1) {
					g.setFont(FONT_H1);					
					MainMIDlet.drawStyledString(g, script[i].toString(), 4, y, Graphics.TOP|Graphics.LEFT, MainMIDlet.STYLE_3D, 0xffcc66, 0, 0xffffff);
					y+=14;
				} else if (fmt == FMT_BODY) {
					g.setFont(FONT_BODY);
					MainMIDlet.drawStyledString(g, script[i].toString(), 20, y, Graphics.TOP|Graphics.LEFT, MainMIDlet.STYLE_PLAIN, 0xffff00, 0, 0xffffff);
					y+=14;
				} else if (fmt == FMT_TITLE) {
					g.setFont(FONT_TITLE);
					int x = getWidth()>>1;
					MainMIDlet.drawStyledString(g, script[i].toString(), x, y, Graphics.TOP|Graphics.HCENTER, MainMIDlet.STYLE_3D, 0xff0000, 0, 0xffffff);
					y+=17;
				}
				
			}
			
			// stop out animation when screen is out
			if (y<=getWidth()>>1)
				animationThread = null;
		}
	}

	/**
	 * Toggle pause of the animation on any key
	 */
	public synchronized void keyPressed(int keyCode) {
		// Any key toggles the pause; the loop reads this flag only inside the synchronized block.
		paused = !paused;
	}

	public void commandAction(Command command,Displayable d) {
		if (command == cmdMain) {
			midlet.showScreen(midlet.mainScreen);
			disposeScreen();
		}
	}
}
