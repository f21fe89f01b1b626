package cyrelor.gmonkey.n60;

/**
 * Classes that implement this interface are those who can be treat as a
 * common screen.
 *
 */
public interface ManagableScreen {
	/**
	 * Called once, before the screen is first shown.
	 */
	public void initScreen(MainMIDlet midlet);
	public void disposeScreen();
	/**
	 * Called each time the screen becomes current, including after a pause.
	 */
	public void startScreen();
	public void pauseScreen();
}
