/*
 * Shows the main menu form with the cover image and commands that open the game, help, about and
 * score screens or toggle sound. Each chosen screen is created fresh, given the MIDlet through
 * initScreen, and handed to showScreen. The sound commands flip MainMIDlet.soundEnabled and swap
 * which of the two sound commands is offered.
 */
package cyrelor.gmonkey.n60;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class MainScreen extends Form implements ManagableScreen, CommandListener {
	
	private final Command cmdGame = new Command("Game", Command.STOP, 0);
	private final Command cmdHelp = new Command("Help", Command.STOP, 1);
	private final Command cmdAbout = new Command("About", Command.STOP, 2);
	private final Command cmdSoundOn = new Command("Sound on", Command.SCREEN, 10);
	private final Command cmdSoundOff = new Command("Sound off", Command.SCREEN, 11);
	private final Command cmdScore = new Command("High Scores", Command.SCREEN, 2);
	
	private MainMIDlet midlet;
	
	public MainScreen() {
		super(null);
	}
	
	/**
	 * A missing cover image is skipped, and the form shows only its commands.
	 */
	public void initScreen(MainMIDlet midlet) {
		this.midlet = midlet;
		setTitle(midlet.getAppProperty("MIDlet-Name"));
		try { 
			append(Image.createImage("/img/cover_176x120.png"));
		} catch (IOException cause) {
		}
		
		addCommand(cmdGame);
		addCommand(cmdHelp);
		addCommand(cmdAbout);
		
		addCommand(cmdScore);
		
		if (midlet.soundEnabled) {
			addCommand(cmdSoundOff);
		} else {
			addCommand(cmdSoundOn);
		}
	}
	
	public void disposeScreen() {
	}
	
	/**
	 * Re-syncs the sound command with the flag each time the menu is shown; the listener is
	 * registered here, so commands respond only once the screen has been started.
	 */
	public void startScreen() {
		if (midlet.soundEnabled) {
			removeCommand(cmdSoundOn);
			addCommand(cmdSoundOff);
		} else {
			removeCommand(cmdSoundOff);
			addCommand(cmdSoundOn);
		}
		setCommandListener(this);
	}
	
	public void pauseScreen() {
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == cmdGame) {
			ManagableScreen gs = new GameScreen();
			gs.initScreen(this.midlet);
			midlet.showScreen(gs);
		} else if (c == cmdHelp) {
			ManagableScreen hs = new HelpScreen();
			hs.initScreen(this.midlet);
			midlet.showScreen(hs);
		} else if (c == cmdAbout) {
			ManagableScreen as = new AboutScreen();
			as.initScreen(this.midlet);
			midlet.showScreen(as);
		} else if (c == cmdSoundOn) {
				removeCommand(cmdSoundOn);
				midlet.soundEnabled = true;
				addCommand(cmdSoundOff);
		} else if (c == cmdSoundOff) {
				removeCommand(cmdSoundOff);
				midlet.soundEnabled = false;
				addCommand(cmdSoundOn);
		} else if (c == cmdScore) {
			ManagableScreen ss = new ScoreScreen();
			ss.initScreen(this.midlet);
			midlet.showScreen(ss);
			
		}
	}
}
