package cyrelor.gmonkey.nokia60;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of a round. The model throws its items at random, so each tick here takes away what
 * the boss has just thrown, and the tests put their own items on the monkey instead.
 */
public class GameModelTest {
	private static final int S = FpUtils.FP_SHIFT;
	/**
	 * The monkey's y when it stands on the ground, one fixed-point unit below 120.
	 */
	private static final int REST_Y = (120 << S) - 1;

	private final GameModel model = new GameModel();
	/**
	 * The slot that takeTheFirstThrow claims; it is -1 until then.
	 */
	private int slot = -1;

	/**
	 * Takes the boss's first throw and turns it into a bomb far left of the monkey, which stands at
	 * the left edge: the wall stops the bomb on the monkey's corner whatever its speed. The hit
	 * leaves that slot holding still, so the tests put their items there. Energy is topped up again.
	 */
	@Before
	public void takeTheFirstThrow() {
		model.reset();
		// The monkey is put at the left edge, the same x that aMoveStopsAtTheWorldsEdges ends on.
		model.pfpMonkey.x = 7 << S;
		// The loop ticks until the boss throws. A thousand ticks without a throw fails the setup.
		// If several slots are active, the highest index is taken.
		for (int t = 0; slot < 0; t++) {
			assertTrue("the boss throws", t < 1000);
			model.tick();
			for (int i = 0; i < GameModel.FG_ITEM_N; i++) {
				if (model.fgItemActive[i]) {
					slot = i;
				}
			}
		}
		model.fgItemType[slot] = GameModel.ITEM_BOMB;
		model.pfpFgItem[slot].x = -100 << S;
		model.pfpFgItem[slot].y = 111 << S;
		// The hit must register here, or no test below has its still slot.
		assertTrue((tick() & GameModel.STATE_BIT_BOOM) != 0);
		model.fpMonkeyEnergy = GameModel.FP_MONKEY_ENERGY_MAX;
	}

	/** One tick, after which whatever the boss threw in it is taken away. */
	private int tick() {
		int state = model.tick();
		for (int i = 0; i < GameModel.FG_ITEM_N; i++) {
			// Every slot still typed at most ITEM_BANANA after the tick is dropped, whichever slot
			// holds it.
			if (model.fgItemType[i] <= GameModel.ITEM_BANANA) {
				model.fgItemActive[i] = false;
			}
		}
		return state;
	}

	/** Puts an item on the top left corner of the monkey's mask and ticks. */
	private int tickWith(int type) {
		model.fgItemActive[slot] = true;
		model.fgItemType[slot] = type;
		// The offsets of 7 and 16 put the item exactly on the mask's corner, so a hit also proves
		// that the corner counts.
		model.pfpFgItem[slot].x = model.pfpMonkey.x - (7 << S);
		model.pfpFgItem[slot].y = model.pfpMonkey.y - (16 << S);
		return tick();
	}

	@Test
	public void bananasScoreAndRaiseTheComboTierEveryFive() {
		// Energy starts low so that each gain is measured without running into the maximum.
		model.fpMonkeyEnergy = 10 << S;
		for (int n = 1; n <= 25; n++) {
			int score = model.monkeyScore;
			int energy = model.fpMonkeyEnergy;
			assertTrue((tickWith(GameModel.ITEM_BANANA) & GameModel.STATE_BIT_FOOD) != 0);
			// Bananas 1 to 5 are tier 0, bananas 6 to 10 tier 1, and so on. For example, banana 12
			// is tier 2: it scores 3 and gives 16 << 2 = 64.
			int tier = (n - 1) / 5;
			assertEquals(n, model.foodComboCount);
			assertEquals(GameModel.ITEM_X1 + tier, model.fgItemType[slot]);
			assertEquals(tier + 1, model.monkeyScore - score);
			// The banana that starts a combo gives no energy.
			assertEquals(n == 1 ? 0 : 16 << tier, model.fpMonkeyEnergy - energy);
		}
	}

