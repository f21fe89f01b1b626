/*
 * Scrolls a credits text up the canvas, built from a script that mixes strings with format
 * markers. initScreen builds the script and adds the Main command. startScreen resets the scroll
 * offset and starts a thread running run, which moves the text up 2 pixels per frame of about 100
 * ms. paint lays out the whole script from the current offset on every frame. The thread and key
 * handler share offset and paused under the object's lock. Setting animationThread to null is how
 * pause, dispose and paint stop the loop.
 */
package cyrelor.gmonkey.n60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AboutScreen extends Canvas implements ManagableScreen, Runnable, CommandListener {
    private final Command cmdMain = new Command("Main", Command.STOP, 1);

	// The delay between frames of the animation in milliseconds:
    private final int ANIMATION_DELAY = 100;

    /**
     * paint matches markers by identity, so no script string can be mistaken for one. A marker
     * sets the style for the strings after it until the next marker, while FMT_SPACER only adds
     * vertical space.
     */
    private final Object FMT_H1 = new Object();
    private final Object FMT_BODY = new Object();
    private final Object FMT_TITLE = new Object();
    private final Object FMT_SPACER = new Object();
    private final Font FONT_H1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private final Font FONT_BODY = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private final Font FONT_TITLE = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

	private Object[] script;
	private MainMIDlet midlet;
	/**
	 * Volatile because the animation thread reads it on each loop while other methods clear or
	 * replace it. The loop runs only while this still equals that thread.
	 */
	private volatile Thread animationThread = null;
    /**
     * Y of the first script entry; run lowers it by 2 per frame, which moves the text up.
     */
    int offset;
    boolean paused = false;

    public AboutScreen() {
	}

	/* (non-Javadoc)
	 * @see cyrelor.gmonkey.n60.ManagableScreen#initScreen(cyrelor.gmonkey.n60.MainMIDlet)
	 */
	public void initScreen(MainMIDlet midlet) {
		this.midlet = midlet;

        // A marker applies to every string after it, so FMT_BODY followed by two names draws both
        // names in the body style.
        script = new Object[] {
				FMT_TITLE, "Flying Twister",
        		midlet.getAppProperty("MIDlet-Name"),
				FMT_SPACER,
	    		FMT_H1, "Version",
	    		FMT_BODY, "1.0 (Build"+midlet.getAppProperty("MIDlet-Version")+")",
	    		FMT_H1, "Created by",
				FMT_BODY, "Example Games Co.",
	    		FMT_H1, "Flying Twister",
	    		"Characters Licensed by",
	    		FMT_BODY, "Sample Licensing Co.",
	    		FMT_H1, "Producer",
	    		FMT_BODY, "Alex Doe",
	    		FMT_H1, "Game design",
	    		FMT_BODY, "Sam Roe",
	    		"Alex Doe",
	    		FMT_H1, "Graphics design",
	    		FMT_BODY, "Sam Roe",
				FMT_H1, "Sound editing",
	    		FMT_BODY, "Alex Doe",
				FMT_H1, "Programming",
	    		FMT_BODY, "Alex Doe",
				FMT_SPACER,
				FMT_H1, "Email",
				FMT_BODY, "info@games.example",
				FMT_H1, "URL",
				FMT_BODY, "www.games.example",
				FMT_SPACER,
				FMT_TITLE, "Flying Twister",
        		midlet.getAppProperty("MIDlet-Name"),
	    };
		addCommand(cmdMain);

		setCommandListener(this);
	}

	/* (non-Javadoc)
	 * @see cyrelor.gmonkey.n60.ManagableScreen#disposeScreen()
	 */
	public void disposeScreen() {
        animationThread = null;
	}

	/* (non-Javadoc)
	 * @see cyrelor.gmonkey.n60.ManagableScreen#startScreen()
	 */
	public void startScreen() {
        // Starts the text at mid-height, for example at 104 on a 208-pixel canvas.
        offset = getHeight() >> 1;
        // Keeps one animation thread. A thread left over from before pauseScreen exits once it
        // sees that the field holds a new thread.
        if (animationThread == null) {
            animationThread = new Thread(this);
            animationThread.start();
        }
	}

	/* (non-Javadoc)
	 * @see cyrelor.gmonkey.n60.ManagableScreen#pauseScreen()
	 */
	public void pauseScreen() {
        animationThread = null;
	}

	public void run() {
        // Hold a reference to our current Thread in a local variable
        // so that it can be compared against animationThread
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == animationThread) {
	            long startTime = System.currentTimeMillis();
            	// Takes the same lock as keyPressed and paint, so offset and paused never change
            	// while the other is reading them.
            	synchronized (this) {
					if (!paused) {
	                	offset -= 2;
		                repaint();
		            }
	            }
                // Blocks until the paint is done, so drawing time counts toward the frame.
                serviceRepaints();
	            // Waits only for the rest of the frame: a 30 ms frame waits 70 ms, and a frame
	            // over 100 ms does not wait.
	            long delay = ANIMATION_DELAY - (System.currentTimeMillis() - startTime);
                if (delay > 0) synchronized(this) {
                	wait(delay);
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    public void paint(Graphics g) {
    	if (!isShown()) return;

		g.setColor(0x996600);
		g.fillRect(0, 0, getWidth(), getHeight());
        
        Object fmt;
		
        int y;

        // Layout is rebuilt from offset on each paint: each H1 marker adds 2 pixels, each title
        // marker 4, and a spacer 20. Each line then adds 14, or 17 for titles.
        synchronized (this) {
        	y = offset;
			// Strings before any marker are drawn in the body style.
			fmt = FMT_BODY;
	        for (int i = 0; i < script.length; i++) {
	        	if (script[i] == FMT_H1) {
		    		y += 2;
	        		fmt = script[i];
	        	} else if (script[i] == FMT_TITLE) {
		    		y += 4;
	    			fmt = script[i];
	        	} else if (script[i] == FMT_BODY) {
	        		fmt = script[i];
	        	} else if (script[i] == FMT_SPACER) {
		    		y += 20;
	        	} else if (fmt == FMT_H1) {
            	    g.setFont(FONT_H1);
		            MainMIDlet.drawStyledString(g, script[i].toString(),
								4, y, Graphics.TOP | Graphics.LEFT,     //x,y,anchor  
		    					MainMIDlet.STYLE_3D,
								0xffcc66,   //text color
								0,          //shadow color
								0xffffff);  //highlight color
					y += 14;
	        	} else if (fmt == FMT_BODY) {
            	    g.setFont(FONT_BODY);
		            MainMIDlet.drawStyledString(g, script[i].toString(),
								20, y, Graphics.TOP | Graphics.LEFT,     //x,y,anchor  
								MainMIDlet.STYLE_PLAIN,
								0xffff00,   //text color
								0,          //shadow color
								0xffffff);  //highlight color
					y += 14;
	        	} else if (fmt == FMT_TITLE) {
            	    g.setFont(FONT_TITLE);
            	    int x = getWidth() >> 1;
		            MainMIDlet.drawStyledString(g, script[i].toString(),
								x, y, Graphics.TOP | Graphics.HCENTER,     //x,y,anchor  
		    					MainMIDlet.STYLE_3D,
								0xff0000,   //text color
								0,          //shadow color
								0xffffff);  //highlight color
					y += 17;
	        	}
	        }
	    	// Clearing animationThread ends run's loop at its next check, which leaves the text at
	    	// its last position.
	    	if (y <= (getWidth() >> 1)) {
	        	animationThread = null;
	        }
        }
	}

	/**
	 * Any key toggles pausing. While paused, offset does not change but frames are still painted.
	 */
	public synchronized void keyPressed(int keyCode) {
		paused = !paused;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		// Switches to the main screen, then stops the animation thread.
		if (c == cmdMain) {
			midlet.showScreen(midlet.mainScreen);
			disposeScreen();
		}
	}

}
