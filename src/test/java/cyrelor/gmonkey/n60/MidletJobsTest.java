/*
 * Starts the MIDlet once for the class and keeps its first screen as the menu; each test walks one
 * job from there by firing commands and reading screen and model fields. All tests share the one
 * running MIDlet and its in-memory record store, so the ranking and the sound setting carry over
 * between tests, and the tests read the state they start from rather than assume it.
 */
package cyrelor.gmonkey.n60;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import cyrelor.gmonkey.Phone;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job of the n60 MIDlet, started in MicroEmulator's headless runner and driven through
 * its screens' commands.
 */
public class MidletJobsTest {
	static MainMIDlet midlet;
	static MainScreen menu;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Phone.start returns only once a screen is shown, so current() here is the menu, later
		// compared by identity.
		midlet = (MainMIDlet) Phone.start(MainMIDlet.class.getName());
		menu = (MainScreen) Phone.current();
	}

	/** Each job ends back at the menu; one that does not is failed and taken back there. */
	@After
	public void backAtTheMenu() {
		Object left = Phone.current();
		// The menu is shown again before failing, so a test that strays does not leave the next
		// test on the wrong screen.
		if (left != menu) {
			midlet.showScreen(menu);
			fail("left on " + left);
		}
	}

	@Test
	public void startShowsTheMenuWithTheCover() {
		assertEquals("GMonkey", menu.getTitle());
		assertEquals(1, menu.size());
		assertEquals(176, ((ImageItem) menu.get(0)).getImage().getWidth());
	}

	@Test
	public void helpShowsThreeItems() throws Exception {
		HelpScreen help = (HelpScreen) Phone.open("Help", HelpScreen.class);
		assertEquals(3, help.size());
		assertEquals("Rules: ", help.get(2).getLabel());
		Phone.open("Main", MainScreen.class);
	}

	@Test
	public void aboutScrollsTheCredits() throws Exception {
		final AboutScreen about = (AboutScreen) Phone.open("About", AboutScreen.class);
		final int start = about.offset;
		Phone.await("scrolling", () -> about.offset <= start - 4);
		Phone.open("Main", MainScreen.class);
	}

	@Test
	public void highScoresListsTheRankingAndClears() throws Exception {
		// One above the current top score, so the new entry ranks first whatever earlier tests
		// stored.
		int best = midlet.rankingScores[midlet.rankingOrders[0]] + 1;
		midlet.recordScore(best, "Ace", 1L);
		assertEquals(1, RecordStore.listRecordStores().length);
		ScoreScreen scores = (ScoreScreen) Phone.open("High Scores", ScoreScreen.class);
		Object[] script = (Object[]) Phone.field(scores, "script");
		// Six entries per row for ten rows: in row r, index r * 6 + 1 is the rank label, r * 6 + 3
		// the score and r * 6 + 5 the name, so row 0 reads "[1]", best and "Ace", and r * 6 - 3 is
		// the score of the row above.
		assertEquals(10 * 6, script.length);
		assertEquals("[1]", script[1]);
		assertEquals(String.valueOf(best), script[3]);
		assertEquals("Ace", script[5]);
		for (int row = 1; row < 10; row++) {
			assertEquals("[" + (row + 1) + "]", script[row * 6 + 1]);
			assertTrue(Integer.parseInt((String) script[row * 6 + 3]) <= Integer.parseInt((String) script[row * 6 - 3]));
		}

		// Clearing brings back the defaults 100 down to 10 and leaves no record store, so
		// listRecordStores returns null.
		Phone.fire("Clear scores");
		assertEquals("100", ((Object[]) Phone.field(scores, "script"))[3]);
		for (int rank = 0; rank < 10; rank++) {
			assertEquals(100 - 10 * rank, midlet.rankingScores[midlet.rankingOrders[rank]]);
		}
		assertNull(RecordStore.listRecordStores());
		Phone.open("Main", MainScreen.class);
	}

	/** Opens the game and waits for its resources, which bring the Start command. */
	static GameScreen openGame() throws Exception {
		final GameScreen game = (GameScreen) Phone.open("Game", GameScreen.class);
		Phone.await("loading", () -> !game.loadingData);
		assertTrue(Phone.offers("Start"));
		return game;
	}

	@Test
	public void playStartsPausesAndResumesARound() throws Exception {
		GameScreen game = openGame();
		Phone.fire("Start");
		final GameModel model = (GameModel) Phone.field(game, "model");
		Phone.await("ticks", () -> model.tick > 3);

		Phone.fire("Pause");
		assertTrue(Phone.offers("Resume"));
		// The first sleep lets a tick already under way finish before the count is taken; the
		// second shows that no tick runs while paused.
		Thread.sleep(300);
		int paused = model.tick;
		Thread.sleep(400);
		assertEquals(paused, model.tick);

		Phone.fire("Resume");
		Phone.await("ticks again", () -> model.tick > paused + 2);
		Phone.open("Main", MainScreen.class);
	}

	@Test
	public void aNewRecordAsksForTheNameAndIsKept() throws Exception {
		final GameScreen game = openGame();
		Phone.fire("Start");
		final GameModel model = (GameModel) Phone.field(game, "model");
		// A thrown item becomes a bomb far left of the monkey, which stands at the left edge: the
		// wall stops the bomb at x 0 against the monkey's corner on its next move, whatever its speed.
		Phone.await("a thrown item", () -> {
			synchronized (game) {
				for (int i = 0; i < GameModel.FG_ITEM_N; i++) {
					// Only an item typed at or below ITEM_BANANA is one the boss threw; energy 1
					// makes the bomb's hit end the round, and score 1000 is above every default
					// entry.
					if (model.fgItemActive[i] && model.fgItemType[i] <= GameModel.ITEM_BANANA) {
						model.monkeyScore = 1000;
						model.fpMonkeyEnergy = 1;
						model.pfpMonkey.x = 7 << FpUtils.FP_SHIFT;
						model.fgItemType[i] = GameModel.ITEM_BOMB;
						model.pfpFgItem[i].x = -100 << FpUtils.FP_SHIFT;
						model.pfpFgItem[i].y = 111 << FpUtils.FP_SHIFT;
						return true;
					}
				}
				return false;
			}
		});
		Phone.await("the name form", () -> Phone.current() instanceof ScoreInputScreen);
		ScoreInputScreen form = (ScoreInputScreen) Phone.current();
		// Item 0 shows the 1-based rank the score takes, item 1 the score itself.
		assertEquals("1", ((StringItem) form.get(0)).getText());
		assertEquals(String.valueOf(model.monkeyScore), ((StringItem) form.get(1)).getText());
		((TextField) form.get(2)).setString("Kong");
		Phone.open("Confirm", GameScreen.class);

		// A new MainMIDlet loads the ranking from the record store, so finding the score there
		// shows it was written out, not only kept in memory.
		MainMIDlet afresh = new MainMIDlet();
		assertEquals(model.monkeyScore, afresh.rankingScores[afresh.rankingOrders[0]]);
		assertEquals("Kong", afresh.rankingPlayers[afresh.rankingOrders[0]]);
		Phone.open("Main", MainScreen.class);
	}

	@Test
	public void soundCommandsFlipSoundAndSwap() throws Exception {
		boolean on = midlet.soundEnabled;
		Phone.fire(on ? "Sound off" : "Sound on");
		assertEquals(!on, midlet.soundEnabled);
		assertTrue(Phone.offers(on ? "Sound on" : "Sound off"));
		assertFalse(Phone.offers(on ? "Sound off" : "Sound on"));

		openGame();
		// The game screen carries the same sound command, and back at the menu its label must
		// match the setting just chosen.
		Phone.fire(on ? "Sound on" : "Sound off");
		assertEquals(on, midlet.soundEnabled);
		assertTrue(Phone.offers(on ? "Sound off" : "Sound on"));
		Phone.open("Main", MainScreen.class);
		assertTrue(Phone.offers(on ? "Sound off" : "Sound on"));
	}
}
