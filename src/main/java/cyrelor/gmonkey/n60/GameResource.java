/*
 * Holds pixel constants for the game's images together with the image fields themselves. Single
 * constants pair an X and a Y for each image. The two-element arrays hold one entry for each of
 * the two imgCloud slots. Every image field starts null.
 */
package cyrelor.gmonkey.n60;

import javax.microedition.lcdui.Image;

public class GameResource {
    public static final int IMG_BANANA_HOT_X = 3;
    public static final int IMG_BANANA_HOT_Y = 9;
    public static final int IMG_MONKEY_HOT_X = 16;
    public static final int IMG_MONKEY_HOT_Y = 30;
    /**
     * These evaluate to 18 and 21.
     */
    public static final int IMG_BOSS_HEAD_HOT_X = 17+3-2;
    public static final int IMG_BOSS_HEAD_HOT_Y = 13+10-2;
    public static final int IMG_BOSS_LEFTHAND_HOT_X = 17;
    public static final int IMG_BOSS_LEFTHAND_HOT_Y = 5;
    public static final int IMG_BOSS_RIGHTHAND_HOT_X = 12;
    public static final int IMG_BOSS_RIGHTHAND_HOT_Y = 5;
    public static final int IMG_BOMB_HOT_X = 15;
    public static final int IMG_BOMB_HOT_Y = 14;
    public static final int IMG_BOOM_HOT_X = 16;
    public static final int IMG_BOOM_HOT_Y = 16;
    /**
     * Each array has two entries, one for each slot of imgCloud.
     */
    public static final int[] IMG_CLOUD_W = new int[] {52,68};
    public static final int[] IMG_CLOUD_H = new int[] {52,68};
    public static final int[] IMG_CLOUD_HOT_X = new int[] {1,1};
    public static final int[] IMG_CLOUD_HOT_Y = new int[] {32,43};
    public static final int IMG_GRASS_HOT_X = 11;
    public static final int IMG_GRASS_HOT_Y = 24;
    public static final int IMG_FLOOR_W = 8;
    public static final int IMG_FLOOR_H = 8;
    /**
     * These are signed offsets, so the X values of -12 and -44 point left.
     */
    public static final int[] IMG_BOSS_CLOUD_XOFF = new int[] {-12,-44};
    public static final int[] IMG_BOSS_CLOUD_YOFF = new int[] {16,11};

    Image imgBg;
    /**
     * Six slots, each null until it is assigned.
     */
    Image[] imgMonkey = new Image[6];
    Image imgBanana;
    Image imgBomb;
    Image imgBoom;
    Image imgBossHead;
    Image imgBossHandLeft, imgBossHandRight;
	Image imgFloor;
    Image[] imgCloud = new Image[2];
    Image imgGrass;

}
