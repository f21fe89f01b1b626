/*
 * Runs a one-screen catching game in integer fixed point: positions, speeds and energy are whole
 * pixels or units shifted left by FpUtils.FP_SHIFT bits. reset() must run first, since it
 * allocates the Pair elements the update loops use and sets every field. Callers then pass key
 * events to actionKeyPressed and actionKeyReleased and call tick() once per step. Each tick raises
 * difficulty at set tick counts, drifts clouds, moves and spawns the items thrown from the boss's
 * two hands, moves the boss and the monkey, and resolves catches and bomb hits. tick() returns
 * event flags for that step, or a game-over or stopped value once the energy runs out.
 */
package cyrelor.gmonkey.n60;

public class GameModel {

    /**
     * Action codes for actionKeyPressed and actionKeyReleased; on release only LEFT and RIGHT have
     * any effect.
     */
    public static final int ACTION_JUMP = 0;
    public static final int ACTION_LEFT = ACTION_JUMP + 1;
    public static final int ACTION_RIGHT = ACTION_LEFT + 1;

    /**
     * Cloud kinds; a cloud's kind indexes FP_CLOUD_W, and reset() alternates kinds by slot as
     * 0,1,0,1,0.
     */
    public static final int CLOUD_1 = 0;
    public static final int CLOUD_2 = CLOUD_1 + 1;

    /**
     * Item kinds kept in fgItemType. Only BOMB and BANANA are spawned and tested for hits. A hit
     * bomb turns into BOOM, a caught banana turns into one of X1..X5 by combo level, and GAME_OVER
     * marks the banner placed in the last slot when the monkey dies.
     */
    public static final int ITEM_BOMB = 0;
    public static final int ITEM_BANANA = ITEM_BOMB + 1;
    public static final int ITEM_BOOM = ITEM_BANANA + 1;
    public static final int ITEM_X1 = ITEM_BOOM + 1;
    public static final int ITEM_X2 = ITEM_X1 + 1;
    public static final int ITEM_X3 = ITEM_X2 + 1;
    public static final int ITEM_X4 = ITEM_X3 + 1;
    public static final int ITEM_X5 = ITEM_X4 + 1;
    public static final int ITEM_GAME_OVER = ITEM_X5 + 1;

    /**
     * Slot counts for the cloud and item arrays; the last item slot, FG_ITEM_N - 1, is also taken
     * over for the game-over banner.
     */
    public static final int BG_CLOUD_N = 5;
    public static final int FG_ITEM_N = 10;

    /**
     * Combo step size: the multiplier rises after each further 5 bananas, so the 6th, 11th, 16th
     * and 21st banana of an unbroken chain first earn X2, X3, X4 and X5.
     */
    public static final int FOOD_COMBO_COUNT_INTERVAL = 5;

    /**
     * Length of the combo window in ticks, restarted on every catch.
     */
    private static final int FOOD_COMBO_DELAY_DEFAULT = 30;

    /**
     * The monkey rests at FP_GROUND_Y - 1, so y >= FP_GROUND_Y means it has landed; y grows
     * downward.
     */
    private static final int FP_WORLD_W = 176 << FpUtils.FP_SHIFT;
    private static final int FP_GROUND_Y = 120 << FpUtils.FP_SHIFT;

    /**
     * A jump starts at -12 px/tick and gains 3 px/tick every tick. The monkey climbs 12, 9, 6, 3
     * and 0 px, peaks 30 px up and lands on the tenth tick.
     */
    private static final int FP_GRAVITY = 3 << FpUtils.FP_SHIFT;
    private static final int FP_JUMP_VY = -12 << FpUtils.FP_SHIFT;
    private static final int FP_ITEM_TERMINAL_VELOCITY_Y = 12 << FpUtils.FP_SHIFT;
    private static final int FP_MOVE_INCREMENT = 6 << FpUtils.FP_SHIFT;

    /**
     * the monkey energy max: just under 100
     */
    public static final int FP_MONKEY_ENERGY_MAX = (100 << FpUtils.FP_SHIFT) - 1;

    /**
     * Result values of tick(): the bits from 8 up report events of one step and may combine, while
     * GAME_OVER and GAME_STOPPED are whole values that replace any flags.
     */
    public static final int STATE_BIT_LEVEL_UP = 1 << 8;
    public static final int STATE_BIT_BOOM = 1 << 9;
    public static final int STATE_BIT_FOOD = 1 << 10;
    public static final int STATE_BIT_HEART = 1 << 11;
    public static final int STATE_GAME_OVER = 1;
    public static final int STATE_GAME_STOPPED = 2;

    /**
     * Monkey hit box relative to its anchor: 14 by 14 px, starting 7 px left of and 16 px above
     * the anchor. At rest it spans from 17 px to 3 px above FP_GROUND_Y.
     */
    private static final int FP_MONKEY_MASK_HOT_X = -7 << FpUtils.FP_SHIFT;
    private static final int FP_MONKEY_MASK_HOT_Y = -16 << FpUtils.FP_SHIFT;
    private static final int FP_MONKEY_MASK_HOT_W = 14 << FpUtils.FP_SHIFT;
    private static final int FP_MONKEY_MASK_HOT_H = 14 << FpUtils.FP_SHIFT;

