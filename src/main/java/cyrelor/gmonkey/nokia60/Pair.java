package cyrelor.gmonkey.nokia60;

/** Two ints, used by the model and the screen for fixed point positions, speeds and accelerations */
public class Pair {
	/**
	 * Both fields start at zero with the no-argument constructor.
	 */
	public int x;
	public int y;

	public Pair() {
	}

	public Pair(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
