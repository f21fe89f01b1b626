/*
 * Runs one monkey game session in fixed-point numbers. The monkey is moved by key actions, a boss
 * sways near the top and throws bombs and bananas from its animated hands, and clouds drift
 * behind. reset() must run before anything else, because it allocates the cloud and item Pair
 * slots on first use and sets every counter. After that a caller passes key events to
 * actionKeyPressed/actionKeyReleased, calls tick() once per logical frame, and reads the public
 * positions, frame index, score and energy for drawing. tick() runs the difficulty steps, clouds,
 * items, boss, hands and monkey in a fixed order, with checkCollision() before and after the
 * monkey moves. It returns STATE_* event bits, a game-over code, or the stopped code, which it
 * keeps returning until reset().
 */
package cyrelor.gmonkey.nokia60;

/** 应用程序中的游戏模型类 */
public class GameModel
{
	/**
	 * Cloud type values; reset() assigns i % 2, so the five slots alternate 0,1,0,1,0, and the
	 * type indexes FP_CLOUD_W.
	 */
	public static final int CLOUD_1 = 0;
	public static final int CLOUD_2 = 1;
	/** 后景云朵的数量 */
	public static final int BG_CLOUD_N = 5;
	/**
	 * Codes kept in fgItemType. checkCollision() only reacts to ITEM_BOMB and ITEM_BANANA, so an
	 * item already turned into a BOOM or score sign cannot be hit a second time.
	 */
	public static final int ITEM_BOMB = 0;
	public static final int ITEM_BANANA = 1;
	public static final int ITEM_BOOM = 2;
	/**
	 * A caught banana is replaced by one of these signs to show the multiplier it scored.
	 */
	public static final int ITEM_X1 = 3;
	public static final int ITEM_X2 = 4;
	public static final int ITEM_X3 = 5;
	public static final int ITEM_X4 = 6;
	public static final int ITEM_X5 = 7;
	public static final int ITEM_GAME_OVER = 8;
	/**
	 * Combo tiers span five bananas each: counts 1-5 score X1, 6-10 X2, 11-15 X3, 16-20 X4, above
	 * 20 X5.
	 */
	public static final int FOOD_COMBO_COUNT_INTERVAL = 5;
	/**
	 * Full energy is 100 whole units minus one raw step. Five 20-unit bomb hits from full leave -1
	 * raw and kill the monkey; four hits leave it just under 20 units.
	 */
	public static final int FP_MONKEY_ENERGY_MAX = (100 << FpUtils.FP_SHIFT) - 1;
	private static final int FOOD_COMBO_DELAY_DEFAULT = 30;
	/**
	 * Every FP_ value is a whole-unit value shifted left by FP_SHIFT, so sums and comparisons work
	 * directly in fixed point.
	 */
	private static final int FP_WORLD_W = 176 << FpUtils.FP_SHIFT;
	/** 地面高度(仅为地面部分) */
	private static final int FP_GROUND_Y = 120 << FpUtils.FP_SHIFT;
	private static final int FP_GRAVITY = 3 << FpUtils.FP_SHIFT;
	private static final int FP_JUMP_VY = -12 << FpUtils.FP_SHIFT;
	/** 游戏物件下降时所能达到的最大Y轴速度 */
	private static final int FP_ITEM_TERMINAL_VELOCITY_Y = 12 << FpUtils.FP_SHIFT;
	private static final int FP_MOVE_INCREMENT = 6 << FpUtils.FP_SHIFT;
	/**
	 * The monkey's hit box, relative to its position, spans x-7..x+7 and y-16..y-2, so it sits
	 * above the feet point stored in pfpMonkey.
	 */
	private static final int FP_MONKEY_MASK_HOT_X = -7 << FpUtils.FP_SHIFT;
	private static final int FP_MONKEY_MASK_HOT_Y = -16 << FpUtils.FP_SHIFT;
	private static final int FP_MONKEY_MASK_HOT_W = 14 << FpUtils.FP_SHIFT;
	private static final int FP_MONKEY_MASK_HOT_H = 14 << FpUtils.FP_SHIFT;
	private static final int FP_BOMB_MASK_HOT_R = 7 << FpUtils.FP_SHIFT;
	/**
	 * The banana box starts at the item position and is 15 by 10 units; bombs use a 7-unit circle
	 * around the position instead.
	 */
	private static final int FP_BANANA_MASK_HOT_X = 0 << FpUtils.FP_SHIFT;
	private static final int FP_BANANA_MASK_HOT_Y = 0 << FpUtils.FP_SHIFT;
	private static final int FP_BANANA_MASK_HOT_W = 15 << FpUtils.FP_SHIFT;
	private static final int FP_BANANA_MASK_HOT_H = 10 << FpUtils.FP_SHIFT;
	/**
	 * Each hand position is the boss position plus this offset plus the current entry of its
	 * motion table.
	 */
	private static final int FP_BOSS_HAND_LEFT_XOFF = (-8) << FpUtils.FP_SHIFT;
	private static final int FP_BOSS_HAND_LEFT_YOFF = (0) << FpUtils.FP_SHIFT;
	private static final int FP_BOSS_HAND_RIGHT_XOFF = (8) << FpUtils.FP_SHIFT;
	private static final int FP_BOSS_HAND_RIGHT_YOFF = (3) << FpUtils.FP_SHIFT;
	public static final int ACTION_JUMP = 0;
	public static final int ACTION_LEFT = 1;
	public static final int ACTION_RIGHT = 2;
	/** 游戏的前景物件(道具)的数量 */
	public static final int FG_ITEM_N = 10;
	/**
	 * These bits are OR-ed into tick()'s result and lie above the low codes 1 and 2, so a caller
	 * can test them apart. A later STATE_GAME_OVER assignment replaces them.
	 */
	public static final int STATE_BIT_LEVEL_UP = 256;
	public static final int STATE_BIT_BOOM = 512;
	public static final int STATE_BIT_FOOD = 1024;
	public static final int STATE_BIT_HEART = 2048;
	/** 前一游戏局面状态: 游戏结束 */
	public static final int STATE_GAME_OVER = 1;
	/** 前一游戏局面状态: 游戏停止 */
	public static final int STATE_GAME_STOPPED = 2;
	/** 猴子位置 */
	public Pair pfpMonkey = new Pair();
	/**
	 * Holds a value read from IDX_SPRITE_MONKEY.
	 */
	public int monkeyFrameIndex;
	/** Boss位置 */
	public Pair pfpBoss = new Pair();
	/** Boss左手位置 */
	public Pair pfpBossHandLeft = new Pair();
	/** Boss右手位置 */
	public Pair pfpBossHandRight = new Pair();
	/** Boss的动画动作偏移值 */
	public Pair pfpBossHandLeftOffset = new Pair();
	/** Boss的动画动作偏移值 */
	public Pair pfpBossHandRightOffset = new Pair();
	/** 背景中的云朵 */
	public boolean[] bgCloudActive = new boolean[BG_CLOUD_N];
	public int[] bgCloudType = new int[BG_CLOUD_N];
	public Pair[] pfpBgCloud = new Pair[BG_CLOUD_N];
	/** 跟动作有关的前景物件(道具) */
	public boolean[] fgItemActive = new boolean[FG_ITEM_N];
	public int[] fgItemType = new int[FG_ITEM_N];
	public Pair[] pfpFgItem = new Pair[FG_ITEM_N];
	/**
	 * Energy stays between 0 and FP_MONKEY_ENERGY_MAX, because checkCollision() clamps both ends.
	 */
	public int monkeyScore;
	public int fpMonkeyEnergy;
	/**
	 * Counts bananas caught within the combo window; tick() zeroes it once foodComboDelay goes
	 * negative.
	 */
	public int foodComboCount;
	/** 猴子速度 */
	private Pair pfpMonkeyV = new Pair();
	/** 猴子加速度 */
	private Pair pfpMonkeyA = new Pair();
	/** 敌人速度 */
	private Pair pfpBossV = new Pair();
	/** 敌人加速度 */
	private Pair pfpBossA = new Pair();
	/** Boss左手动画动作表 */
	private Pair[] pfpBossHandLeftMotionLoop = { new Pair(0 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
			new Pair((-1) << FpUtils.FP_SHIFT, (-1) << FpUtils.FP_SHIFT), new Pair((-2) << FpUtils.FP_SHIFT, (-1) << FpUtils.FP_SHIFT),
			new Pair((-3) << FpUtils.FP_SHIFT, (-2) << FpUtils.FP_SHIFT), new Pair((-4) << FpUtils.FP_SHIFT, (-1) << FpUtils.FP_SHIFT),
			new Pair((-3) << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT), new Pair((-2) << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT),
			new Pair((-2) << FpUtils.FP_SHIFT, 2 << FpUtils.FP_SHIFT), new Pair((-1) << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT) };
	/** Boss右手动画动作表 */
	private Pair[] pfpBossHandRightMotionLoop = { new Pair(1 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
			new Pair(2 << FpUtils.FP_SHIFT, (-1) << FpUtils.FP_SHIFT), new Pair(3 << FpUtils.FP_SHIFT, (-2) << FpUtils.FP_SHIFT),
			new Pair(3 << FpUtils.FP_SHIFT, (-3) << FpUtils.FP_SHIFT), new Pair(4 << FpUtils.FP_SHIFT, (-2) << FpUtils.FP_SHIFT),
			new Pair(3 << FpUtils.FP_SHIFT, (-1) << FpUtils.FP_SHIFT), new Pair(2 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
			new Pair(1 << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT), new Pair(0 << FpUtils.FP_SHIFT, 2 << FpUtils.FP_SHIFT),
			new Pair(0 << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT) };
	/** 各云朵的速度 */
	private Pair[] pfpBgCloudV = new Pair[BG_CLOUD_N];
	/** 各道具的速度 */
	private Pair[] pfpFgItemV = new Pair[FG_ITEM_N];
	/** 各道具的加速度 */
	private Pair[] pfpFgItemA = new Pair[FG_ITEM_N];
	/**
	 * -1 means no removal timer, a positive value counts down one per tick, and 0 removes the item
	 * on the next tick.
	 */
	private int[] fgItemDelay = new int[FG_ITEM_N];
	/**
	 * Floor bounces left; when it reaches 0 it is moved to -1 so the item drops out of view.
	 */
	private int[] fgItemRebound = new int[FG_ITEM_N];
	/**
	 * 猴子的动作分镜编号
	 */
	private static final int IDX_MONKEY_ON_GROUND_1 = 0;
	private static final int IDX_MONKEY_ON_GROUND_2 = 1;
	private static final int IDX_MONKEY_ON_GROUND_3 = 2;
	private static final int IDX_MONKEY_ON_GROUND_4 = 3;
	private static final int IDX_MONKEY_JUMPING_1 = 4;
	private static final int IDX_MONKEY_JUMPING_2 = 5;
	private static final int IDX_MONKEY_JUMPING_3 = 6;
	/**
	 * Maps a position to a frame. tick % 4 walks 0,1,2,1, and the jump lookups at positions 6 and
	 * 5 give frames 5 and 4.
	 */
	private static final int[] IDX_SPRITE_MONKEY = { IDX_MONKEY_ON_GROUND_1, IDX_MONKEY_ON_GROUND_2, IDX_MONKEY_ON_GROUND_3,
			IDX_MONKEY_ON_GROUND_2, IDX_MONKEY_ON_GROUND_4, IDX_MONKEY_JUMPING_1, IDX_MONKEY_JUMPING_2 };
	/**
	 * Cloud widths in fixed point, so a cloud is dropped only after its whole width has passed the
	 * right edge.
	 */
	private static final int[] FP_CLOUD_W = { GameResource.IMG_CLOUD_W[0] << FpUtils.FP_SHIFT,
			GameResource.IMG_CLOUD_W[1] << FpUtils.FP_SHIFT };
	/**
	 * Ticks left in the combo window; -1 means the window is closed.
	 */
	private int foodComboDelay;
	/** 猴子是否仍存活 */
	private boolean monkeyAlive;
	/**
	 * (关闭标志)延时几个逻辑帧才停止游戏逻辑
	 * 
	 * <pre>
	 * 游戏失败后, GAME OVER特效需要继续一小段时间才开始停止逻辑
	 * </pre>
	 */
	private int gameOverDelay;
	/** 游戏是否已开始停止 */
	private boolean gameStopped;
	/**
	 * ratioNewItem is the percent chance per tick for each empty slot to spawn an item;
	 * ratioNewBomb is the percent of spawned items that are bombs.
	 */
	private int ratioNewItem;
	private int ratioNewBomb;
	/**
	 * The number of live items is capped by fgItemActiveMax; the difficulty steps raise the cap
	 * from 3 to 6.
	 */
	private int fgItemActiveCount;
	private int fgItemActiveMax;
	private boolean actionEnabled;
	private boolean actionJumping;
	/** 是否消费(移动中)活动 */
	private boolean consumeActionMoving;
	/**
	 * 游戏当前进行的逻辑帧数
	 */
	int tick;
	/**
	 * Built during tick(); checkCollision() ORs bits into it, so tick() clears it first.
	 */
	int state;

	public void reset() {
		tick = 0;
		monkeyScore = 0;
		fpMonkeyEnergy = FP_MONKEY_ENERGY_MAX;
		// Slots are allocated only on the first call, and later resets reuse them. tick() needs
		// them, so reset() must run before tick().
		if (pfpBgCloud[0] == null) {
			for (int i = 0; i < BG_CLOUD_N; i++) {
				pfpBgCloud[i] = new Pair();
				pfpBgCloudV[i] = new Pair();
			}
		}
		for (int i = 0; i < BG_CLOUD_N; i++) {
			// 以3/4的概率显示云朵,否则不显示
			bgCloudActive[i] = FpUtils.getRandomInt(4) < 3;
			// 两种云朵交替使用
			bgCloudType[i] = i % 2;
			createBgCloud(i);
		}
		if (pfpFgItem[0] == null) {
			for (int i = 0; i < FG_ITEM_N; i++) {
				pfpFgItem[i] = new Pair();
				pfpFgItemV[i] = new Pair();
				pfpFgItemA[i] = new Pair();
			}
		}
		for (int i = 0; i < FG_ITEM_N; i++) {
			fgItemActive[i] = false;
		}
		// The value FP_GROUND_Y - 1 marks standing: the landing code restores it, and walking
		// frames only play at exactly this y.
		pfpMonkey.x = 20 << FpUtils.FP_SHIFT;
		pfpMonkey.y = FP_GROUND_Y - 1/* 站在地面上 */;
		pfpBoss.x = FP_WORLD_W >> 1;
		pfpBoss.y = 20 << FpUtils.FP_SHIFT;
		pfpBossHandLeft.x = pfpBoss.x + FP_BOSS_HAND_LEFT_XOFF + pfpBossHandLeftMotionLoop[0].x;
		pfpBossHandLeft.y = pfpBoss.y + FP_BOSS_HAND_LEFT_YOFF + pfpBossHandLeftMotionLoop[0].y;
		pfpBossHandRight.x = pfpBoss.x + FP_BOSS_HAND_RIGHT_XOFF + pfpBossHandRightMotionLoop[0].x;
		pfpBossHandRight.y = pfpBoss.y + FP_BOSS_HAND_RIGHT_YOFF + pfpBossHandRightMotionLoop[0].y;
		monkeyFrameIndex = 0;
		pfpMonkeyV.y = 0;
		pfpMonkeyA.y = 0;
		pfpMonkeyV.x = 0;
		// The boss starts moving right at 2 units per tick with a downward pull of a quarter unit
		// per tick.
		pfpBossV.x = 2 << FpUtils.FP_SHIFT;
		pfpBossA.x = 0;
		pfpBossA.y = 1 << (FpUtils.FP_SHIFT - 2);
		actionJumping = false;
		// Starting as consumed means no horizontal motion carries over from a previous game.
		consumeActionMoving = true;
		foodComboCount = 0;
		foodComboDelay = 0;
		monkeyAlive = true;
		// -1 means no game-over countdown is running.
		gameOverDelay = -1;
		gameStopped = false;
		ratioNewItem = 5;
		ratioNewBomb = 10;
		fgItemActiveCount = 0;
		fgItemActiveMax = 3;
		actionEnabled = true;
	}

	/**
	 * 创建天空背景中的云朵
	 * 
	 * @param index 云朵在数组中的下标
	 */
	private void createBgCloud(int index) {
		// Taking getRandomInt(n) as 0..n-1, as the 3/4 chance above does, a cloud starts 20 to 24
		// units down, moves right at 0.5 to 2.5 units per tick, and drifts up or down under half a
		// unit.
		pfpBgCloud[index].y = FpUtils.getRandomInt(4 << FpUtils.FP_SHIFT) + (20 << FpUtils.FP_SHIFT);
		pfpBgCloud[index].x = FpUtils.getRandomInt(FP_WORLD_W);
		pfpBgCloudV[index].x = FpUtils.getRandomInt(2 << FpUtils.FP_SHIFT) + (1 << (FpUtils.FP_SHIFT - 1));
		pfpBgCloudV[index].y = FpUtils.getRandomInt(1 << FpUtils.FP_SHIFT) - (1 << (FpUtils.FP_SHIFT - 1));
	}

	/**
	 * 创建道具
	 * 
	 * @param index 道具在数组中的下标
	 */
	private void createFgItem(int index) {
		// Paired with the decrements in tick() when an item expires or falls out of view.
		fgItemActiveCount++;
		fgItemActive[index] = true;
		if (FpUtils.getRandomInt(100) < ratioNewBomb) {
			fgItemType[index] = ITEM_BOMB;
		} else {
			fgItemType[index] = ITEM_BANANA;
		}
		if (FpUtils.getRandomInt(100) < 50) {
			// 从左手扔出
			pfpFgItem[index].x = pfpBossHandLeft.x;
			pfpFgItem[index].y = pfpBossHandLeft.y;
			// Negated, so a left-hand throw moves between 7.5 units left and 0.5 right; the
			// right-hand throw mirrors this.
			pfpFgItemV[index].x = -(FpUtils.getRandomInt(8 << FpUtils.FP_SHIFT) - (1 << (FpUtils.FP_SHIFT - 1)));
		} else {
			pfpFgItem[index].x = pfpBossHandRight.x;
			pfpFgItem[index].y = pfpBossHandRight.y;
			pfpFgItemV[index].x = FpUtils.getRandomInt(8 << FpUtils.FP_SHIFT) - (1 << (FpUtils.FP_SHIFT - 1));
		}
		// Each throw starts upward at 4 to 12 units per tick before gravity pulls it down.
		pfpFgItemV[index].y = -(FpUtils.getRandomInt(8 << FpUtils.FP_SHIFT) + (4 << FpUtils.FP_SHIFT));
		pfpFgItemA[index].x = 0;
		pfpFgItemA[index].y = FP_GRAVITY;
		fgItemDelay[index] = -1;
		// Gives 2 to 5 floor bounces.
		fgItemRebound[index] = FpUtils.getRandomInt(4) + 2;
	}

	public void actionKeyPressed(int action) {
		if (!actionEnabled) {
			return;
		}
		switch (action) {
		case GameModel.ACTION_JUMP:
			actionJumping = true;
			break;
		case GameModel.ACTION_LEFT:
			pfpMonkeyV.x = -FP_MOVE_INCREMENT;
			// Clearing the consume flag keeps the speed applied every tick while the key is held.
			consumeActionMoving = false;
			break;
		case GameModel.ACTION_RIGHT:
			pfpMonkeyV.x = FP_MOVE_INCREMENT;
			consumeActionMoving = false;
			break;
		}
	}

	/**
	 * Releasing sets the consume flag, so the next tick moves once more and then zeroes the speed.
	 * A press and release between two ticks still moves the monkey one 6-unit step.
	 */
	public void actionKeyReleased(int action) {
		if (!actionEnabled) {
			return;
		}
		switch (action) {
		case GameModel.ACTION_JUMP:
			// Releasing jump does nothing; a started jump always runs until landing.
			break;
		case GameModel.ACTION_LEFT:
		case GameModel.ACTION_RIGHT:
			consumeActionMoving = true;
			break;
		}
	}

	/**
	 * 递进游戏模型的逻辑帧
	 * 
	 * @return 游戏模型前一阶段的局面状态(结构)
	 */
	public int tick() {
		if (gameStopped) {
			return STATE_GAME_STOPPED;
		}
		// tick is raised before the difficulty switch, so the first call sees 1.
		state = 0;
		tick++;
		// 按逻辑帧数逐级提高游戏难度
		switch (tick) {
		case (3600 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 10;
			fgItemActiveMax = 3;
			state |= STATE_BIT_LEVEL_UP;
			break;
		case (7200 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 12;
			fgItemActiveMax = 4;
			state |= STATE_BIT_LEVEL_UP;
			break;
		case (14400 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 15;
			fgItemActiveMax = 4;
			state |= STATE_BIT_LEVEL_UP;
			break;
		case (28800 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 20;
			fgItemActiveMax = 5;
			state |= STATE_BIT_LEVEL_UP;
			break;
		case (43200 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 25;
			fgItemActiveMax = 5;
			state |= STATE_BIT_LEVEL_UP;
			break;
		case (57600 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 25;
			fgItemActiveMax = 6;
			state |= STATE_BIT_LEVEL_UP;
			break;
		case (72000 / 24):
			ratioNewItem = 5;
			ratioNewBomb = 30;
			fgItemActiveMax = 6;
			state |= STATE_BIT_LEVEL_UP;
			break;
		}
		// After a catch sets 30, each tick counts down. A banana eaten up to 30 ticks later still
		// finds 0 or more; on the 31st tick the value reaches -1 and the count is cleared.
		if (foodComboDelay >= 0) {
			foodComboDelay--;
		}
		if (foodComboDelay < 0) {
			foodComboCount = 0;
		}
		for (int i = 0; i < BG_CLOUD_N; i++) {
			if (bgCloudActive[i]) {
				pfpBgCloud[i].x += pfpBgCloudV[i].x;
				pfpBgCloud[i].y += pfpBgCloudV[i].y;
				// Leaving past the right edge frees the slot for a later respawn.
				if (pfpBgCloud[i].x > FP_WORLD_W + FP_CLOUD_W[bgCloudType[i]]) {
					bgCloudActive[i] = false;
				}
				// 若天上的云朵越出上下边界则反弹
				if (pfpBgCloud[i].y < 0) {
					pfpBgCloud[i].y = 0;
					pfpBgCloudV[i].y = -pfpBgCloudV[i].y;
				} else if (pfpBgCloud[i].y > 60 << FpUtils.FP_SHIFT) {
					pfpBgCloud[i].y = 60 << FpUtils.FP_SHIFT;
					pfpBgCloudV[i].y = -pfpBgCloudV[i].y;
				}
			} else
			// 以1/8的概率从左边重新放出云朵
			if (FpUtils.getRandomInt(8) == 0) {
				bgCloudActive[i] = true;
				createBgCloud(i);
				pfpBgCloud[i].x = -20 << FpUtils.FP_SHIFT;
			}
		}
		for (int i = 0; i < FG_ITEM_N; i++) {
			if (fgItemActive[i]) {
				// An item removed by its timer still moves for the rest of this tick, so its final
				// position is drawn one step further on.
				if (fgItemDelay[i] > 0) {
					fgItemDelay[i]--;
				} else if (fgItemDelay[i] == 0) {
					fgItemActive[i] = false;
					fgItemActiveCount--;
				}
				pfpFgItem[i].x += pfpFgItemV[i].x;
				// The left wall also flips the x acceleration, which createFgItem() sets to 0.
				if (pfpFgItem[i].x < 0) {
					pfpFgItem[i].x = 0;
					pfpFgItemV[i].x = -pfpFgItemV[i].x;
					pfpFgItemA[i].x = -pfpFgItemA[i].x;
				} else
				// 道具碰到右边界则反弹
				if (pfpFgItem[i].x + (10 << FpUtils.FP_SHIFT) >= FP_WORLD_W) {
					// Keeps the 10-unit item inside the right edge.
					pfpFgItem[i].x = FP_WORLD_W - 1 - (10 << FpUtils.FP_SHIFT);
					pfpFgItemV[i].x = -pfpFgItemV[i].x;
				}
				// Position uses the old velocity and acceleration is added afterwards; the jump
				// code uses the same order.
				pfpFgItem[i].y += pfpFgItemV[i].y;
				pfpFgItemV[i].x += pfpFgItemA[i].x;
				pfpFgItemV[i].y += pfpFgItemA[i].y;
				if (pfpFgItemV[i].y > FP_ITEM_TERMINAL_VELOCITY_Y) {
					pfpFgItemV[i].y = FP_ITEM_TERMINAL_VELOCITY_Y;
				}
				// 道具在地面上方一定高度处反弹,反弹次数用完后落出画面
				if (fgItemRebound[i] > 0) {
					// A bounce halves the speed and reverses it: falling at 12 units per tick
					// turns into 6 units upward.
					if (pfpFgItem[i].y > FP_GROUND_Y - (10 << FpUtils.FP_SHIFT)) {
						pfpFgItem[i].y = FP_GROUND_Y - (10 << FpUtils.FP_SHIFT);
						pfpFgItemV[i].y = -(pfpFgItemV[i].y >> 1);
						fgItemRebound[i]--;
					}
				} else if (fgItemRebound[i] == 0) {
					fgItemRebound[i]--;
				}
				if (pfpFgItem[i].y > FP_GROUND_Y + (40 << FpUtils.FP_SHIFT)) {
					fgItemActive[i] = false;
					fgItemActiveCount--;
				}
			} else if ((fgItemActiveCount < fgItemActiveMax) && FpUtils.getRandomInt(100) < ratioNewItem) {
				createFgItem(i);
			}
		}
		// Keeps the boss within 30 units of the world centre, bouncing at both sides.
		pfpBoss.x += pfpBossV.x;
		if (pfpBoss.x >= (FP_WORLD_W >> 1) + (30 << FpUtils.FP_SHIFT)) {
			// BOSS反弹
			pfpBoss.x = (FP_WORLD_W >> 1) + (30 << FpUtils.FP_SHIFT) - 1;
			pfpBossV.x = -pfpBossV.x;
		} else if (pfpBoss.x < (FP_WORLD_W >> 1) - (30 << FpUtils.FP_SHIFT)) {
			pfpBoss.x = (FP_WORLD_W >> 1) - (30 << FpUtils.FP_SHIFT);
			pfpBossV.x = -pfpBossV.x;
		}
		// The quarter-unit pull slows and reverses the boss between y 20 and 30.
		pfpBoss.y += pfpBossV.y;
		pfpBossV.y += pfpBossA.y;
		if (pfpBoss.y < (20 << FpUtils.FP_SHIFT)) {
			pfpBoss.y = (20 << FpUtils.FP_SHIFT);
			pfpBossV.y = -pfpBossV.y;
		} else if (pfpBoss.y >= (30 << FpUtils.FP_SHIFT)) {
			pfpBoss.y = (30 << FpUtils.FP_SHIFT) - 1;
			pfpBossV.y = -pfpBossV.y;
		}
		// 猴子移动前先作一次碰撞检测
		checkCollision();
		// The tables have 9 and 10 entries, so the two hands repeat together every 90 ticks. Items
		// spawned on the next tick start at these positions.
		pfpBossHandLeft.x = pfpBoss.x + FP_BOSS_HAND_LEFT_XOFF
				+ pfpBossHandLeftMotionLoop[tick % pfpBossHandLeftMotionLoop.length].x;
		pfpBossHandLeft.y = pfpBoss.y + FP_BOSS_HAND_LEFT_YOFF
				+ pfpBossHandLeftMotionLoop[tick % pfpBossHandLeftMotionLoop.length].y;
		pfpBossHandRight.x = pfpBoss.x + FP_BOSS_HAND_RIGHT_XOFF
				+ pfpBossHandRightMotionLoop[tick % pfpBossHandRightMotionLoop.length].x;
		pfpBossHandRight.y = pfpBoss.y + FP_BOSS_HAND_RIGHT_YOFF
				+ pfpBossHandRightMotionLoop[tick % pfpBossHandRightMotionLoop.length].y;
		// Trace with jump speed -12 and gravity 3: heights change by -12,-9,-6,-3,0,3,6,9,12. That
		// peaks 30 units up, and the monkey lands on the tenth tick at speed 15.
		if (actionJumping) {
			// A launch needs zero acceleration, which only holds on the ground. Death sets
			// gravity, so the dead monkey is not relaunched.
			if (monkeyAlive && (pfpMonkeyA.y == 0)) {
				pfpMonkeyV.y = FP_JUMP_VY;
				pfpMonkeyA.y = FP_GRAVITY;
			}
			pfpMonkey.y += pfpMonkeyV.y;
			// Rising or falling slowly shows frame 5; falling at 4 units per tick or more shows
			// frame 4.
			if (pfpMonkeyV.y < 4 << FpUtils.FP_SHIFT) {
				monkeyFrameIndex = IDX_SPRITE_MONKEY[IDX_MONKEY_JUMPING_3];
			} else {
				monkeyFrameIndex = IDX_SPRITE_MONKEY[IDX_MONKEY_JUMPING_2];
			}
			// Only a live monkey can land; after death it falls through the ground.
			if (monkeyAlive && (pfpMonkey.y >= FP_GROUND_Y)) {
				pfpMonkey.y = FP_GROUND_Y - 1;
				pfpMonkeyV.y = 0;
				actionJumping = false;
				pfpMonkeyA.y = 0;
				// 落地后恢复地面动画
				monkeyFrameIndex = IDX_SPRITE_MONKEY[IDX_MONKEY_ON_GROUND_1];
			} else {
				pfpMonkeyV.y += pfpMonkeyA.y;
				// The dead monkey stops 60 units below the ground and stays there.
				if (pfpMonkey.y > FP_GROUND_Y + (60 << FpUtils.FP_SHIFT)) {
					pfpMonkey.y = FP_GROUND_Y + (60 << FpUtils.FP_SHIFT);
					pfpMonkeyV.y = 0;
					pfpMonkeyA.y = 0;
				}
			}
		}
		if (pfpMonkeyV.x != 0) {
			pfpMonkey.x += pfpMonkeyV.x;
			// 只在地面上播放走动动画
			if (pfpMonkey.y == FP_GROUND_Y - 1) {
				// 循环动画
				monkeyFrameIndex = IDX_SPRITE_MONKEY[tick % 4];
			}
			// With the key released, the speed is cleared after this one step.
			if (consumeActionMoving) {
				pfpMonkeyV.x = 0;
			}
			// Clamps so the 14-unit hit box stays inside 0..world width; the smallest x is 7
			// units.
			if (pfpMonkey.x + FP_MONKEY_MASK_HOT_X < 0) {
				pfpMonkey.x = 0 - FP_MONKEY_MASK_HOT_X;
			} else
			// 限制猴子不越出右边界
			if (pfpMonkey.x + FP_MONKEY_MASK_HOT_X + FP_MONKEY_MASK_HOT_W >= FP_WORLD_W) {
				pfpMonkey.x = FP_WORLD_W - 1 - FP_MONKEY_MASK_HOT_W - FP_MONKEY_MASK_HOT_X;
			}
		}
		// This check runs again at the monkey's new position. Items hit in the first check have
		// already changed type, so they are not counted twice.
		checkCollision();
		// Death sets 32 inside the same tick, which counts down to 31 here. The tick 32 calls
		// later returns STATE_GAME_STOPPED, and later calls return it at once.
		if (gameOverDelay > 0) {
			gameOverDelay--;
		} else if (gameOverDelay == 0) {
			state = STATE_GAME_STOPPED;
			// The last slot always holds the GAME OVER sign after death, so its fall is frozen here
			// when the logic stops.
			pfpFgItemV[FG_ITEM_N - 1].y = 0;
			gameStopped = true;
		}
		return state;
	}

	/**
	 * 检查游戏物件的碰撞测试，如果有则作对应的动作反应
	 */
	private void checkCollision() {
		// Top-left corner of the monkey hit box; its size comes from the FP_MONKEY_MASK_HOT
		// constants.
		Pair pfpMonkeyHotRect = new Pair();
		pfpMonkeyHotRect.x = pfpMonkey.x + FP_MONKEY_MASK_HOT_X;
		pfpMonkeyHotRect.y = pfpMonkey.y + FP_MONKEY_MASK_HOT_Y;
		for (int i = 0; i < FG_ITEM_N; i++) {
			// Once a bomb kills the monkey, the remaining items in this pass are ignored.
			if (!monkeyAlive) {
				break;
			}
			if (!fgItemActive[i]) {
				continue;
			}
			switch (fgItemType[i]) {
			case ITEM_BOMB:
				if (fpCircleIntersectsRect(pfpFgItem[i].x, pfpFgItem[i].y, FP_BOMB_MASK_HOT_R, pfpMonkeyHotRect.x, pfpMonkeyHotRect.y,
						FP_MONKEY_MASK_HOT_W, FP_MONKEY_MASK_HOT_H)) {
					fgItemType[i] = ITEM_BOOM;
					fgItemDelay[i] = 5;
					pfpFgItemV[i].x = 0;
					pfpFgItemV[i].y = 0;
					pfpFgItemA[i].x = 0;
					pfpFgItemA[i].y = 0;
					foodComboCount = 0;
					// Closes the combo window, so the next banana restarts at 1 and gives no
					// energy.
					foodComboDelay = -1;
					fpMonkeyEnergy -= 20 << FpUtils.FP_SHIFT;
					state |= STATE_BIT_BOOM;
					if (fpMonkeyEnergy <= 0) {
						fpMonkeyEnergy = 0;
						actionEnabled = false;
						monkeyAlive = false;
						pfpMonkeyV.x = 0;
						pfpMonkeyV.y = -10 << FpUtils.FP_SHIFT;
						pfpMonkeyA.y = FP_GRAVITY;
						actionJumping = true;
						consumeActionMoving = true;
						// GAME OVER标志从画面顶端落下
						fgItemActive[FG_ITEM_N - 1] = true;
						fgItemType[FG_ITEM_N - 1] = ITEM_GAME_OVER;
						fgItemDelay[FG_ITEM_N - 1] = -1;
						// The last slot is overwritten whatever it held, and the sign starts at
						// the top centre falling 2 units per tick.
						pfpFgItem[FG_ITEM_N - 1].x = FP_WORLD_W >> 1;
						pfpFgItem[FG_ITEM_N - 1].y = 0;
						pfpFgItemV[FG_ITEM_N - 1].x = 0;
						pfpFgItemV[FG_ITEM_N - 1].y = 2 << FpUtils.FP_SHIFT;
						pfpFgItemA[FG_ITEM_N - 1].x = 0;
						pfpFgItemA[FG_ITEM_N - 1].y = 0;
						gameOverDelay = 32;
						// This replaces the STATE_BIT_BOOM just set, so the caller sees only the
						// game-over code for this tick.
						state = STATE_GAME_OVER;
					}
				}
				break;
			case ITEM_BANANA:
				if (fpRectIntersectsRect(pfpMonkeyHotRect.x, pfpMonkeyHotRect.y, FP_MONKEY_MASK_HOT_W, FP_MONKEY_MASK_HOT_H,
						pfpFgItem[i].x + FP_BANANA_MASK_HOT_X, pfpFgItem[i].y + FP_BANANA_MASK_HOT_Y, FP_BANANA_MASK_HOT_W,
						FP_BANANA_MASK_HOT_H)) {
					if (foodComboDelay >= 0) {
						foodComboCount++;
						// Energy gained grows with the tier: 1/16, 1/8, 1/4, 1/2 and 1 unit for X1
						// through X5.
						if (foodComboCount > FOOD_COMBO_COUNT_INTERVAL * 4) {
							fgItemType[i] = ITEM_X5;
							monkeyScore += 5;
							fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 0);
						} else if (foodComboCount > FOOD_COMBO_COUNT_INTERVAL * 3) {
							fgItemType[i] = ITEM_X4;
							monkeyScore += 4;
							fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 1);
						} else if (foodComboCount > FOOD_COMBO_COUNT_INTERVAL * 2) {
							fgItemType[i] = ITEM_X3;
							monkeyScore += 3;
							fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 2);
						} else if (foodComboCount > FOOD_COMBO_COUNT_INTERVAL) {
							fgItemType[i] = ITEM_X2;
							monkeyScore += 2;
							fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 3);
						} else {
							fgItemType[i] = ITEM_X1;
							monkeyScore += 1;
							fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 4);
						}
					} else {
						// Outside the window a banana starts a new combo and scores 1, with no
						// energy.
						foodComboCount = 1;
						fgItemType[i] = ITEM_X1;
						monkeyScore += 1;
					}
					if (fpMonkeyEnergy > FP_MONKEY_ENERGY_MAX) {
						fpMonkeyEnergy = FP_MONKEY_ENERGY_MAX;
					}
					// 重新开始连击计时
					foodComboDelay = FOOD_COMBO_DELAY_DEFAULT;
					// 延时5个逻辑帧后消失
					fgItemDelay[i] = 5;
					pfpFgItemV[i].x = 0;
					// The score sign floats up at 3 units per tick until its 5-tick timer removes
					// it.
					pfpFgItemV[i].y = -3 << FpUtils.FP_SHIFT;
					pfpFgItemA[i].x = 0;
					pfpFgItemA[i].y = 0;
					state |= STATE_BIT_FOOD;
				}
				break;
			}
		}
	}

	/**
	 * 检测矩形是否跟矩形有相交的地方
	 * 
	 * @param rx1 矩形1的X坐标
	 * @param ry1 矩形1的Y坐标
	 * @param rw1 矩形1的宽度
	 * @param rh1 矩形1的高度
	 * @param rx2 矩形2的X坐标
	 * @param ry2 矩形2的Y坐标
	 * @param rw2 矩形2的宽度
	 * @param rh2 矩形2的高度
	 * @return 矩形与矩形有相交部分则传回TRUE,否则传回FALSE
	 */
	private static boolean fpRectIntersectsRect(int rx1, int ry1, int rw1, int rh1, int rx2, int ry2, int rw2, int rh2) {
		// Strict comparisons, so boxes that only share an edge miss: a box at x 0 with width 14
		// and one at x 14 give 14 > 14, false.
		return (rx1 + rw1 > rx2 && ry1 + rh1 > ry2 && rx1 < rx2 + rw2 && ry1 < ry2 + rh2);
	}

	/**
	 * 检测圆形是否跟矩形有相交的地方(检查矩形的四个角是否在圆内)
	 * 
	 * @param cx 圆的圆心X
	 * @param cy 圆的圆心Y
	 * @param r 圆的半径
	 * @param rx 矩形的X坐标
	 * @param ry 矩形的Y坐标
	 * @param rw 矩形的宽度
	 * @param rh 矩形的高度
	 * @return 圆和矩形有相交的地方则传回TRUE,否则传回FALSE
	 */
	private static boolean fpCircleIntersectsRect(int cx, int cy, int r, int rx, int ry, int rw, int rh) {
		// Quick bounding-box test first, exact when the centre is within the width or the height;
		// otherwise the nearest point of the rectangle is a corner, compared with the radius.
		if (fpRectIntersectsRect(cx - r, cy - r, r << 1, r << 1, rx, ry, rw, rh)) {
			// If the centre lies inside the rectangle's horizontal or vertical band, overlapping
			// bounding boxes already mean contact.
			if ((cx >= rx && cx <= rx + rw) || (cy >= ry && cy <= ry + rh)) {
				return true;
			}
			// Squared distances are compared with the squared radius in fixed point, so no square
			// root is needed.
			int fpSquaredR = FpUtils.fpMul(r, r);
			int dx, dy;
			dx = rx - cx;
			dy = ry - cy;
			if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpSquaredR) {
				return true;
			}
			dx = rx + rw - cx;
			dy = ry - cy;
			if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpSquaredR) {
				return true;
			}
			dx = rx - cx;
			dy = ry + rh - cy;
			if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpSquaredR) {
				return true;
			}
			dx = rx + rw - cx;
			dy = ry + rh - cy;
			if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpSquaredR) {
				return true;
			}
		}
		return false;
	}
}