    /**
     * Bombs hit with a 7 px circle around the item position; bananas with a 15 by 10 px box whose
     * top-left corner is the item position.
     */
    private static final int FP_BOMB_MASK_HOT_R = 7 << FpUtils.FP_SHIFT;
    private static final int FP_BANANA_MASK_HOT_X = 0;
    private static final int FP_BANANA_MASK_HOT_Y = 0;
    private static final int FP_BANANA_MASK_HOT_W = 15 << FpUtils.FP_SHIFT;
    private static final int FP_BANANA_MASK_HOT_H = 10 << FpUtils.FP_SHIFT;

    /**
     * Fixed hand offsets from the boss, before the wobble from the motion loops is added.
     */
    private static final int FP_BOSS_HAND_LEFT_XOFF = -8 << FpUtils.FP_SHIFT;
    private static final int FP_BOSS_HAND_LEFT_YOFF = 0 << FpUtils.FP_SHIFT;
    private static final int FP_BOSS_HAND_RIGHT_XOFF = 8 << FpUtils.FP_SHIFT;
    private static final int FP_BOSS_HAND_RIGHT_YOFF = 3 << FpUtils.FP_SHIFT;
    /**
     * Cloud image widths in fixed point, indexed by cloud kind.
     */
    private static final int[] FP_CLOUD_W = {
            GameResource.IMG_CLOUD_W[0] << FpUtils.FP_SHIFT, GameResource.IMG_CLOUD_W[1] << FpUtils.FP_SHIFT
    };

    /**
     * Public fixed-point positions and the monkey's sprite frame, all written by reset() and
     * tick().
     */
    public Pair pfpMonkey = new Pair();
    public int monkeyFrameIndex;
    public Pair pfpBoss = new Pair();
    public Pair pfpBossHandLeft = new Pair();
    public Pair pfpBossHandRight = new Pair();
    public Pair pfpBossHandLeftOffset = new Pair();
    public Pair pfpBossHandRightOffset = new Pair();
    /**
     * Parallel arrays per cloud slot, with pfpBgCloudV holding each speed; the Pair elements stay
     * null until the first reset().
     */
    public boolean[] bgCloudActive = new boolean[BG_CLOUD_N];
    public int[] bgCloudType = new int[BG_CLOUD_N];
    public Pair[] pfpBgCloud = new Pair[BG_CLOUD_N];
    /**
     * Parallel arrays per item slot; fgItemActiveCount tracks how many items are active so
     * spawning can stop at fgItemActiveMax.
     */
    public boolean[] fgItemActive = new boolean[FG_ITEM_N];
    public int[] fgItemType = new int[FG_ITEM_N];
    public Pair[] pfpFgItem = new Pair[FG_ITEM_N];

    /**
     * Score grows by each caught banana's multiplier. Energy drops 20 units per bomb and rises
     * with combo bananas up to FP_MONKEY_ENERGY_MAX. foodComboCount is the length of the current
     * banana chain.
     */
    public int monkeyScore;
    public int fpMonkeyEnergy;
    public int foodComboCount;

