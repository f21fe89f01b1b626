/*
 * Shows the start form with the application name, a cover image and commands that open the game,
 * help, about and high-score screens or toggle sound. Each of those screens is created fresh,
 * given the MIDlet through initScreen and handed to showScreen, while the sound commands flip the
 * MIDlet's shared soundEnabled flag and swap themselves.
 */
package cyrelor.gmonkey.nokia60;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * Main application screen
 */
public class MainScreen extends Form implements ManagableScreen,CommandListener {

	private final Command cmdGame=new Command("Game",Command.STOP,0);
	private final Command cmdHelp=new Command("Help",Command.STOP,1);
	private final Command cmdAbout=new Command("About",Command.STOP,2);
	private final Command cmdSoundOn=new Command("Sound on",Command.SCREEN,10);
	private final Command cmdSoundOff=new Command("Sound off",Command.SCREEN,11);
	private final Command cmdScore=new Command("High Scores",Command.SCREEN,2);

	// midlet associé
	private MainMIDlet midlet;

	public MainScreen() {
		super(null);
	}

	public void initScreen(MainMIDlet midlet) {
		this.midlet=midlet;
		// The title comes from the MIDlet-Name attribute; a cover image that fails to load leaves
		// the form without a picture.
		setTitle(midlet.getAppProperty("MIDlet-Name"));
		try {
			append(Image.createImage("/img/cover_176x120.png"));
		} catch (IOException e) 
		{
		}
		addCommand(cmdGame);
		addCommand(cmdHelp);
		addCommand(cmdAbout);
		addCommand(cmdScore);
		// Only one of the two sound commands is present at a time: the one that switches to the
		// opposite state.
		if (midlet.soundEnabled) {
			addCommand(cmdSoundOff);
		} else {
			addCommand(cmdSoundOn);
		}
	}

	public void disposeScreen() {
	}

	public void startScreen() {
		// mise à jour des commandes sons
		if (midlet.soundEnabled) {
			// Re-synced on every show because the flag lives in the MIDlet; removing a command
			// that is not present has no effect.
			removeCommand(cmdSoundOn);
			addCommand(cmdSoundOff);
		} else {
			removeCommand(cmdSoundOff);
			addCommand(cmdSoundOn);
		}
		
		// The listener is set here and not in initScreen, so commands are not handled until
		// showScreen has started the form.
		setCommandListener(this);
	}

	public void pauseScreen() {
	}

	public void commandAction(Command c,Displayable s) {
		if (c==cmdGame) {
			ManagableScreen gameScreen=new GameScreen();
			gameScreen.initScreen(midlet);
			midlet.showScreen(gameScreen);		
		} else if (c==cmdHelp) {
			ManagableScreen helpScreen=new HelpScreen();
			helpScreen.initScreen(midlet);
			midlet.showScreen(helpScreen);		
		} else if (c==cmdAbout) {
			ManagableScreen about=new AboutScreen();
			about.initScreen(midlet);
			midlet.showScreen(about);		
		} else if (c==cmdSoundOn) {
			removeCommand(cmdSoundOn);
			midlet.soundEnabled=true;
			addCommand(cmdSoundOff);
		} else if (c==cmdSoundOff) {
			removeCommand(cmdSoundOff);
			midlet.soundEnabled=false;
			addCommand(cmdSoundOn);            
		} else if (c==cmdScore) {
			ManagableScreen scoreScreen=new ScoreScreen();
			scoreScreen.initScreen(midlet);
			midlet.showScreen(scoreScreen);            
		}
	}
}
