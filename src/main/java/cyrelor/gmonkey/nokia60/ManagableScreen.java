package cyrelor.gmonkey.nokia60;

/**
 * Represents a screen managed by the application.
 */
public interface ManagableScreen {
	/**
	 * Called once with the owning MIDlet before the screen is shown; startScreen and pauseScreen
	 * follow each show and hide.
	 */
	public void initScreen(MainMIDlet midlet);	
	public void disposeScreen();
	public void startScreen();
	public void pauseScreen();
}
