package cyrelor.gmonkey.nokia60;

import javax.microedition.lcdui.Image;

/** All image resources used by the game */
public class GameResource {

	/** hot spot of monkey */
	public static final int IMG_MONKEY_HOT_X = 16, IMG_MONKEY_HOT_Y = 30;
	 
	/** hot spot of banana */
	public static final int IMG_BANANA_HOT_X = 3, IMG_BANANA_HOT_Y = 9;

	/** hot spot of boss head */
	public static final int IMG_BOSS_HEAD_HOT_X = 18, IMG_BOSS_HEAD_HOT_Y = 21;
	
	/** hot spot of boss left hand */
	public static final int IMG_BOSS_LEFTHAND_HOT_X = 17, IMG_BOSS_LEFTHAND_HOT_Y = 5;
	
	/** hot spot of boss right hand */
	public static final int IMG_BOSS_RIGHTHAND_HOT_X = 12, IMG_BOSS_RIGHTHAND_HOT_Y = 5;

	/** hot spot of bomb */
	public static final int IMG_BOMB_HOT_X = 15, IMG_BOMB_HOT_Y = 14;

	/** hot spot of boom */
	public static final int IMG_BOOM_HOT_X = 16, IMG_BOOM_HOT_Y = 16;

	/** hot spot of cloud */
	public static final int IMG_CLOUD_HOT_X[] = { 1, 1 },
			IMG_CLOUD_HOT_Y[] = { 32, 43};

	/** hot spot of grass */
	public static final int IMG_GRASS_HOT_X = 11, IMG_GRASS_HOT_Y = 24;
	
	/** size of floor tile */
	public static final int IMG_FLOOR_W = 8, IMG_FLOOR_H = 8;
	
	/** boss cloud x offset */
	public static final int IMG_BOSS_CLOUD_XOFF[]= {-12,-44};

	/** boss cloud y offset */
	public static final int IMG_BOSS_CLOUD_YOFF[]= {16,11};

	/** size of cloud */
	public static final int IMG_CLOUD_W[] = { 52, 68 },
			IMG_CLOUD_H[] = { 52, 68};


	/** background image */
	Image imgBg;
	
	/**
	 * Six monkey frames, one per array slot.
	 */
	Image imgMonkey[] = new Image[6];
	
	/**
	 * The hot spot constants are pixel offsets inside each image and are used as its anchor point,
	 * so they must be updated whenever the matching art is redrawn.
	 */
	Image imgBanana;
	Image imgBomb;
	Image imgBoom;

	Image imgBossHead;
	Image imgBossHandLeft;
	Image imgBossHandRight;

	/**
	 * The floor image is a single tile of IMG_FLOOR_W by IMG_FLOOR_H pixels.
	 */
	Image imgFloor;
	/**
	 * Two cloud images; each index matches IMG_CLOUD_HOT_X/Y, IMG_CLOUD_W/H and
	 * IMG_BOSS_CLOUD_XOFF/YOFF, so all of these arrays must keep the same length.
	 */
	Image imgCloud[] = new Image[2];
	Image imgGrass;

}
