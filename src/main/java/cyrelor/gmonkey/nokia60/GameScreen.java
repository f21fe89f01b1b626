/*
 * Runs the game's canvas. initScreen starts a thread that loads the images and the game-over
 * sound. An animation thread, started by showNotify or startScreen, ticks a GameModel about every
 * 100 ms and repaints. Ticking, painting, key handling and the end of loading all lock this
 * screen, and the loading thread clears loadingData and calls notifyAll under that lock. The loop
 * ends once animationThread stops pointing at its thread, which pauseScreen, hideNotify,
 * disposeScreen and the Main command cause. Commands move the game between idle, playing, paused
 * and game over, and a ranking score hands off to a ScoreInputScreen.
 */
package cyrelor.gmonkey.nokia60;

import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * The canvas is its own Runnable for the animation loop and its own CommandListener, so every soft
 * key ends up in commandAction.
 */
public class GameScreen extends Canvas
    implements ManagableScreen, Runnable, CommandListener {

  // <editor-fold defaultstate="collapsed" desc="Data definitions">
  final Command cmdStart = new Command("Start", Command.STOP, 1);
  /**
   * Pause and Resume swap places in the command set, so only one of them is shown at a time.
   */
  private final Command cmdPause = new Command("Pause", Command.STOP, 2);
  private final Command cmdResume = new Command("Resume", Command.STOP, 3);
  /**
   * Main and Start are added once loading succeeds and again when a game ends.
   */
  final Command cmdMain = new Command("Main", Command.SCREEN, 10);
  /**
   * Sound on and Sound off also swap, so the one shown is always the opposite of
   * midlet.soundEnabled.
   */
  final Command cmdSoundOn = new Command("Sound on", Command.SCREEN, 5);
  final Command cmdSoundOff = new Command("Sound off", Command.SCREEN, 6);
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Constants">
  private final int GTL = Graphics.TOP | Graphics.LEFT;
  /**
   * Bottom-left anchor, used so each floor tile's bottom edge sits on y 128, the top of the info
   * panel.
   */
  private final int GBL = Graphics.BOTTOM | Graphics.LEFT;
  /**
   * Panel text is drawn yellow over a black outline made from four diagonal copies.
   */
  private final int COLOR_PANEL_INFO = 0xffff00;
  private final int COLOR_PANEL_INFO_OUTLINE = 0x000000;
  private final String STR_GAME_OVER = "Game Over";
  private final String STR_GAME_OVER_WITH_NEW_RECORD = "New Record";
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Class members">
  AlertType beepLoaded = AlertType.WARNING;
  /**
   * AlertType sounds play as short device beeps: WARNING for loading done and food, INFO for bombs
   * and game over.
   */
  private AlertType beepFood = AlertType.WARNING;
  private AlertType beepBoom = AlertType.INFO;
  private AlertType beepGameOver = AlertType.INFO;
  /**
   * Nokia Sound object reused for the game-over WAV; it is stopped if still playing and then
   * re-initialised with wavGameOver each time.
   */
  Sound sndDriver = new Sound(0, 1);
  /**
   * Set by the loading thread from /wav/gameover.wav; stays null if loading throws first or the
   * read returns -1.
   */
  byte[] wavGameOver;
  /**
   * Target length of one frame; run waits out whatever part of it the frame did not use.
   */
  private int animationDelay = 100;  // in milliseconds
  /**
   * Stays true until the loading thread ends, whether it succeeded or failed; while true, run only
   * advances loadingEnum and paint draws only the loading text.
   */
  boolean loadingData = true;
  GameResource res;
  private GameModel model;
  /**
   * True from Start until the game-over effect ends; keyPressed and keyReleased ignore input while
   * it is false.
   */
  private boolean playingGame = false;
  /**
   * Reset by Start and set at game over when the score ranks; paint then shows New Record instead
   * of Game Over.
   */
  private boolean newRecord = false;
  private MainMIDlet midlet;
  /**
   * Set by pauseScreen and cleared by startScreen; keeps showNotify from restarting the loop while
   * the game is paused.
   */
  private boolean screenPaused = false;
  private int gameOverBeepCount = 0;
  /**
   * Volatile so that a null written by a command or by hideNotify is seen by the loop check in
   * run, which then exits.
   */
  private volatile Thread animationThread = null;
  /**
   * Cycles 0 to 7 to fade the loading text in and out.
   */
  int loadingEnum = 0;

  final Font FONT_ONSCREEN_MESSAGE = Font.getFont(Font.FACE_PROPORTIONAL,
                                                  Font.STYLE_BOLD,
                                                  Font.SIZE_LARGE);
  final Font FONT_ONSCREEN_SCORE = Font.getFont(Font.FACE_MONOSPACE,
                                                Font.STYLE_BOLD,
                                                Font.SIZE_MEDIUM);
  final Font FONT_PANEL_INFO = Font.getFont(Font.FACE_MONOSPACE,
                                            Font.STYLE_PLAIN,
                                            Font.SIZE_SMALL);
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="initScreen">
  public GameScreen() {
  }

  /**
   * Resets a fresh model and returns at once; the slow image and sound loading runs on its own
   * thread so the loading message can animate meanwhile.
   */
  public void initScreen(final MainMIDlet midlet) {
    this.midlet = midlet;
    loadingData = true;
    model = new GameModel();
    model.reset();
    new Thread() {
      public void run() {
        // res is created before any image exists, but paint reads it only after loadingData turns
        // false.
        res = new GameResource();
        try {
          res.imgBg = Image.createImage("/img/bg.png");
          // Each yield gives the animation thread a chance to redraw the loading text between
          // loads.
          Thread.yield();
          // Slots 0 to 2 hold the mon images and 3 to 5 the jump images; paint chooses one by
          // model.monkeyFrameIndex and uses slot 0 as the panel icon.
          res.imgMonkey[0] = Image.createImage("/img/mon_1.png");
          Thread.yield();
          res.imgMonkey[1] = Image.createImage("/img/mon_2.png");
          Thread.yield();
          res.imgMonkey[2] = Image.createImage("/img/mon_3.png");
          Thread.yield();
          res.imgMonkey[3] = Image.createImage("/img/jump_1.png");
          Thread.yield();
          res.imgMonkey[4] = Image.createImage("/img/jump_2.png");
          Thread.yield();
          res.imgMonkey[5] = Image.createImage("/img/jump_3.png");
          Thread.yield();
          res.imgBanana = Image.createImage("/img/banana.png");
          Thread.yield();
          res.imgBomb = Image.createImage("/img/bomb.png");
          Thread.yield();
          res.imgBoom = Image.createImage("/img/boom.png");
          Thread.yield();
          res.imgBossHead = Image.createImage("/img/bossHead.png");
          Thread.yield();
          res.imgBossHandLeft = Image.createImage("/img/bossHandLeft.png");
          Thread.yield();
          res.imgBossHandRight = Image.createImage("/img/bossHandRight.png");
          Thread.yield();
          res.imgCloud[0] = Image.createImage("/img/cloud_1.png");
          Thread.yield();
          res.imgCloud[1] = Image.createImage("/img/cloud_2.png");
          Thread.yield();
          res.imgFloor = Image.createImage("/img/floor.png");
          Thread.yield();
          res.imgGrass = Image.createImage("/img/grass.png");
          Thread.yield();
          InputStream is = getClass().getResourceAsStream("/wav/gameover.wav");
          // The sound is taken from one read call into a 10240-byte buffer, and only the readLen
          // bytes it reports are copied out.
          int maxReadSize = 1024 * 10;
          byte[] readBuffer = new byte[maxReadSize];
          byte[] buffer = null;
          int readLen;
          try {
            readLen = is.read(readBuffer);
          } finally {
            // Closing in finally releases the stream even when read throws.
            is.close();
          }
          // A return of -1 leaves buffer null; otherwise, for example, 6000 bytes read give a
          // 6000-byte array.
          if (readLen > -1) {
            buffer = new byte[readLen];
            for (int i = 0; i < readLen; i++) {
              buffer[i] = readBuffer[i];
            }
          }
          wavGameOver = buffer;
          Thread.yield();
          // Commands are added only after every resource has loaded, so Start cannot begin a game
          // before the images exist.
          if (midlet.soundEnabled) {
            beepLoaded.playSound(Display.getDisplay(midlet));
            addCommand(cmdSoundOff);
          }
          else {
            addCommand(cmdSoundOn);
          }
          addCommand(cmdStart);
          addCommand(cmdMain);
          setCommandListener(GameScreen.this);
        } catch (Exception ex) {
          // Any load failure stops the loop, shows an error form with the exception message, and
          // clears the thread reference again through disposeScreen.
          pauseScreen();
          Form errForm = new Form("Error");
          StringItem strErrDesc = new StringItem("Error: ", ex.getMessage());
          errForm.append(strErrDesc);
          Display.getDisplay(midlet).setCurrent(errForm);
          disposeScreen();
        }
        // Runs on success and on failure alike, so loadingData never stays true; notifyAll wakes
        // the animation thread from its timed wait.
        synchronized (GameScreen.this) {
          loadingData = false;
          GameScreen.this.notifyAll();
        }
      }
    }.start();
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="disposeScreen">
  public void disposeScreen() {
    // Nulling the reference ends run at its next loop check; System.gc then asks the VM to reclaim
    // memory.
    animationThread = null;
    System.gc();
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="startScreen">
  public synchronized void startScreen() {
    // If a loop thread already exists, the new one replaces it in animationThread and the old one
    // exits at its next check; if the canvas is hidden, showNotify starts the loop later.
    screenPaused = false;
    if (isShown()) {
      animationThread = new Thread(this);
      animationThread.start();
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="pauseScreen">
  public synchronized void pauseScreen() {
    // Stops the loop, and screenPaused keeps showNotify from starting it again until startScreen
    // runs.
    animationThread = null;
    screenPaused = true;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="hideNotify">
  protected synchronized void hideNotify() {
    // Stops the loop while hidden but leaves screenPaused alone, so showNotify can restart it.
    animationThread = null;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="showNotify">
  protected synchronized void showNotify() {
    if (screenPaused) {
      return;
    }
    // Starts a loop only when none is running, so repeated show events do not stack threads.
    if (animationThread == null) {
      animationThread = new Thread(this);
      animationThread.start();
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="run">
  public void run() {
    // Each pass updates state under the lock, repaints, then waits out the rest of animationDelay;
    // for example, a 30 ms frame waits 70 ms.
    Thread current = Thread.currentThread();
    try {
      while (current == this.animationThread) {
        long start = System.currentTimeMillis();
        synchronized (this) {
          int tickResult = 0;
          // Until loading ends, only the loading animation advances and the model is not ticked.
          if (loadingData) {
            // Update loading character.
            loadingEnum = (1 + loadingEnum) % 8;
          }
          else if (playingGame) {
            // Tick results: STATE_GAME_OVER means game over has just begun, STATE_GAME_STOPPED
            // means the game-over effect is in progress, STATE_BIT_BOOM means a bomb hit, and
            // STATE_BIT_FOOD means a banana was eaten. The two states are checked before the bits.
            tickResult = model.tick();
            if (tickResult == GameModel.STATE_GAME_OVER) {
              // Trigger game over
              if (midlet.soundEnabled) {
                try {
                  // Any sound still playing is stopped before the WAV is reloaded; exceptions from
                  // the sound calls are swallowed so a sound failure cannot end the loop.
                  if (sndDriver.getState() == Sound.SOUND_PLAYING) {
                    sndDriver.stop();
                  }
                  sndDriver.init(wavGameOver, Sound.FORMAT_WAV);
                  sndDriver.play(1);
                } catch (Exception ex) {
                }
              }
              // A non-negative rank from midlet.rankOf is treated as a new record.
              if (midlet.rankOf(model.monkeyScore) >= 0) {
                newRecord = true;
              }
              // Pause and Resume are removed so a finished game cannot be paused; Start and Main
              // come back when the effect ends.
              removeCommand(cmdPause);
              removeCommand(cmdResume);
            }
            else if (tickResult == GameModel.STATE_GAME_STOPPED) {
              // Game over effect is still on (playing).
              boolean bGameOver = false;
              // gameOverBeepCount is never set above 0 here, so the else branch ends the game on
              // the first STATE_GAME_STOPPED tick unless something else sets the count.
              if (midlet.soundEnabled && gameOverBeepCount > 0) {
                beepGameOver.playSound(Display.getDisplay(midlet));
                gameOverBeepCount--;
                // playingGame guards against repeated STATE_GAME_STOPPED ticks, so commands
                // and the score screen are added only once.
                if (playingGame && gameOverBeepCount == 0) {
                  playingGame = false;
                  bGameOver = true;
                }
              }
              else {
                if (playingGame) {
                  playingGame = false;
                  bGameOver = true;
                }
              }
              // Start and Main return, and for a record a ScoreInputScreen gets this screen, the
              // score and its rank, is initialised and is shown.
              if (bGameOver) {
                addCommand(cmdStart);
                addCommand(cmdMain);
                if (newRecord) {
                  ScoreInputScreen scoreScreen = new ScoreInputScreen();
                  scoreScreen.gameScreen = this;
                  scoreScreen.score = model.monkeyScore;
                  scoreScreen.rank = midlet.rankOf(model.monkeyScore);
                  scoreScreen.initScreen(midlet);
                  midlet.showScreen(scoreScreen);
                }
              }
            }
            else if ((tickResult & GameModel.STATE_BIT_BOOM) != 0) {
              // Hit by a bomb.
              if (midlet.soundEnabled) {
                // Because the bits are tested in an else-if chain, a tick with both BOOM and FOOD
                // set plays only this beep.
                beepBoom.playSound(Display.getDisplay(midlet));
              }
            }
            else if ((tickResult & GameModel.STATE_BIT_FOOD) != 0) {
              // Ate a banana.
              if (midlet.soundEnabled) {
                beepFood.playSound(Display.getDisplay(midlet));
              }
            }
          }
          repaint();
        }
        // serviceRepaints runs outside the lock, since paint takes the same lock and this thread
        // would otherwise hold it while waiting for paint.
        serviceRepaints();
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed < animationDelay) {
          synchronized (this) {
            // wait releases the lock while sleeping; notifyAll can end it early, and an interrupt
            // ends the whole loop.
            wait(this.animationDelay - elapsed);
          }
        }
      }
    } catch (InterruptedException ex) {
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="paint">
  public void paint(Graphics g) {
    // Nothing is drawn while the canvas is hidden.
    if (!isShown()) {
      return;
    }
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    // The lock keeps the model and loading state from changing partway through a frame.
    synchronized (this) {
      // Only the loading message is drawn while data is loading.
      if (loadingData) {
        // Draw loading message.
        if (loadingEnum < 4) {
          // loadingEnum 0 to 3 draws black and 4 to 7 draws grey 51, 102, 153 and 204, so the text
          // fades and then snaps back.
          g.setGrayScale(0x0);
        }
        else {
          g.setGrayScale(51 * (loadingEnum - 3));
        }
        g.setFont(FONT_ONSCREEN_MESSAGE);
        g.drawString("Loading data...", 20, 60, GTL);
        // paint advances loadingEnum as well as run, so the fade moves on both ticks and repaints.
        loadingEnum = (1 + loadingEnum) % 8;
        return;
      }

      // Draw the background image.
      g.drawImage(res.imgBg, 0, 0, GTL);

      // Draw the ground.
      for (int i = 0; i < 176; i += GameResource.IMG_FLOOR_W) {
        // Tiles start at x 0 and step by IMG_FLOOR_W until x reaches 176.
        g.drawImage(res.imgFloor, i, 128, GBL);
      }

      // Draw the clouds.
      for (int i = 0; i < model.bgCloudActive.length; i++) {
        // Fixed-point positions are shifted right by FP_SHIFT to get pixels, then the image hot
        // spot is subtracted so that point lands on the position.
        if (model.bgCloudActive[i]) {
          g.drawImage(res.imgCloud[model.bgCloudType[i]],
                      (model.pfpBgCloud[i].x >> FpUtils.FP_SHIFT) -
                      GameResource.IMG_CLOUD_HOT_X[model.bgCloudType[i]],
                      (model.pfpBgCloud[i].y >> FpUtils.FP_SHIFT) -
                      GameResource.IMG_CLOUD_HOT_Y[model.bgCloudType[i]],
                      GTL);
        }
      }

      // Draw boss
      int bossX = model.pfpBoss.x >> FpUtils.FP_SHIFT;
      int bossY = model.pfpBoss.y >> FpUtils.FP_SHIFT;
      // The boss sits on several copies of the first cloud, placed at fixed offsets from the boss
      // position.
      for (int i = 0; i < GameResource.IMG_BOSS_CLOUD_XOFF.length; i++) {
        g.drawImage(res.imgCloud[0],
                    bossX + GameResource.IMG_BOSS_CLOUD_XOFF[i] - GameResource.IMG_CLOUD_HOT_X[0],
                    bossY + GameResource.IMG_BOSS_CLOUD_YOFF[i] - GameResource.IMG_CLOUD_HOT_Y[0],
                    GTL);
      }

      // Draw boss parts
      g.drawImage(res.imgBossHead, bossX - GameResource.IMG_BOSS_HEAD_HOT_X,
                  bossY - GameResource.IMG_BOSS_HEAD_HOT_Y, GTL);
      g.drawImage(res.imgBossHandLeft,
                  (model.pfpBossHandLeft.x >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_LEFTHAND_HOT_X,
                  (model.pfpBossHandLeft.y >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_LEFTHAND_HOT_Y,
                  GTL);
      g.drawImage(res.imgBossHandRight,
                  (model.pfpBossHandRight.x >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_RIGHTHAND_HOT_X,
                  (model.pfpBossHandRight.y >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_RIGHTHAND_HOT_Y,
                  GTL);

      // Draw the monkey.
      g.drawImage(res.imgMonkey[model.monkeyFrameIndex],
                  (model.pfpMonkey.x >> FpUtils.FP_SHIFT) - GameResource.IMG_MONKEY_HOT_X,
                  (model.pfpMonkey.y >> FpUtils.FP_SHIFT) - GameResource.IMG_MONKEY_HOT_Y,
                  GTL);

      // Draw the foreground items.
      Pair pt = new Pair();
      // One Pair is reused for every item to hold its pixel position.
      for (int i = 0; i < model.fgItemActive.length; i++) {
        if (model.fgItemActive[i]) {
          pt.x = model.pfpFgItem[i].x >> FpUtils.FP_SHIFT;
          pt.y = model.pfpFgItem[i].y >> FpUtils.FP_SHIFT;
          switch (model.fgItemType[i]) {
            case GameModel.ITEM_BOMB:
              g.drawImage(res.imgBomb, pt.x - GameResource.IMG_BOMB_HOT_X,
                          pt.y - GameResource.IMG_BOMB_HOT_Y, GTL);
              break;
            case GameModel.ITEM_BANANA:
              g.drawImage(res.imgBanana, pt.x - GameResource.IMG_BANANA_HOT_X,
                          pt.y - GameResource.IMG_BANANA_HOT_Y, GTL);
              break;
            case GameModel.ITEM_BOOM:
              g.drawImage(res.imgBoom, pt.x - GameResource.IMG_BOOM_HOT_X,
                          pt.y - GameResource.IMG_BOOM_HOT_Y, GTL);
              break;
            case GameModel.ITEM_X1:
            case GameModel.ITEM_X2:
            case GameModel.ITEM_X3:
            case GameModel.ITEM_X4:
            case GameModel.ITEM_X5: {
              // Types ITEM_X1 to ITEM_X5 map to labels x1 to x5.
              int num = model.fgItemType[i] - GameModel.ITEM_X1 + 1;
              String s = "x" + num;
              g.setFont(FONT_ONSCREEN_SCORE);
              g.setColor(0x000000);
              // A black copy one pixel down-right, a white copy one pixel up-left and red on top
              // give a raised look; ITEM_X3, for example, shows x3.
              g.drawString(s, pt.x + 1, pt.y + 1, Graphics.BASELINE | Graphics.HCENTER);
              g.setColor(0xffffff);
              g.drawString(s, pt.x - 1, pt.y - 1, Graphics.BASELINE | Graphics.HCENTER);
              g.setColor(0xff0000);
              g.drawString(s, pt.x, pt.y, Graphics.BASELINE | Graphics.HCENTER);
              break;
            }
            case GameModel.ITEM_GAME_OVER: {
              String s = newRecord ? STR_GAME_OVER_WITH_NEW_RECORD : STR_GAME_OVER;
              g.setFont(FONT_ONSCREEN_MESSAGE);
              g.setColor(0x000000);
              // Four diagonal black copies form an outline under the red text.
              g.drawString(s, pt.x - 1, pt.y - 1, Graphics.BASELINE | Graphics.HCENTER);
              g.drawString(s, pt.x - 1, pt.y + 1, Graphics.BASELINE | Graphics.HCENTER);
              g.drawString(s, pt.x + 1, pt.y - 1, Graphics.BASELINE | Graphics.HCENTER);
              g.drawString(s, pt.x + 1, pt.y + 1, Graphics.BASELINE | Graphics.HCENTER);
              g.setColor(0xff0000);
              g.drawString(s, pt.x, pt.y, Graphics.BASELINE | Graphics.HCENTER);
              break;
            }
          }
        }
      } // end of for loop: fg items

      // Draw the panel info.
      g.setColor(0xb14000);
      // The panel is 20 pixels tall from y 128 and 176 pixels wide.
      g.fillRect(0, 128, 176, 20);
      g.drawImage(res.imgMonkey[0], 0, 124, GTL);
      // Energy percentage, rounded up.
      String strMonkeyEnergy = String.valueOf((model.fpMonkeyEnergy + (1 << FpUtils.FP_SHIFT) - 1) >>
                                              FpUtils.FP_SHIFT) + "%";
      // Adding one less than the fixed-point unit before shifting rounds any fraction up, so 49.25
      // shows as 50%.
      g.setFont(FONT_PANEL_INFO);
      g.setColor(COLOR_PANEL_INFO_OUTLINE);
      g.drawString(strMonkeyEnergy, 33, 129, GTL);
      g.drawString(strMonkeyEnergy, 33, 131, GTL);
      g.drawString(strMonkeyEnergy, 35, 129, GTL);
      g.drawString(strMonkeyEnergy, 35, 131, GTL);
      g.setColor(COLOR_PANEL_INFO);
      g.drawString(strMonkeyEnergy, 34, 130, GTL);
      g.drawImage(res.imgBanana, 152, 123, GTL);
      StringBuffer sb;
      String strScore;
      sb = new StringBuffer();
      int iScore = model.monkeyScore;
      // Digits are appended one by one, so scores below 1000000 always show six digits with
      // leading zeros; 4213 shows as 004213.
      sb.append(iScore / 100000);
      sb.append((iScore % 100000) / 10000);
      sb.append((iScore % 10000) / 1000);
      sb.append((iScore % 1000) / 100);
      sb.append((iScore % 100) / 10);
      sb.append((iScore % 10));
      strScore = sb.toString();
      g.setColor(COLOR_PANEL_INFO_OUTLINE);
      // The score is right-anchored at x 152, where the banana icon begins.
      g.drawString(strScore, 151, 129, Graphics.TOP | Graphics.RIGHT);
      g.drawString(strScore, 151, 131, Graphics.TOP | Graphics.RIGHT);
      g.drawString(strScore, 153, 129, Graphics.TOP | Graphics.RIGHT);
      g.drawString(strScore, 153, 131, Graphics.TOP | Graphics.RIGHT);
      g.setColor(COLOR_PANEL_INFO);
      g.drawString(strScore, 152, 130, Graphics.TOP | Graphics.RIGHT);

      // Is there combo in effect?
      int individualCombo;
      if (model.foodComboCount != 0) {
        // Above 25 the row is always full at five bananas.
        if (model.foodComboCount > 25) {
          individualCombo = 5;
        }
        else {
          // For example, a count of 7 gives 2 bananas, and a count of 10 gives 0, which becomes 5
          // below.
          individualCombo = (model.foodComboCount) % 5;
        }
        // Special case handling when combo step is exactly blank
        if (individualCombo == 0) {
          individualCombo = 5;
        }

        // Draw banana combo.
        for (int i = 0; i < individualCombo; i++) {
          g.drawImage(res.imgBanana,
                      60 + 6 * i,
                      123,
                      GTL);
        }

        // Draw combo graphic
        if (individualCombo > 0) {
          // A count of 7 gives level 1 + 6 / 5 = 2, shown as x2; a count of 26 gives 6, which is
          // capped at 5.
          int comboLevel = 1 + (model.foodComboCount - 1) / 5;
          // Maxed out the combo level
          if (comboLevel > 5) {
            comboLevel = 5;
          }
          String s = "x" + comboLevel;
          g.setFont(FONT_ONSCREEN_SCORE);
          g.setColor(0x000000);
          // The text starts just past the banana row; with 2 bananas the red copy is at x 72.
          g.drawString(s, 60 + 4 * individualCombo + 4 + 1, 131, GTL);
          g.setColor(0xffffff);
          g.drawString(s, 60 + 4 * individualCombo + 4 - 1, 129, GTL);
          g.setColor(0xff0000);
          g.drawString(s, 60 + 4 * individualCombo + 4, 130, GTL);
        }
      }
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="keyPressed">
  public synchronized void keyPressed(int iKeyCode) {
    // Discard early.
    if (animationThread == null) {
      // Keys are dropped when no animation thread is set, as while paused, hidden or after leaving
      // the screen.
      return;
    }

    // Discard key events if we're not playing a game.
    if (!playingGame) {
      return;
    }

    // Translate key code.
    switch (iKeyCode) {
      // Raw number keys are checked first: 1 and 3 send jump plus a direction, 4 and 6 a
      // direction, and 2 and 5 a jump.
      case Canvas.KEY_NUM1: {
        // Jump to the left.
        model.actionKeyPressed(GameModel.ACTION_JUMP);
        model.actionKeyPressed(GameModel.ACTION_LEFT);
        return;
      }
      case Canvas.KEY_NUM4: {
        model.actionKeyPressed(GameModel.ACTION_LEFT);
        return;
      }
      // This case has no return, so it falls through into KEY_NUM6 and also sends ACTION_RIGHT.
      case Canvas.KEY_NUM3:
        // Jump to the right.
        model.actionKeyPressed(GameModel.ACTION_JUMP);
      case Canvas.KEY_NUM6: {
        model.actionKeyPressed(GameModel.ACTION_RIGHT);
        return;
      }
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM5: {
        model.actionKeyPressed(GameModel.ACTION_JUMP);
        return;
      }
    }
    // Other keys go through getGameAction, so joystick directions and FIRE reach the same actions.
    switch (getGameAction(iKeyCode)) {
      case Canvas.LEFT:
        model.actionKeyPressed(GameModel.ACTION_LEFT);
        return;
      case Canvas.RIGHT:
        model.actionKeyPressed(GameModel.ACTION_RIGHT);
        return;
      case Canvas.UP:
      case Canvas.FIRE:
        model.actionKeyPressed(GameModel.ACTION_JUMP);
        return;
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="keyReleased">
  public synchronized void keyReleased(int iKeyCode) {
    // Discard early.
    if (animationThread == null) {
      return;
    }

    // Discard key events if we're not playing a game.
    if (!playingGame) {
      return;
    }

    // Translate key code.
    switch (iKeyCode) {
      // Releases mirror keyPressed, so every action a key sets is cleared by releasing that same
      // key.
      case Canvas.KEY_NUM1: {
        model.actionKeyReleased(GameModel.ACTION_JUMP);
        model.actionKeyReleased(GameModel.ACTION_LEFT);
        return;
      }
      case Canvas.KEY_NUM4: {
        model.actionKeyReleased(GameModel.ACTION_LEFT);
        return;
      }
      // Falls through into KEY_NUM6, so ACTION_RIGHT is released as well.
      case Canvas.KEY_NUM3:
        model.actionKeyReleased(GameModel.ACTION_JUMP);
      case Canvas.KEY_NUM6: {
        model.actionKeyReleased(GameModel.ACTION_RIGHT);
        return;
      }
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM5: {
        model.actionKeyReleased(GameModel.ACTION_JUMP);
        return;
      }
    }
    switch (getGameAction(iKeyCode)) {
      case Canvas.LEFT:
        model.actionKeyReleased(GameModel.ACTION_LEFT);
        return;
      case Canvas.RIGHT:
        model.actionKeyReleased(GameModel.ACTION_RIGHT);
        return;
      case Canvas.UP:
      case Canvas.FIRE:
        model.actionKeyReleased(GameModel.ACTION_JUMP);
        return;
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="commandAction">
  public void commandAction(Command c, Displayable s) {
    if (c == cmdStart) {
      // The model and flags are reset under the lock so that a tick never sees a half-reset game.
      removeCommand(cmdStart);
      synchronized (this) {
        model.reset();
        newRecord = false;
        playingGame = true;
      }
      addCommand(cmdPause);
    }
    else if (c == cmdPause) {
      removeCommand(cmdPause);
      // Pause stops the loop; Resume starts a new thread through startScreen.
      pauseScreen();
      addCommand(cmdResume);
    }
    else if (c == cmdResume) {
      removeCommand(cmdResume);
      startScreen();
      addCommand(cmdPause);
    }
    else if (c == cmdMain) {
      // The loop is stopped before the main screen is shown, and disposeScreen then clears it
      // again.
      animationThread = null;
      midlet.showScreen(midlet.mainScreen);
      disposeScreen();
    }
    else if (c == cmdSoundOn) {
      removeCommand(cmdSoundOn);
      // Only the flag changes; sounds check it each time they play.
      midlet.soundEnabled = true;
      addCommand(cmdSoundOff);
    }
    else if (c == cmdSoundOff) {
      removeCommand(cmdSoundOff);
      midlet.soundEnabled = false;
      addCommand(cmdSoundOn);
    }
  }
  // </editor-fold>
}
