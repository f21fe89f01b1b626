/*
 * Asks for a name after a qualifying score, then records it through the MIDlet and moves on.
 * Callers set score, and optionally player, rank, timestamp and gameScreen, before initScreen,
 * which fills in only the unset values with the last player name, the current time and the score's
 * rank.
 */
package cyrelor.gmonkey.nokia60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;


public class ScoreInputScreen extends Form implements ManagableScreen,CommandListener
{
	private final Command cmdDone=new Command("Confirm",Command.STOP,0);
	
	String player;
	int score;
	int rank=-1;
	long timestamp;
	private TextField tf;
	GameScreen gameScreen;
	
	// midlet associé
	private MainMIDlet midlet;
	
	public ScoreInputScreen()
	{
		super(null);
	}
	
	public void initScreen(MainMIDlet midlet)
	{
		this.midlet=midlet;
		setTitle("High score");
		if (player==null)
			player=midlet.lastPlayer;
		if (timestamp==0)
			timestamp=System.currentTimeMillis();
		if (rank<0)
			rank=midlet.rankOf(score);
		// Rank is held 0-based, so rank 0 shows as 1.
		append(new StringItem("Rank: ",""+(rank+1)));
		append(new StringItem("Score: ",""+score));
		// The name is limited to 10 characters.
		tf=new TextField("Name: ",player,10,TextField.ANY);
		append(tf);
		addCommand(cmdDone);
	}
	
	public void disposeScreen() 
	{
	}
	
	public void startScreen() 
	{
		setCommandListener(this);
	}
	
	public void pauseScreen() 
	{
	}
	
	public void commandAction(Command c,Displayable s) 
	{
		if (c==cmdDone)
		{
			try 
			{
				player=tf.getString();
				midlet.recordScore(score,player,timestamp);
			} 
			catch (RecordStoreException e) 
			{
				e.printStackTrace();
			}
			// Returns to the given game screen when one was set, otherwise opens a fresh score
			// table.
			if (gameScreen!=null)
				midlet.showScreen(gameScreen);
			else
			{
				ManagableScreen scoreScreen=new ScoreScreen();
				scoreScreen.initScreen(midlet);
				midlet.showScreen(scoreScreen);					
			}			
		}
	}	
}