	@Test
	public void theComboLapsesThirtyTicksAfterTheLastBanana() {
		tickWith(GameModel.ITEM_BANANA);
		tickWith(GameModel.ITEM_BANANA);
		// Thirty quiet ticks keep the combo alive, and the thirty-first ends it.
		for (int t = 0; t < 30; t++) {
			tick();
		}
		assertEquals(2, model.foodComboCount);
		tick();
		assertEquals(0, model.foodComboCount);
	}

	@Test
	public void aBombCostsTwentyAndEndsTheCombo() {
		tickWith(GameModel.ITEM_BANANA);
		tickWith(GameModel.ITEM_BANANA);
		int energy = model.fpMonkeyEnergy;
		assertTrue((tickWith(GameModel.ITEM_BOMB) & GameModel.STATE_BIT_BOOM) != 0);
		assertEquals(GameModel.ITEM_BOOM, model.fgItemType[slot]);
		assertEquals(energy - (20 << S), model.fpMonkeyEnergy);
		assertEquals(0, model.foodComboCount);
		// After the bomb, a banana starts a new combo at one.
		tickWith(GameModel.ITEM_BANANA);
		assertEquals(1, model.foodComboCount);
	}

	@Test
	public void aBombThroughTheMiddleOfTheMonkeyHitsIt() {
		model.fgItemActive[slot] = true;
		model.fgItemType[slot] = GameModel.ITEM_BOMB;
		model.pfpFgItem[slot].x = model.pfpMonkey.x;
		// Nine units above the monkey's y puts the bomb inside the mask, away from its corners.
		model.pfpFgItem[slot].y = model.pfpMonkey.y - (9 << S);
		assertTrue((tick() & GameModel.STATE_BIT_BOOM) != 0);
	}

	@Test
	public void theFifthBombEndsTheGameWhichStops32TicksLater() {
		for (int hit = 1; hit < 5; hit++) {
			// Hits one to four leave the game running.
			assertNotEquals(GameModel.STATE_GAME_OVER, tickWith(GameModel.ITEM_BOMB));
		}
		assertEquals(GameModel.STATE_GAME_OVER, tickWith(GameModel.ITEM_BOMB));
		assertEquals(0, model.fpMonkeyEnergy);

		int x = model.pfpMonkey.x;
		// A key pressed after game over must not move the monkey, which is checked against x
		// below.
		model.actionKeyPressed(GameModel.ACTION_RIGHT);
		// Ticks 1 to 31 after game over still run, the 32nd stops the game, and the game stays
		// stopped.
		for (int t = 1; t < 32; t++) {
			assertNotEquals(GameModel.STATE_GAME_STOPPED, tick());
		}
		assertEquals(GameModel.STATE_GAME_STOPPED, tick());
		assertEquals(GameModel.STATE_GAME_STOPPED, tick());
		assertEquals(x, model.pfpMonkey.x);
	}

	@Test
	public void aJumpLandsBackOnTheGround() {
		model.actionKeyPressed(GameModel.ACTION_JUMP);
		// The key is released before any tick, yet the jump still leaves the ground on the next
		// one.
		model.actionKeyReleased(GameModel.ACTION_JUMP);
		tick();
		assertTrue(model.pfpMonkey.y < REST_Y);
		// Twenty ticks are enough for the jump to land, at rest y with frame 0.
		for (int t = 0; t < 20; t++) {
			tick();
		}
		assertEquals(REST_Y, model.pfpMonkey.y);
		assertEquals(0, model.monkeyFrameIndex);
	}

	@Test
	public void aMoveStopsAtTheWorldsEdges() {
		model.actionKeyPressed(GameModel.ACTION_RIGHT);
		// Forty ticks are enough to cross the world. x is held at one unit below 169 on the right
		// and at 7 on the left.
		for (int t = 0; t < 40; t++) {
			tick();
		}
		assertEquals((169 << S) - 1, model.pfpMonkey.x);
		model.actionKeyPressed(GameModel.ACTION_LEFT);
		for (int t = 0; t < 40; t++) {
			tick();
		}
		assertEquals(7 << S, model.pfpMonkey.x);
	}
}