    /**
     * pfpMonkeyA.y is zero only while the monkey rests on the ground or after the death fall has
     * stopped, so a jump cannot start again in mid-air.
     */
    private Pair pfpMonkeyV = new Pair();
    private Pair pfpMonkeyA = new Pair();
    /**
     * Boss x moves at a constant 2 px/tick between bounds. Boss y is pulled down a quarter pixel
     * per tick every tick and reflected at its bounds.
     */
    private Pair pfpBossV = new Pair();
    private Pair pfpBossA = new Pair();
    /**
     * Wobble added to the left hand, chosen by tick % 9. With 9 left steps and 10 right steps, the
     * two hands' combined pattern repeats every 90 ticks.
     */
    private Pair[] pfpBossHandLeftMotionLoop = new Pair[]{
            new Pair(0 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
            new Pair(-1 << FpUtils.FP_SHIFT, -1 << FpUtils.FP_SHIFT),
            new Pair(-2 << FpUtils.FP_SHIFT, -1 << FpUtils.FP_SHIFT),
            new Pair(-3 << FpUtils.FP_SHIFT, -2 << FpUtils.FP_SHIFT),
            new Pair(-4 << FpUtils.FP_SHIFT, -1 << FpUtils.FP_SHIFT),
            new Pair(-3 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
            new Pair(-2 << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT),
            new Pair(-2 << FpUtils.FP_SHIFT, 2 << FpUtils.FP_SHIFT),
            new Pair(-1 << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT)
    };
    /**
     * Wobble added to the right hand, 10 steps, chosen by tick % 10.
     */
    private Pair[] pfpBossHandRightMotionLoop = new Pair[]{
            new Pair(1 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
            new Pair(2 << FpUtils.FP_SHIFT, -1 << FpUtils.FP_SHIFT),
            new Pair(3 << FpUtils.FP_SHIFT, -2 << FpUtils.FP_SHIFT),
            new Pair(3 << FpUtils.FP_SHIFT, -3 << FpUtils.FP_SHIFT),
            new Pair(4 << FpUtils.FP_SHIFT, -2 << FpUtils.FP_SHIFT),
            new Pair(3 << FpUtils.FP_SHIFT, -1 << FpUtils.FP_SHIFT),
            new Pair(2 << FpUtils.FP_SHIFT, 0 << FpUtils.FP_SHIFT),
            new Pair(1 << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT),
            new Pair(0 << FpUtils.FP_SHIFT, 2 << FpUtils.FP_SHIFT),
            new Pair(0 << FpUtils.FP_SHIFT, 1 << FpUtils.FP_SHIFT)
    };
    /**
     * fgItemDelay counts the ticks left before a caught or exploded item vanishes, and -1 means no
     * countdown. fgItemRebound counts the ground bounces left before the item falls through the
     * floor.
     */
    private Pair[] pfpBgCloudV = new Pair[BG_CLOUD_N];
    private Pair[] pfpFgItemV = new Pair[FG_ITEM_N];
    private Pair[] pfpFgItemA = new Pair[FG_ITEM_N];
    private int[] fgItemDelay = new int[FG_ITEM_N];
    private int[] fgItemRebound = new int[FG_ITEM_N];

    /**
     * Animation steps used as indexes into IDX_SPRITE_MONKEY. Steps 0..3 form the walk cycle.
     * JUMPING_3 shows while rising or near the top of a jump, and JUMPING_2 while falling at 4
     * px/tick or more.
     */
    private static final int IDX_MONKEY_ON_GROUND_1 = 0;
    private static final int IDX_MONKEY_ON_GROUND_2 = IDX_MONKEY_ON_GROUND_1 + 1;
    private static final int IDX_MONKEY_ON_GROUND_3 = IDX_MONKEY_ON_GROUND_2 + 1;
    private static final int IDX_MONKEY_ON_GROUND_4 = IDX_MONKEY_ON_GROUND_3 + 1;
    private static final int IDX_MONKEY_JUMPING_1 = IDX_MONKEY_ON_GROUND_4 + 1;
    private static final int IDX_MONKEY_JUMPING_2 = IDX_MONKEY_JUMPING_1 + 1;
    private static final int IDX_MONKEY_JUMPING_3 = IDX_MONKEY_JUMPING_2 + 1;
    // sprite frame for each monkey animation step
    private static final int[] IDX_SPRITE_MONKEY = {
            0, 1, 2, 1, 3, 4, 5
    };

    /**
     * Countdown of the combo window; -1 means no chain is running.
     */
    private int foodComboDelay;
    /**
     * Cleared when energy runs out. A dead monkey cannot start a jump, land or collide.
     */
    private boolean monkeyAlive;
    /**
     * Ticks left before the game stops; -1 until the monkey dies.
     */
    private int gameOverDelay;
    /**
     * Once set, tick() returns at once until reset().
     */
    private boolean gameStopped;
    /**
     * Spawn odds, in percent per free slot per tick, and the bomb share of spawns; both change at
     * level-up ticks, as does the cap on active items.
     */
    private int ratioNewItem;
    private int ratioNewBomb;
    private int fgItemActiveCount;
    private int fgItemActiveMax;
    /**
     * actionEnabled is cleared on death so input is ignored. actionJumping requests or continues a
     * jump. consumeActionMoving makes a horizontal move stop after one step once the direction key
     * is up.
     */
    private boolean actionEnabled;
    private boolean actionJumping;
    private boolean consumeActionMoving;

    /**
     * Result flags of the current tick, written both by tick() and by checkCollision().
     */
    int state;
    int tick;

    /**
     * Puts the game back at its start. Energy is full and the score zero, clouds are re-rolled and
     * items cleared. The monkey stands on the ground at x = 20 px, the boss is centred 20 px down,
     * and spawning uses its first-stage values.
     */
    public void reset() {
        tick = 0;
        monkeyScore = 0;
        fpMonkeyEnergy = FP_MONKEY_ENERGY_MAX;

        // Pairs are allocated only on the first call and reused afterwards, with slot 0 serving as
        // the marker.
        if (pfpBgCloud[0] == null) {
            for (int i = 0; i < BG_CLOUD_N; ++i) {
                pfpBgCloud[i] = new Pair();
                pfpBgCloudV[i] = new Pair();
            }
        }
        for (int i = 0; i < BG_CLOUD_N; ++i) {
            // A cloud slot starts active when the draw from 4 is below 3; the others can appear
            // later in tick().
            bgCloudActive[i] = FpUtils.getRandomInt(4) < 3;
            bgCloudType[i] = i % 2;
            createBgCloud(i);
        }

        if (pfpFgItem[0] == null) {
            for (int i = 0; i < FG_ITEM_N; ++i) {
                pfpFgItem[i] = new Pair();
                pfpFgItemV[i] = new Pair();
                pfpFgItemA[i] = new Pair();
            }
        }
        for (int i = 0; i < FG_ITEM_N; ++i) {
            fgItemActive[i] = false;
        }

        // The monkey's anchor is at its feet, one pixel above the ground line: the resting height
        // tick() checks for walking frames and landing.
        pfpMonkey.x = 20 << FpUtils.FP_SHIFT;
        pfpMonkey.y = FP_GROUND_Y - 1;
        pfpBoss.x = FP_WORLD_W >> 1;
        pfpBoss.y = 20 << FpUtils.FP_SHIFT;
        // Hands start on wobble step 0, the same step tick() uses whenever the tick count is a
        // multiple of both loop lengths.
        pfpBossHandLeft.x = pfpBoss.x + FP_BOSS_HAND_LEFT_XOFF + pfpBossHandLeftMotionLoop[0].x;
        pfpBossHandLeft.y = pfpBoss.y + FP_BOSS_HAND_LEFT_YOFF + pfpBossHandLeftMotionLoop[0].y;
        pfpBossHandRight.x = pfpBoss.x + FP_BOSS_HAND_RIGHT_XOFF + pfpBossHandRightMotionLoop[0].x;
        pfpBossHandRight.y = pfpBoss.y + FP_BOSS_HAND_RIGHT_YOFF + pfpBossHandRightMotionLoop[0].y;
        monkeyFrameIndex = 0;
        pfpMonkeyV.y = 0;
        pfpMonkeyA.y = 0;
        pfpMonkeyV.x = 0;
        // The boss starts moving right at 2 px/tick, with a quarter-pixel downward pull on y.
        pfpBossV.x = 2 << FpUtils.FP_SHIFT;
        pfpBossA.x = 0;
        pfpBossA.y = 1 << (FpUtils.FP_SHIFT - 2);
        actionJumping = false;
        // Starts true, so any horizontal speed is dropped after one step unless a direction key is
        // held.
        consumeActionMoving = true;
        foodComboCount = 0;
        foodComboDelay = 0;
        monkeyAlive = true;
        // -1 keeps the game-over countdown idle.
        gameOverDelay = -1;
        gameStopped = false;
        // First stage: each free slot has a 5 percent spawn draw per tick, 10 percent of spawns
        // are bombs, and at most 3 items are active.
        ratioNewItem = 5;
        ratioNewBomb = 10;
        fgItemActiveCount = 0;
        fgItemActiveMax = 3;
        actionEnabled = true;
    }

    /**
     * Places a cloud at a random x across the world and a y near 20 px. It gets a rightward speed
     * of half a pixel plus a random part, and a vertical drift offset by half a pixel that tick()
     * reflects at the bounds.
     */
    private void createBgCloud(int index) {
        pfpBgCloud[index].y = FpUtils.getRandomInt(4 << FpUtils.FP_SHIFT) + (20 << FpUtils.FP_SHIFT);
        pfpBgCloud[index].x = FpUtils.getRandomInt(FP_WORLD_W);
        pfpBgCloudV[index].x = FpUtils.getRandomInt(2 << FpUtils.FP_SHIFT) + (1 << (FpUtils.FP_SHIFT - 1));
        pfpBgCloudV[index].y = FpUtils.getRandomInt(1 << FpUtils.FP_SHIFT) - (1 << (FpUtils.FP_SHIFT - 1));
    }

    /**
     * Spawns a bomb or a banana in the given slot. Bombs make up ratioNewBomb percent, the launch
     * hand is chosen at even odds, and the item is thrown upward under gravity. The left hand
     * negates the same x speed formula the right hand uses.
     */
    private void createFgItem(int index) {
        // Counted at once, so the spawn loop in tick() sees the new total and stops at
        // fgItemActiveMax within the same tick.
        ++fgItemActiveCount;
        fgItemActive[index] = true;
        if (FpUtils.getRandomInt(100) < ratioNewBomb) {
            fgItemType[index] = ITEM_BOMB;
        } else {
            fgItemType[index] = ITEM_BANANA;
        }
        if (FpUtils.getRandomInt(100) < 50) {
            pfpFgItem[index].x = pfpBossHandLeft.x;
            pfpFgItem[index].y = pfpBossHandLeft.y;
            pfpFgItemV[index].x = -(FpUtils.getRandomInt(8 << FpUtils.FP_SHIFT) - (1 << (FpUtils.FP_SHIFT - 1)));
        } else {
            pfpFgItem[index].x = pfpBossHandRight.x;
            pfpFgItem[index].y = pfpBossHandRight.y;
            pfpFgItemV[index].x = FpUtils.getRandomInt(8 << FpUtils.FP_SHIFT) - (1 << (FpUtils.FP_SHIFT - 1));
        }
        // Upward launch of 4 px/tick plus getRandomInt(8 px); negative because y grows downward.
        pfpFgItemV[index].y = -(FpUtils.getRandomInt(8 << FpUtils.FP_SHIFT) + (4 << FpUtils.FP_SHIFT));
        pfpFgItemA[index].x = 0;
        pfpFgItemA[index].y = FP_GRAVITY;
        // -1 means no countdown: the item leaves by falling below the floor instead.
        fgItemDelay[index] = -1;
        // Number of ground bounces before the item falls through: getRandomInt(4) plus 2.
        fgItemRebound[index] = FpUtils.getRandomInt(4) + 2;
    }

    /**
     * Records input for the next tick() and moves nothing itself. Jump sets a request that tick()
     * honours only for a live monkey at rest. Left or right sets a speed of 6 px/tick that lasts
     * while the key is held.
     */
    public void actionKeyPressed(int action) {
        // Input stays off from the moment the monkey dies until reset().
        if (!actionEnabled) {
            return;
        }
        switch (action) {
            case ACTION_JUMP:
                actionJumping = true;
                break;
            case ACTION_LEFT:
                pfpMonkeyV.x = -FP_MOVE_INCREMENT;
                consumeActionMoving = false;
                break;
            case ACTION_RIGHT:
                pfpMonkeyV.x = FP_MOVE_INCREMENT;
                consumeActionMoving = false;
                break;
        }
    }

    /**
     * Release does not zero the speed. tick() still applies one step and then clears it, so a tap
     * shorter than a tick still moves the monkey 6 px.
     */
    public void actionKeyReleased(int action) {
        if (!actionEnabled) {
            return;
        }
        switch (action) {
            case ACTION_LEFT:
            case ACTION_RIGHT:
                consumeActionMoving = true;
                break;
        }
    }

    /**
     * Advances one step. Order matters here: items update before the boss and hands move, so new
     * items launch from the previous tick's hand positions, and collisions are checked both after
     * the boss moves and after the monkey moves.
     */
    public int tick() {
        // After the game-over countdown ends, nothing moves and the same value comes back on every
        // call.
        if (gameStopped) {
            return STATE_GAME_STOPPED;
        }
        // Cleared so the flags describe only this tick.
        state = 0;
        ++tick;
        // Level-up points: at these tick counts the spawn limits change and STATE_BIT_LEVEL_UP is
        // raised. At 150 the values equal those reset() sets, so only the flag changes.
        switch (tick) {
            case 150:
                ratioNewItem = 5;
                ratioNewBomb = 10;
                fgItemActiveMax = 3;
                state |= STATE_BIT_LEVEL_UP;
                break;
            case 300:
                ratioNewItem = 5;
                ratioNewBomb = 12;
                fgItemActiveMax = 4;
                state |= STATE_BIT_LEVEL_UP;
                break;
            case 600:
                ratioNewItem = 5;
                ratioNewBomb = 15;
                fgItemActiveMax = 4;
                state |= STATE_BIT_LEVEL_UP;
                break;
            case 1200:
                ratioNewItem = 5;
                ratioNewBomb = 20;
                fgItemActiveMax = 5;
                state |= STATE_BIT_LEVEL_UP;
                break;
            case 1800:
                ratioNewItem = 5;
                ratioNewBomb = 25;
                fgItemActiveMax = 5;
                state |= STATE_BIT_LEVEL_UP;
                break;
            case 2400:
                ratioNewItem = 5;
                ratioNewBomb = 25;
                fgItemActiveMax = 6;
                state |= STATE_BIT_LEVEL_UP;
                break;
            case 3000:
                ratioNewItem = 5;
                ratioNewBomb = 30;
                fgItemActiveMax = 6;
                state |= STATE_BIT_LEVEL_UP;
                break;
        }
        // Counts the window down. After a catch at tick N, bananas in ticks N+1 to N+30 still see
        // a value >= 0; at N+31 it reaches -1 and the chain resets to zero.
        if (foodComboDelay >= 0) {
            --foodComboDelay;
        }
        if (foodComboDelay < 0) {
            foodComboCount = 0;
        }

        // update background cloud
        for (int i = 0; i < BG_CLOUD_N; ++i) {
            // Active clouds drift and bounce vertically between 0 and 60 px, and are retired only
            // past the right side.
            if (bgCloudActive[i]) {
                pfpBgCloud[i].x += pfpBgCloudV[i].x;
                pfpBgCloud[i].y += pfpBgCloudV[i].y;
                // Retired once x is more than a full cloud width beyond the world width.
                if (pfpBgCloud[i].x > FP_WORLD_W + FP_CLOUD_W[bgCloudType[i]]) {
                    bgCloudActive[i] = false;
                }
                if (pfpBgCloud[i].y < 0) {
                    pfpBgCloud[i].y = 0;
                    pfpBgCloudV[i].y = -pfpBgCloudV[i].y;
                } else if (pfpBgCloud[i].y > (60 << FpUtils.FP_SHIFT)) {
                    pfpBgCloud[i].y = (60 << FpUtils.FP_SHIFT);
                    pfpBgCloudV[i].y = -pfpBgCloudV[i].y;
                }
            } else {
                // A free slot is refilled when the draw from 8 is zero, then moved 20 px left of
                // the world so it drifts in from the left.
                if (FpUtils.getRandomInt(8) == 0) {
                    bgCloudActive[i] = true;
                    createBgCloud(i);
                    pfpBgCloud[i].x = -(20 << FpUtils.FP_SHIFT);
                }
            }
        }

        // update foreground items
        for (int i = 0; i < FG_ITEM_N; ++i) {
            // Only caught or exploded items have a countdown. A delay of 5 keeps the item for five
            // more ticks and frees it on the sixth, and it still moves during that tick.
            if (fgItemActive[i]) {
                if (fgItemDelay[i] > 0) {
                    --fgItemDelay[i];
                } else if (fgItemDelay[i] == 0) {
                    fgItemActive[i] = false;
                    --fgItemActiveCount;
                }
                pfpFgItem[i].x += pfpFgItemV[i].x;
                // The left wall bounces at x = 0 and the right wall 10 px short of the world
                // width. Both flip the x speed; the left wall also flips the x acceleration.
                if (pfpFgItem[i].x < 0) {
                    pfpFgItem[i].x = 0;
                    pfpFgItemV[i].x = -pfpFgItemV[i].x;
                    pfpFgItemA[i].x = -pfpFgItemA[i].x;
                } else if (pfpFgItem[i].x + (10 << FpUtils.FP_SHIFT) >= FP_WORLD_W) {
                    pfpFgItem[i].x = FP_WORLD_W - 1 - (10 << FpUtils.FP_SHIFT);
                    pfpFgItemV[i].x = -pfpFgItemV[i].x;
                }
                // Position moves before velocity gains acceleration, and the fall speed is then
                // capped at 12 px/tick.
                pfpFgItem[i].y += pfpFgItemV[i].y;
                pfpFgItemV[i].x += pfpFgItemA[i].x;
                pfpFgItemV[i].y += pfpFgItemA[i].y;
                if (pfpFgItemV[i].y > FP_ITEM_TERMINAL_VELOCITY_Y) {
                    pfpFgItemV[i].y = FP_ITEM_TERMINAL_VELOCITY_Y;
                }
                // While bounces remain, the item is stopped 10 px above the ground line and sent
                // back up at half its speed: a drop at the 12 px/tick cap rebounds at 6 px/tick.
                // Once the count is used up, nothing holds the item and it falls through.
                if (fgItemRebound[i] > 0) {
                    if (pfpFgItem[i].y > FP_GROUND_Y - (10 << FpUtils.FP_SHIFT)) {
                        pfpFgItem[i].y = FP_GROUND_Y - (10 << FpUtils.FP_SHIFT);
                        pfpFgItemV[i].y = -(pfpFgItemV[i].y >> 1);
                        --fgItemRebound[i];
                    }
                } else if (fgItemRebound[i] == 0) {
                    --fgItemRebound[i];
                }

                // Items more than 40 px below the ground line are freed.
                if (pfpFgItem[i].y > FP_GROUND_Y + (40 << FpUtils.FP_SHIFT)) {
                    fgItemActive[i] = false;
                    --fgItemActiveCount;
                }
            } else {
                // Each free slot makes its own spawn draw, so more than one item can appear in a
                // tick, up to fgItemActiveMax.
                if (fgItemActiveCount < fgItemActiveMax && FpUtils.getRandomInt(100) < ratioNewItem) {
                    createFgItem(i);
                }
            }
        }

        // update boss/monkey
        pfpBoss.x += pfpBossV.x;
        // Boss x stays within 30 px either side of the world centre and reverses at each bound;
        // the upper limit is stored one raw unit below the bound.
        if (pfpBoss.x >= (FP_WORLD_W >> 1) + (30 << FpUtils.FP_SHIFT)) {
            pfpBoss.x = (FP_WORLD_W >> 1) + (30 << FpUtils.FP_SHIFT) - 1;
            pfpBossV.x = -pfpBossV.x;
        } else if (pfpBoss.x < (FP_WORLD_W >> 1) - (30 << FpUtils.FP_SHIFT)) {
            pfpBoss.x = (FP_WORLD_W >> 1) - (30 << FpUtils.FP_SHIFT);
            pfpBossV.x = -pfpBossV.x;
        }
        // Boss y bobs between 20 px and just under 30 px: the downward pull builds speed and each
        // bound reflects it.
        pfpBoss.y += pfpBossV.y;
        pfpBossV.y += pfpBossA.y;
        if (pfpBoss.y < (20 << FpUtils.FP_SHIFT)) {
            pfpBoss.y = 20 << FpUtils.FP_SHIFT;
            pfpBossV.y = -pfpBossV.y;
        } else if (pfpBoss.y >= (30 << FpUtils.FP_SHIFT)) {
            pfpBoss.y = (30 << FpUtils.FP_SHIFT) - 1;
            pfpBossV.y = -pfpBossV.y;
        }
        // First collision pass, after the boss moves and before the monkey does. Items hit here
        // change kind, so the later pass does not count them again.
        checkCollision();
        // Hands follow the boss plus this tick's wobble step.
        pfpBossHandLeft.x = pfpBoss.x + FP_BOSS_HAND_LEFT_XOFF
                + pfpBossHandLeftMotionLoop[tick % pfpBossHandLeftMotionLoop.length].x;
        pfpBossHandLeft.y = pfpBoss.y + FP_BOSS_HAND_LEFT_YOFF
                + pfpBossHandLeftMotionLoop[tick % pfpBossHandLeftMotionLoop.length].y;
        pfpBossHandRight.x = pfpBoss.x + FP_BOSS_HAND_RIGHT_XOFF
                + pfpBossHandRightMotionLoop[tick % pfpBossHandRightMotionLoop.length].x;
        pfpBossHandRight.y = pfpBoss.y + FP_BOSS_HAND_RIGHT_YOFF
                + pfpBossHandRightMotionLoop[tick % pfpBossHandRightMotionLoop.length].y;
        // A jump runs every tick while actionJumping is set. The same code carries the death fall,
        // which checkCollision starts by setting this flag.
        if (actionJumping) {
            // Only a live monkey with no vertical acceleration starts a jump, which blocks a
            // second jump in mid-air.
            if (monkeyAlive && pfpMonkeyA.y == 0) {
                pfpMonkeyV.y = FP_JUMP_VY;
                pfpMonkeyA.y = FP_GRAVITY;
            }

            pfpMonkey.y += pfpMonkeyV.y;
            // In a normal jump the first six ticks show JUMPING_3 (speeds -12 to 3) and the next
            // three show JUMPING_2 (speeds 6 to 12).
            if (pfpMonkeyV.y < 4 << FpUtils.FP_SHIFT) {
                monkeyFrameIndex = IDX_SPRITE_MONKEY[IDX_MONKEY_JUMPING_3];
            } else {
                monkeyFrameIndex = IDX_SPRITE_MONKEY[IDX_MONKEY_JUMPING_2];
            }
            // Landing snaps the monkey back to resting height and ends the jump; a dead monkey
            // skips this and keeps falling.
            if (monkeyAlive && pfpMonkey.y >= FP_GROUND_Y) {
                pfpMonkey.y = FP_GROUND_Y - 1;
                pfpMonkeyV.y = 0;
                actionJumping = false;
                pfpMonkeyA.y = 0;
                monkeyFrameIndex = IDX_SPRITE_MONKEY[IDX_MONKEY_ON_GROUND_1];
            } else {
                pfpMonkeyV.y += pfpMonkeyA.y;
                // The fall stops 60 px below the ground line, where the death fall ends.
                if (pfpMonkey.y > FP_GROUND_Y + (60 << FpUtils.FP_SHIFT)) {
                    pfpMonkey.y = FP_GROUND_Y + (60 << FpUtils.FP_SHIFT);
                    pfpMonkeyV.y = 0;
                    pfpMonkeyA.y = 0;
                }
            }
        }

        // Runs only while there is a horizontal speed. A walk frame is chosen only at resting
        // height, so the jump frame stays while the monkey moves in the air.
        if (pfpMonkeyV.x != 0) {
            pfpMonkey.x += pfpMonkeyV.x;
            if (pfpMonkey.y == FP_GROUND_Y - 1) {
                // The walk cycle takes steps 0..3 of IDX_SPRITE_MONKEY from the tick, one a tick,
                // so the frames go 0,1,2,1.
                monkeyFrameIndex = IDX_SPRITE_MONKEY[tick % 4];
            }
            // If the key is already up, the speed is cleared after this one step.
            if (consumeActionMoving) {
                pfpMonkeyV.x = 0;
            }
            // Keeps the hit box inside the world: the anchor's x runs from 7 px up to the world
            // width minus 7 px minus one raw unit.
            if (pfpMonkey.x + FP_MONKEY_MASK_HOT_X < 0) {
                pfpMonkey.x = 0 - FP_MONKEY_MASK_HOT_X;
            } else if (pfpMonkey.x + FP_MONKEY_MASK_HOT_X + FP_MONKEY_MASK_HOT_W >= FP_WORLD_W) {
                pfpMonkey.x = FP_WORLD_W - 1 - FP_MONKEY_MASK_HOT_W - FP_MONKEY_MASK_HOT_X;
            }
        }

        // check collision
        checkCollision();

        // update game over item
        if (gameOverDelay > 0) {
            // Set to 32 on the death tick and counted down that same tick, so the game stops on
            // the 32nd tick after death. The banner falls 2 px a tick from the next tick on and
            // has dropped 64 px by then.
            --gameOverDelay;
        } else if (gameOverDelay == 0) {
            // Halts the banner where it is and makes later calls return at once.
            state = STATE_GAME_STOPPED;
            pfpFgItemV[FG_ITEM_N - 1].y = 0;
            gameStopped = true;
        }
        return state;
    }

    /**
     * Tests the monkey's hit box against every active bomb and banana. It applies damage, death,
     * score and combo effects and ORs event flags into state. Hit items turn into kinds the switch
     * ignores, so each item counts only once.
     */
    private void checkCollision() {
        // Only the top-left corner of the hit box is stored; its size comes from the constants.
        Pair pfpMonkeyHotRect = new Pair();
        pfpMonkeyHotRect.x = pfpMonkey.x + FP_MONKEY_MASK_HOT_X;
        pfpMonkeyHotRect.y = pfpMonkey.y + FP_MONKEY_MASK_HOT_Y;
        for (int i = 0; i < FG_ITEM_N; ++i) {
            // Once the monkey dies, no further item counts, even later in the same loop.
            if (monkeyAlive && fgItemActive[i]) {
                switch (fgItemType[i]) {
                    case ITEM_BOMB:
                        if (fpCircleIntersectsRect(
                                pfpFgItem[i].x, pfpFgItem[i].y, FP_BOMB_MASK_HOT_R,
                                pfpMonkeyHotRect.x, pfpMonkeyHotRect.y, FP_MONKEY_MASK_HOT_W, FP_MONKEY_MASK_HOT_H)) {
                            // The bomb becomes a stationary explosion shown for five more ticks,
                            // and the combo is broken.
                            fgItemType[i] = ITEM_BOOM;
                            fgItemDelay[i] = 5;
                            pfpFgItemV[i].x = 0;
                            pfpFgItemV[i].y = 0;
                            pfpFgItemA[i].x = 0;
                            pfpFgItemA[i].y = 0;
                            foodComboCount = 0;
                            foodComboDelay = -1;
                            // Each bomb costs 20 units. From full energy, the fifth hit with no
                            // food in between leaves -1 raw unit and ends the game.
                            fpMonkeyEnergy -= (20 << FpUtils.FP_SHIFT);
                            state |= STATE_BIT_BOOM;
                            // On death input is turned off, the monkey is thrown up at 10 px/tick
                            // into the jump code's fall, and the last slot becomes the banner,
                            // dropping from the top centre at 2 px/tick. state is replaced, not
                            // ORed.
                            if (fpMonkeyEnergy <= 0) {
                                fpMonkeyEnergy = 0;
                                actionEnabled = false;
                                monkeyAlive = false;
                                pfpMonkeyV.x = 0;
                                pfpMonkeyV.y = -10 << FpUtils.FP_SHIFT;
                                pfpMonkeyA.y = FP_GRAVITY;
                                actionJumping = true;
                                consumeActionMoving = true;
                                // Whatever item held the last slot is overwritten.
                                fgItemActive[FG_ITEM_N - 1] = true;
                                fgItemType[FG_ITEM_N - 1] = ITEM_GAME_OVER;
                                fgItemDelay[FG_ITEM_N - 1] = -1;
                                pfpFgItem[FG_ITEM_N - 1].x = FP_WORLD_W >> 1;
                                pfpFgItem[FG_ITEM_N - 1].y = 0;
                                pfpFgItemV[FG_ITEM_N - 1].x = 0;
                                pfpFgItemV[FG_ITEM_N - 1].y = 2 << FpUtils.FP_SHIFT;
                                pfpFgItemA[FG_ITEM_N - 1].x = 0;
                                pfpFgItemA[FG_ITEM_N - 1].y = 0;
                                gameOverDelay = 32;
                                state = STATE_GAME_OVER;
                            }
                        }
                        break;
                    case ITEM_BANANA:
                        if (fpRectIntersectsRect(
                                pfpMonkeyHotRect.x, pfpMonkeyHotRect.y, FP_MONKEY_MASK_HOT_W, FP_MONKEY_MASK_HOT_H,
                                pfpFgItem[i].x + FP_BANANA_MASK_HOT_X, pfpFgItem[i].y + FP_BANANA_MASK_HOT_Y,
                                FP_BANANA_MASK_HOT_W, FP_BANANA_MASK_HOT_H)) {
                            // Within the window the chain grows and the count picks the tier: up
                            // to 5 gives X1, 6 to 10 X2, 11 to 15 X3, 16 to 20 X4, and 21 up X5.
                            // Each tier adds its multiplier to the score and 1/16, 1/8, 1/4, 1/2
                            // or 1 unit of energy.
                            if (foodComboDelay >= 0) {
                                ++foodComboCount;
                                if (foodComboCount > (FOOD_COMBO_COUNT_INTERVAL << 2)) {
                                    fgItemType[i] = ITEM_X5;
                                    monkeyScore += 5;
                                    fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 0);
                                } else if (foodComboCount > (FOOD_COMBO_COUNT_INTERVAL << 1) + (FOOD_COMBO_COUNT_INTERVAL << 0)) {
                                    fgItemType[i] = ITEM_X4;
                                    monkeyScore += 4;
                                    fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 1);
                                } else if (foodComboCount > (FOOD_COMBO_COUNT_INTERVAL << 1)) {
                                    fgItemType[i] = ITEM_X3;
                                    monkeyScore += 3;
                                    fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 2);
                                } else if (foodComboCount > (FOOD_COMBO_COUNT_INTERVAL << 0)) {
                                    fgItemType[i] = ITEM_X2;
                                    monkeyScore += 2;
                                    fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 3);
                                } else {
                                    fgItemType[i] = ITEM_X1;
                                    monkeyScore += 1;
                                    fpMonkeyEnergy += 1 << (FpUtils.FP_SHIFT - 4);
                                }
                            } else {
                                // A banana outside any window starts a new chain at 1; it scores
                                // but gives no energy.
                                foodComboCount = 1;
                                fgItemType[i] = ITEM_X1;
                                monkeyScore += 1;
                            }
                            if (fpMonkeyEnergy > FP_MONKEY_ENERGY_MAX) {
                                fpMonkeyEnergy = FP_MONKEY_ENERGY_MAX;
                            }

                            // Every catch restarts the 30-tick window. The banana shows its
                            // multiplier kind and floats up 3 px/tick for five ticks before its
                            // slot frees.
                            foodComboDelay = FOOD_COMBO_DELAY_DEFAULT;
                            fgItemDelay[i] = 5;
                            pfpFgItemV[i].x = 0;
                            pfpFgItemV[i].y = -3 << FpUtils.FP_SHIFT;
                            pfpFgItemA[i].x = 0;
                            pfpFgItemA[i].y = 0;
                            state |= STATE_BIT_FOOD;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Strict overlap test of two boxes, each given by its corner and size; boxes that only touch
     * along an edge do not count.
     */
    private static boolean fpRectIntersectsRect(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ((ax + aw > bx) && (ay + ah > by) && (ax < bx + bw) && (ay < by + bh));
    }

    /**
     * Circle-and-box test in fixed point: a quick bounding-square test first, then exact checks by
     * edge span or by distance to a corner.
     */
    private static boolean fpCircleIntersectsRect(int cx, int cy, int r, int rx, int ry, int rw, int rh) {
        // Test #1
        if (fpRectIntersectsRect(cx - r, cy - r, r << 1, r << 1, rx, ry, rw, rh)) {
            // The circle's bounding square, side 2r, must overlap the box or the answer is false.
            // r squared is computed once for the corner checks below.
            int fpr2 = FpUtils.fpMul(r, r);
            int dx, dy;
            // With the centre within the rectangle's width or height, the box test is exact.
            if ((cx >= rx && cx <= rx + rw) || (cy >= ry && cy <= ry + rh)) {
                return true;
            }
            // Test #2: otherwise the nearest point of the rectangle is one of its corners.
            dx = rx - cx;
            // Top-left corner; squared distance and r squared both go through fpMul, so their
            // scales match.
            dy = ry - cy;
            if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpr2) {
                return true;
            }

            // Test #3
            dx = rx + rw - cx;
            // Top-right corner.
            dy = ry - cy;
            if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpr2) {
                return true;
            }

            // Test #4
            dx = rx - cx;
            // Bottom-left corner.
            dy = ry + rh - cy;
            if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpr2) {
                return true;
            }

            // Test #5
            dx = rx + rw - cx;
            // Bottom-right corner.
            dy = ry + rh - cy;
            if (FpUtils.fpMul(dx, dx) + FpUtils.fpMul(dy, dy) <= fpr2) {
                return true;
            }
        }
        // Also reached when the square overlaps only a corner area that lies outside the circle.
        return false;
    }


}
