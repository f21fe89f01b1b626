/*
 * Draws the high-score table on a canvas and scrolls it down into place under a fixed title band.
 * refresh turns the MIDlet's ranking into a script of marker objects, each followed by a string,
 * and paint walks that script to draw rank, score and player on each row. startScreen resets the
 * scroll offset and starts a thread whose loop moves the rows 4 pixels every 100 ms. pauseScreen,
 * disposeScreen, or paint once the rows settle, clear animationThread, which ends that loop.
 * offset and paused are read and written under the screen's own lock.
 */
package cyrelor.gmonkey.nokia60;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

/**
 * Score screen
 */
public class ScoreScreen extends Canvas implements ManagableScreen,Runnable,CommandListener 
{
    private final Command cmdMain=new Command("Main",Command.STOP,1);
    private final Command cmdReset=new Command("Clear scores",Command.STOP,2);

    // scroll delay
    private final int ANIMATION_DELAY=100;
    // script
    private final Object FMT_RANK=new Object();
    /**
     * Markers are matched by identity in paint, so no text string can be mistaken for one.
     */
    private final Object FMT_SCORE=new Object();
    private final Object FMT_PLAYER=new Object();
    private final Object FMT_SPACER=new Object();
    // fonts
    private final Font FONT_RANK=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    private final Font FONT_SCORE=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    private final Font FONT_PLAYER=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    private final Font FONT_TITLE=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );
    // données
    private Object[] script;

    // midlet associé
    private MainMIDlet midlet;

    // thread d'animation
    private volatile Thread animationThread=null;
    
    /**
     * preferredOffset is the starting y of the first row, and offset is its current y.
     */
    int preferredOffset;
    int offset;
    boolean paused=false;

    public ScoreScreen() 
    {
    }

    public void initScreen(MainMIDlet midlet) 
    {
        this.midlet=midlet;
        refresh();
        addCommand(cmdMain);
        addCommand(cmdReset);
        setCommandListener(this);
    }
    
    public void refresh()
    {
    	Vector v=new Vector();
    	for (int i=0;i<midlet.RANKING_STORE_SIZE;i++) 
    	{
    		// Rows follow rank order: rankingOrders maps each rank to the slot whose score and
    		// name are shown, and the rank label is 1-based.
    		int j=midlet.rankingOrders[i];
    		v.addElement(FMT_RANK);
    		v.addElement("["+(i+1)+"]");
    		v.addElement(FMT_SCORE);
    		v.addElement(String.valueOf(midlet.rankingScores[j]));
    		v.addElement(FMT_PLAYER);
    		v.addElement(midlet.rankingPlayers[j]);
    	}
    
    	script=new Object[v.size()];
    	v.copyInto(script);
    
    	// Starts the table 180 pixels above the visible area, 18 per row for 10 rows.
    	preferredOffset=-18*midlet.RANKING_STORE_SIZE;
    }

    public void disposeScreen() 
    {
    	// fin du thread
    	animationThread=null;
    }

    public void startScreen() 
    {
    	// Each start replays the scroll from the top.
    	offset=preferredOffset;
        // animation ?
        if (animationThread==null) 
        {
            animationThread=new Thread(this);
            animationThread.start();
        }
    }

    public void pauseScreen() 
    {
    	// fin du thread
    	animationThread=null;
    }

    public void run() 
    {
        // The loop runs only while this thread is still the current one, so nulling the field
        // stops it at its next check without interrupting it.
        Thread thisThread=Thread.currentThread();
        try
        {
	        while (thisThread==animationThread) 
	        {
	            long tm=System.currentTimeMillis();
				synchronized (this) 
				{
					if (!paused)
					{
						// Clamped to 3 so the rows come to rest there. From -180 this takes 46
						// steps, about 4.6 s: step 45 reaches 0, and step 46 gives 4, which is cut
						// to 3.
						offset+=4;
						if (offset>2)
							offset=3;
		    			repaint();
					}
				}
	            // Waits for the frame to be drawn before timing, then sleeps only for the rest of
	            // the 100 ms period.
	            serviceRepaints();
	            long elapsed=System.currentTimeMillis()-tm;
	            if (elapsed<ANIMATION_DELAY)
					synchronized (this) 
					{
						wait(ANIMATION_DELAY-elapsed);
					}
	        }
        }
        catch (InterruptedException e) 
        {
        }
    }

    public void paint(Graphics g) 
    {
        // Nothing is drawn while the canvas is hidden.
        if (!isShown())
        	return;
        // tout effacer
        g.setColor(0x6699ff);
        g.fillRect(0,0,getWidth(),getHeight());
    	// positionnement dans le clipping
		g.setClip(0,24,getWidth(),getHeight()-24);
		g.translate(0,24);
		synchronized (this)
		{
			int topY=offset;
	        // les scores
	        for (int i=0;i<script.length;i++) 
	        {
	            // Each marker consumes the following element through ++i, and only the player
	            // entry advances the row, by 17 pixels.
	            if (script[i]==FMT_RANK) 
	            {
	                g.setFont(FONT_RANK);
	                MainMIDlet.drawStyledString(g,script[++i].toString(),30,topY,Graphics.TOP | Graphics.RIGHT,MainMIDlet.STYLE_STROKED,0xffcc66,0x000000,0xffffff);
	            } 
	            else 
	            if (script[i]==FMT_SCORE) 
	            {
	                g.setFont(FONT_SCORE);
	                MainMIDlet.drawStyledString(g,script[++i].toString(),getWidth()-2,topY,Graphics.TOP | Graphics.RIGHT,MainMIDlet.STYLE_STROKED,0xffff00,0x000000,0xffffff);
	            } 
	            else 
	            if (script[i]==FMT_PLAYER) 
	            {
	                g.setFont(FONT_PLAYER);
	                MainMIDlet.drawStyledString(g,script[++i].toString(),32,topY,Graphics.TOP | Graphics.LEFT,MainMIDlet.STYLE_STROKED,0xff0000,0x000000,0xffffff);
	                topY+=17;
	            }
	            else
	            if (script[i]==FMT_SPACER) 
	            {
	            	topY+=20;
	            }
	        }
			// Undoes the translation before drawing the header, which is painted after the rows
			// and outside their clip.
			g.translate(0,-24);
			// restauration du clipping
			g.setClip(0,0,getWidth(),getHeight());
			g.setColor(0xff0000);
			g.drawLine(2,22,getWidth()-4,22);
	        // le titre
	        g.setFont(FONT_TITLE);
	        MainMIDlet.drawStyledString(g,"Score Ranking",getWidth()>>1,3,Graphics.TOP | Graphics.HCENTER,MainMIDlet.STYLE_3D,0xff0000,0x000000,0xffffff);
	        // fin du scroll ?
	        if (offset>=2)
	        	animationThread=null;
		}
    }
    
    /**
     * Any key toggles the pause; while paused, the loop keeps running but the offset stays put.
     */
    public synchronized void keyPressed(int keyCode)
    {
    	paused=!paused;
    }

    public void commandAction(Command c,Displayable s) 
    {
        if (c==cmdMain) 
        {
        	// showScreen pauses this screen, which already stops the thread.
        	midlet.showScreen(midlet.mainScreen);
        	disposeScreen();
        } 
        else
        if (c==cmdReset) 
        {
        	// The thread is stopped before the table is rebuilt; startScreen then starts a new
        	// one, and the default table scrolls in again.
        	pauseScreen();
            try 
           	{
				midlet.clearScores();
			} 
            catch (RecordStoreException e) 
			{
				e.printStackTrace();
			}
            refresh();
            startScreen();
        }
    }    
}
