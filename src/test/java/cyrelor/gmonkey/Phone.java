package cyrelor.gmonkey;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs a MIDlet of the suite in MicroEmulator's headless runner, in this JVM, and works its screens
 * through the emulator as the phone's keys would.
 */
public final class Phone {
	private static MIDlet midlet;

	private Phone() {
	}

	/** Starts the MIDlet with the suite's manifest and an in-memory record store. */
	public static MIDlet start(final String midletClass) throws Exception {
		// The emulator runs on its own thread so start() can poll it below. As a daemon thread it
		// cannot keep the JVM alive after the tests.
		Thread runner = new Thread() {
			public void run() {
				Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
						"--propertiesjad", "src/main/jad/manifest.mf", midletClass});
			}
		};
		runner.setDaemon(true);
		runner.start();
		// The emulator gets twenty seconds to boot the MIDlet and show its first screen.
		long end = System.currentTimeMillis() + 20000;
		// The test needs both the MIDlet and a current screen before it can drive anything. midlet
		// is assigned on every pass.
		while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || current() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(midletClass + " did not show a screen");
			}
			Thread.sleep(50);
		}
		return midlet;
	}

	/** The started MIDlet's display; a MIDlet that a test creates afresh does not change it. */
	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		// This is null until the emulator has set up the display, which start() polls through.
		return display() == null ? null : display().getCurrent();
	}

	/** The current screen's command with this label, or null. */
	private static Command command(String label) {
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			// Labels are compared exactly, and the first match wins.
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		return null;
	}

	public static boolean offers(String label) {
		return command(label) != null;
	}

	/** Fires the current screen's command with this label, as its soft key or menu would. */
	public static void fire(String label) {
		Command c = command(label);
		if (c == null) {
			throw new AssertionError("no command " + label + " on " + current());
		}
		// The command goes to the display together with the current screen, as a soft key press
		// would.
		display().commandAction(c, current());
	}

	/** Fires the command and waits until a screen of that type is shown. */
	public static Displayable open(String label, Class screenType) throws Exception {
		fire(label);
		// The new screen may not be current yet when fire returns, so it is polled for.
		await(screenType.getName(), () -> screenType.isInstance(current()));
		return current();
	}

	/** Waits up to ten seconds for the condition. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Reads a field that the screen keeps to itself. */
	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		// The field is private to the screen. getDeclaredField finds only fields declared by the
		// runtime class itself, not inherited ones.
		f.setAccessible(true);
		return f.get(owner);
	}
}
