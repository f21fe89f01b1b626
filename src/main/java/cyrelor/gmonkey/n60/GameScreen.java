/*
 * Runs the game on a Canvas. initScreen resets a GameModel and starts a loader thread that fills a
 * GameResource with images and reads the game-over WAV bytes; the screen's commands are added only
 * once loading succeeds. While the canvas is shown and not paused, an animation thread advances
 * the model about every 100 ms, plays sounds for tick results and repaints. The model,
 * loadingData, playingGame and newRecord are shared by the loader, the animation thread, the key
 * handlers, paint and commandAction. All of them use this object's monitor. The animation thread
 * keeps running only while the animationThread field refers to it, so setting that field to null
 * or replacing it stops the loop.
 */
package cyrelor.gmonkey.n60;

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

public class GameScreen extends Canvas implements ManagableScreen, Runnable, CommandListener
{
  /**
   * Added after loading and again when a game ends; pressing it removes it, resets the model and
   * sets playingGame.
   */
  final Command cmdStart = new Command("Start", Command.STOP, 1);
  private final Command cmdPause = new Command("Pause", Command.STOP, 2);
  private final Command cmdResume = new Command("Resume", Command.STOP, 3);
  final Command cmdMain = new Command("Main", Command.SCREEN, 10);

  /**
   * Only one of the two sound commands is present at a time: the loader picks it from
   * midlet.soundEnabled and commandAction swaps them.
   */
  final Command cmdSoundOn = new Command("Sound on", Command.SCREEN, 5);
  final Command cmdSoundOff = new Command("Sound off", Command.SCREEN, 6);


  /**
   * Anchors used by every image draw (GTL) and by the floor tiles (GBL).
   */
  private final int GTL = Graphics.TOP | Graphics.LEFT;
  private final int GBL = Graphics.BOTTOM | Graphics.LEFT;
  private final int COLOR_PANEL_INFO = 0xffff00;
  private final int COLOR_PANEL_INFO_OUTLINE = 0x000000;


  private final String STR_GAME_OVER = "Game Over";
  private final String STR_GAME_OVER_WITH_NEW_RECORD = "New Record";

  // Beeps for loaded, food and boom and gameover.
  AlertType beepLoaded = AlertType.WARNING;
  private AlertType beepFood = AlertType.WARNING;
  private  AlertType beepBoom = AlertType.INFO;
  private AlertType beepGameOver = AlertType.INFO;



  /**
   * Re-initialised with wavGameOver in run() before each game-over play.
   */
  Sound sndDriver = new Sound(0, 1L);
  /**
   * Game-over WAV bytes, at most 10240 of them, taken from a single read; null if that read
   * reported end of stream.
   */
  byte[] wavGameOver;

  /**
   * Target frame period in milliseconds; run() waits whatever part of it the frame did not use.
   */
  private int animationDelay = 100;

  /**
   * Stays true until the loader finishes, whether it succeeds or fails; while it is true, paint()
   * never touches res.
   */
  boolean loadingData = true;

  /**
   * Set by Start and cleared on the first STATE_GAME_STOPPED; it gates both model ticks and key
   * input.
   */
  private boolean playingGame = false;
  /**
   * Set when the finished score earns a rank; it picks the game-over text and opens the score
   * entry screen.
   */
  private boolean newRecord = false;

  // Reference to the main midlet.
  private MainMIDlet midlet;

  // Internal paused flag.
  private boolean screenPaused = false;

  /**
   * Assigned by the loader thread and filled one image at a time.
   */
  GameResource res;

  private GameModel model;

  // a counter for how many times the game over beep has been played.
  private int gameOverBeepCount = 0;

  // The animation thread.
  private volatile Thread animationThread = null;
  /**
   * Loading animation phase, kept in 0..7; both run() and paint() advance it.
   */
  int loadingEnum = 0;

  final Font FONT_ONSCREEN_MESSAGE = Font.getFont(
    Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
  final Font FONT_ONSCREEN_SCORE = Font.getFont(
    Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  final Font FONT_PANEL_INFO = Font.getFont(
    Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * Must run before the screen is used, because it creates the model that paint and the key
   * handlers read.
   */
  public void initScreen(final MainMIDlet midlet)
  {
    this.midlet = midlet;
    this.loadingData = true;
    model = new GameModel();
    model.reset();

    // Load the resources in a separate thread.
    new Thread() {
      public void run() {
        res = new GameResource();
        try {
          res.imgBg = Image.createImage("/img/bg.png");
          // Each yield gives the animation thread a chance to draw the loading text between image
          // loads.
          Thread.yield();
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

          // load in wav.
          InputStream is = getClass().getResourceAsStream("/wav/gameover.wav");
          byte[] buf = new byte[10240];
          int len;
          try {
            // A missing resource leaves is null, so the resulting NullPointerException reaches the
            // outer catch and shows the error form.
            len = is.read(buf);
          } finally {
            is.close();
          }
          byte[] bufFinal = null;
          // A length of -1 means the stream was empty, so wavGameOver stays null.
          if(len > -1) {
            bufFinal = new byte[len];
            for(int i = 0; i < len; i++) {
              bufFinal[i] = buf[i];
            }
          }
          wavGameOver = bufFinal;
          Thread.yield();

          // Everything is ready.
          if(midlet.soundEnabled) {
            beepLoaded.playSound(Display.getDisplay(midlet));
            addCommand(cmdSoundOff);
          } else {
            addCommand(cmdSoundOn);
          }

          addCommand(cmdStart);
          addCommand(cmdMain);
          setCommandListener(GameScreen.this);

        } catch(Exception e) {
          // On any failure the screen is paused and disposed and an error form is shown; Start is
          // never added in this case.
          pauseScreen();
          Form err = new Form("Error");
          err.append(new StringItem("Error: ", e.getMessage()));
          Display.getDisplay(midlet).setCurrent(err);
          disposeScreen();
        }

        // Done with loading data.
        synchronized(GameScreen.this) {
          // Cleared under the monitor so that run() and paint() see it, and notifyAll ends the
          // animation thread's frame wait early.
          loadingData = false;
          GameScreen.this.notifyAll();
        }
      }
    }.start();
  }

  public void disposeScreen()
  {
    // Nulling the field makes run() leave its loop at the next check.
    animationThread = null;
    System.gc();
  }

  /**
   * If the canvas is not shown yet, no thread starts here; showNotify starts one later because
   * screenPaused is now false.
   */
  public synchronized void startScreen()
  {
    screenPaused = false;
    if(isShown()) {    // Don't start the thread just because the screen is started
      animationThread = new Thread(this);
      animationThread.start();
    }
  }
  public synchronized void pauseScreen()
  {
    animationThread = null;
    // screenPaused keeps showNotify from restarting the animation while paused.
    screenPaused = true;
  }
  protected synchronized void hideNotify()
  {
    // Stops the animation but leaves screenPaused untouched, so showNotify resumes it.
    animationThread = null;
  }
  protected synchronized void showNotify() {
    // The null check stops a second thread from starting when startScreen already created one
    // while the canvas was shown.
    if(!screenPaused && animationThread == null) {
      animationThread = new Thread(this);
      animationThread.start();
    }
  }

  public void run()
  {
      Thread t = Thread.currentThread();

    try {
      // A thread made obsolete by a newer one, or by a nulled field, finishes its current frame
      // and then exits.
      while(t == animationThread) {
        // Try to maintain animation rate by measuring elapsed time.
        long startTime = System.currentTimeMillis();

        // Tick and its handling run under the monitor, so key handlers and Start never change the
        // model in the middle of a tick.
        synchronized(this) {
          // Game logic.
          if(loadingData) {
            loadingEnum++;
            loadingEnum %= 8;
          } else if(playingGame) {
            // tick() results: STATE_GAME_OVER means the game has just ended, STATE_GAME_STOPPED a
            // game-over frame, STATE_BIT_BOOM a bomb hit and STATE_BIT_FOOD food. Because of the
            // else-if chain, a result with both bits set plays only the boom beep.
            int tickResult = model.tick();
            if(tickResult == GameModel.STATE_GAME_OVER) {
              // game over: cut the driver song and replace it with game over song.
              if(midlet.soundEnabled) {
                try {
                  // The running driver sound is stopped before it is re-initialised; any Sound
                  // exception is swallowed so the game-over handling still runs.
                  if(sndDriver.getState() == Sound.SOUND_PLAYING) {
                    sndDriver.stop();
                  }
                  sndDriver.init(wavGameOver, Sound.FORMAT_WAV);
                  sndDriver.play(1);
                } catch(Exception e) { }
              }

              // see if we have a new record.
              if(midlet.rankOf(model.monkeyScore) >= 0) {
                newRecord = true;
              }
              // A finished game cannot be paused; Start and Main come back once the model reports
              // STATE_GAME_STOPPED.
              removeCommand(cmdPause);
              removeCommand(cmdResume);

            } else if(tickResult == GameModel.STATE_GAME_STOPPED) {
              // time to leave the game over state.
              boolean truelyStopPlaying = false;
              // gameOverBeepCount is never raised above 0 here, so with its starting value of 0
              // the else branch ends play on the first STATE_GAME_STOPPED.
              if(midlet.soundEnabled && gameOverBeepCount > 0) {
                beepGameOver.playSound(Display.getDisplay(midlet));
                gameOverBeepCount--;
                if(playingGame && gameOverBeepCount == 0) {
                  playingGame = false;
                  truelyStopPlaying = true;
                }
              } else if(playingGame) {
                playingGame = false;
                truelyStopPlaying = true;
              }
              // The playingGame checks make this happen once per game, even though tick() keeps
              // returning STATE_GAME_STOPPED.
              if(truelyStopPlaying) {
                addCommand(cmdStart);
                addCommand(cmdMain);

                if(newRecord) {
                  ScoreInputScreen scoreScreen = new ScoreInputScreen();
                  scoreScreen.gameScreen = this;
                  scoreScreen.score = model.monkeyScore;
                  // The rank is looked up again with the same score that set newRecord.
                  scoreScreen.rank = midlet.rankOf(model.monkeyScore);
                  scoreScreen.initScreen(midlet);
                  midlet.showScreen(scoreScreen);
                }
              }

            } else if((tickResult & GameModel.STATE_BIT_BOOM) != 0) {
              // boom beep.
              if(midlet.soundEnabled) {
                beepBoom.playSound(Display.getDisplay(midlet));
              }
            } else if((tickResult & GameModel.STATE_BIT_FOOD) != 0) {
              // food beep.
              if(midlet.soundEnabled) {
                beepFood.playSound(Display.getDisplay(midlet));
              }
            }
          }

          // Make certain that all of the latest changes have registered with the screen
          repaint();
        }
        // Called outside the monitor because it blocks until paint() finishes, and paint() itself
        // needs the monitor.
        serviceRepaints();

        // Try to maintain animation rate by measuring elapsed time.
        long elapsedTime = System.currentTimeMillis() - startTime;
        // Example: if a frame took 30 ms, the thread waits 70 ms; a frame of 100 ms or more starts
        // the next one at once. wait releases the monitor meanwhile.
        if(elapsedTime < animationDelay) {
          synchronized(this) {
            wait(animationDelay - elapsedTime);
          }
        }
      }
    } catch (InterruptedException ie) {
    }
  }

  public void paint(Graphics g)
  {
    // Nothing to paint while the screen is not shown.
    if(!isShown()) {
      return;
    }

    // A white background.
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());

    // Must sync such that model data will not be modified while I paint it.
    synchronized(this) {
      // While loading, res may be missing or partly filled, so only the loading text is drawn.
      if(!loadingData) {
        // Paint the bg.
        g.drawImage(res.imgBg, 0, 0, GTL);

        // Paint the floor.
        for(int drawX = 0; drawX < 176; drawX += GameResource.IMG_FLOOR_W) {
          g.drawImage(res.imgFloor, drawX, 128, GBL);
        }

        // Paint the background clouds.
        for(int i = 0; i < model.bgCloudActive.length; i++) {
          if(model.bgCloudActive[i]) {
            g.drawImage(res.imgCloud[model.bgCloudType[i]],
              (model.pfpBgCloud[i].x >> FpUtils.FP_SHIFT) - (GameResource.IMG_CLOUD_HOT_X[model.bgCloudType[i]]),
              (model.pfpBgCloud[i].y >> FpUtils.FP_SHIFT) - (GameResource.IMG_CLOUD_HOT_Y[model.bgCloudType[i]]),
              GTL);
          }
        }

        // Paint the boss that is composed of boss head, left hand and right hand.
        int bossHeadX = model.pfpBoss.x >> FpUtils.FP_SHIFT;
        int bossHeadY = model.pfpBoss.y >> FpUtils.FP_SHIFT;
        // The boss is a ring of cloud_1 images around the head position, then the head and the two
        // hands, each drawn at its own model position.
        for(int i = 0; i < GameResource.IMG_BOSS_CLOUD_XOFF.length; i++) {
          g.drawImage(res.imgCloud[0],
            bossHeadX + (GameResource.IMG_BOSS_CLOUD_XOFF[i]) - (GameResource.IMG_CLOUD_HOT_X[0]),
            bossHeadY + (GameResource.IMG_BOSS_CLOUD_YOFF[i]) - (GameResource.IMG_CLOUD_HOT_Y[0]),
            GTL);
        }
        g.drawImage(res.imgBossHead, bossHeadX - GameResource.IMG_BOSS_HEAD_HOT_X,
          bossHeadY - GameResource.IMG_BOSS_HEAD_HOT_Y, GTL);
        g.drawImage(res.imgBossHandLeft,
          (model.pfpBossHandLeft.x >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_LEFTHAND_HOT_X,
          (model.pfpBossHandLeft.y >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_LEFTHAND_HOT_Y,
          GTL);
        g.drawImage(res.imgBossHandRight,
          (model.pfpBossHandRight.x >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_RIGHTHAND_HOT_X,
          (model.pfpBossHandRight.y >> FpUtils.FP_SHIFT) - GameResource.IMG_BOSS_RIGHTHAND_HOT_Y,
          GTL);

        // Paint the player.
        g.drawImage(res.imgMonkey[model.monkeyFrameIndex],
          (model.pfpMonkey.x >> FpUtils.FP_SHIFT) - GameResource.IMG_MONKEY_HOT_X,
          (model.pfpMonkey.y >> FpUtils.FP_SHIFT) - GameResource.IMG_MONKEY_HOT_Y,
          GTL);

        // Paint the foreground items.
        Pair anchor = new Pair();
        for(int i = 0; i < model.fgItemActive.length; i++) {
          if(model.fgItemActive[i]) {
            anchor.x = model.pfpFgItem[i].x >> FpUtils.FP_SHIFT;
            anchor.y = model.pfpFgItem[i].y >> FpUtils.FP_SHIFT;
            switch(model.fgItemType[i]) {
                case GameModel.ITEM_BANANA:
                g.drawImage(res.imgBanana, anchor.x - GameResource.IMG_BANANA_HOT_X,
                  anchor.y - GameResource.IMG_BANANA_HOT_Y, GTL);
                break;
                case GameModel.ITEM_BOMB:
                g.drawImage(res.imgBomb, anchor.x - GameResource.IMG_BOMB_HOT_X,
                  anchor.y - GameResource.IMG_BOMB_HOT_Y, GTL);
                break;
                case GameModel.ITEM_BOOM:
                g.drawImage(res.imgBoom, anchor.x - GameResource.IMG_BOOM_HOT_X,
                  anchor.y - GameResource.IMG_BOOM_HOT_Y, GTL);
                break;
                case GameModel.ITEM_X1:
                case GameModel.ITEM_X2:
                case GameModel.ITEM_X3:
                case GameModel.ITEM_X4:
                case GameModel.ITEM_X5:
                {
                  // combo multiplier x1 .. x5
                  String str = "x" + (model.fgItemType[i] - GameModel.ITEM_X1 + 1);
                  g.setFont(FONT_ONSCREEN_SCORE);
                  g.setColor(0x000000);
                  g.drawString(str, anchor.x + 1, anchor.y + 1, Graphics.HCENTER | Graphics.BASELINE);
                  g.setColor(0xffffff);
                  g.drawString(str, anchor.x - 1, anchor.y - 1, Graphics.HCENTER | Graphics.BASELINE);
                  g.setColor(0xff0000);
                  g.drawString(str, anchor.x, anchor.y, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                case GameModel.ITEM_GAME_OVER:
                {
                  String str = newRecord ? STR_GAME_OVER_WITH_NEW_RECORD : STR_GAME_OVER;
                  g.setFont(FONT_ONSCREEN_MESSAGE);
                  g.setColor(0x000000);
                  // Four black copies at the diagonal offsets form an outline around the red text.
                  g.drawString(str, anchor.x - 1, anchor.y - 1, Graphics.HCENTER | Graphics.BASELINE);
                  g.drawString(str, anchor.x - 1, anchor.y + 1, Graphics.HCENTER | Graphics.BASELINE);
                  g.drawString(str, anchor.x + 1, anchor.y - 1, Graphics.HCENTER | Graphics.BASELINE);
                  g.drawString(str, anchor.x + 1, anchor.y + 1, Graphics.HCENTER | Graphics.BASELINE);
                  g.setColor(0xff0000);
                  g.drawString(str, anchor.x, anchor.y, Graphics.HCENTER | Graphics.BASELINE);
                }
                break;
                default:
                break;
            }
          }
        }

        // Paint the score panel.
        g.setColor(0xB1, 0x40, 0);
        // The brown panel covers y = 128 to 147 and sits under the floor line.
        g.fillRect(0, 128, 176, 20);
        // paint the ratio of the energy.
        g.drawImage(res.imgMonkey[0], 0, 124, GTL);
        // Adding (1 << FP_SHIFT) - 1 before the shift rounds up, so any nonzero fraction shows as
        // the next whole percent, e.g. 49.2 shows as 50%.
        String ratioStr = ((model.fpMonkeyEnergy + ((1 << FpUtils.FP_SHIFT) - 1)) >> FpUtils.FP_SHIFT) + "%";
        g.setFont(FONT_PANEL_INFO);
        g.setColor(COLOR_PANEL_INFO_OUTLINE);
        g.drawString(ratioStr, 33, 129, GTL);
        g.drawString(ratioStr, 33, 131, GTL);
        g.drawString(ratioStr, 35, 129, GTL);
        g.drawString(ratioStr, 35, 131, GTL);
        g.setColor(COLOR_PANEL_INFO);
        g.drawString(ratioStr, 34, 130, GTL);

        // Paint the scores.
        g.drawImage(res.imgBanana, 152, 123, GTL);
        StringBuffer buf = new StringBuffer();
        int totalScore = model.monkeyScore;
        // Builds six zero-padded digits, e.g. 1234 becomes "001234"; a score of 1000000 or more
        // gives a longer first group.
        buf.append(totalScore / 100000);
        buf.append((totalScore % 100000) / 10000);
        buf.append((totalScore % 10000) / 1000);
        buf.append((totalScore % 1000) / 100);
        buf.append((totalScore % 100) / 10);
        buf.append(totalScore % 10);
        String scoreStr = buf.toString();
        g.setColor(COLOR_PANEL_INFO_OUTLINE);
        g.drawString(scoreStr, 151, 129, Graphics.TOP | Graphics.RIGHT);
        g.drawString(scoreStr, 151, 131, Graphics.TOP | Graphics.RIGHT);
        g.drawString(scoreStr, 153, 129, Graphics.TOP | Graphics.RIGHT);
        g.drawString(scoreStr, 153, 131, Graphics.TOP | Graphics.RIGHT);
        g.setColor(COLOR_PANEL_INFO);
        g.drawString(scoreStr, 152, 130, Graphics.TOP | Graphics.RIGHT);

        // Paint the combo panel.
        if(model.foodComboCount != 0) {
          int remaining;
          // remaining is the banana count shown for the current round of five, with 0 shown as 5
          // and every count above 25 as 5. For example, 7 gives 2 bananas and "x2", 10 gives 5 and
          // "x2", and 30 gives 5 and "x5" because rounds is capped at 5.
          if(model.foodComboCount > 25) {
            remaining = 5;
          } else {
            remaining = model.foodComboCount % 5;
          }
          if(remaining == 0) {
            remaining = 5;
          }
          for(int i = 0; i < remaining; i++) {
            g.drawImage(res.imgBanana, 60 + 6 * i, 123, GTL);
          }

          if(remaining > 0) {
            int rounds = (model.foodComboCount - 1) / 5 + 1;
            if(rounds > 5) {
              rounds = 5;
            }
            String str = "x" + rounds;

            g.setFont(FONT_ONSCREEN_SCORE);
            g.setColor(0x000000);
            g.drawString(str, 60 + 4 * remaining + 4 + 1, 130 + 1, GTL);
            g.setColor(0xffffff);
            g.drawString(str, 60 + 4 * remaining + 4 - 1, 130 - 1, GTL);
            g.setColor(0xff0000);
            g.drawString(str, 60 + 4 * remaining + 4, 130, GTL);
          }
        }
      } else {
        // Paint something while data are loading.
        if(loadingEnum < 4) {
          g.setGrayScale(0);
        } else {
          g.setGrayScale(51 * (loadingEnum - 3));
        }
        g.setFont(FONT_ONSCREEN_MESSAGE);
        g.drawString("Loading data...", 20, 60, GTL);
        loadingEnum++;
        loadingEnum %= 8;
      }
    }
  }

  /**
   * Keys are ignored while the animation is stopped or no game is running; the method is
   * synchronized so input never lands in the middle of a tick.
   */
  public synchronized void keyPressed(int keyCode)
  {
    if(animationThread == null) {
      return;
    }
    if(!playingGame) {
      return;
    }
    switch(keyCode) {
      // Key 1 jumps and moves left, 2 and 5 jump, 4 moves left, and 6 moves right. Key 3 jumps and
      // then falls through into the right move of key 6. All other keys go through their game
      // action.
      case Canvas.KEY_NUM1:
      model.actionKeyPressed(GameModel.ACTION_JUMP);
      model.actionKeyPressed(GameModel.ACTION_LEFT);
      break;
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM5:
      model.actionKeyPressed(GameModel.ACTION_JUMP);
      break;
      case Canvas.KEY_NUM3:
      model.actionKeyPressed(GameModel.ACTION_JUMP);
      case Canvas.KEY_NUM6:
      model.actionKeyPressed(GameModel.ACTION_RIGHT);
      break;
      case Canvas.KEY_NUM4:
      model.actionKeyPressed(GameModel.ACTION_LEFT);
      break;
      default:
        switch(getGameAction(keyCode)) {
          case Canvas.UP:
          case Canvas.FIRE:
            model.actionKeyPressed(GameModel.ACTION_JUMP);
            break;
          case Canvas.LEFT:
            model.actionKeyPressed(GameModel.ACTION_LEFT);
            break;
          case Canvas.RIGHT:
            model.actionKeyPressed(GameModel.ACTION_RIGHT);
            break;
        }
    }
  }

  /**
   * Uses the same key mapping as keyPressed, so each action that was pressed is also released.
   */
  public synchronized void keyReleased(int keyCode)
  {
    if(animationThread == null) {
      return;
    }
    if(!playingGame) {
      return;
    }
    switch(keyCode) {
      case Canvas.KEY_NUM1:
      model.actionKeyReleased(GameModel.ACTION_JUMP);
      model.actionKeyReleased(GameModel.ACTION_LEFT);
      break;
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM5:
      model.actionKeyReleased(GameModel.ACTION_JUMP);
      break;
      case Canvas.KEY_NUM3:
      model.actionKeyReleased(GameModel.ACTION_JUMP);
      case Canvas.KEY_NUM6:
      model.actionKeyReleased(GameModel.ACTION_RIGHT);
      break;
      case Canvas.KEY_NUM4:
      model.actionKeyReleased(GameModel.ACTION_LEFT);
      break;
      default:
        switch(getGameAction(keyCode)) {
          case Canvas.UP:
          case Canvas.FIRE:
            model.actionKeyReleased(GameModel.ACTION_JUMP);
            break;
          case Canvas.LEFT:
            model.actionKeyReleased(GameModel.ACTION_LEFT);
            break;
          case Canvas.RIGHT:
            model.actionKeyReleased(GameModel.ACTION_RIGHT);
            break;
        }
    }
  }

  /**
   * Runs on the UI thread; Start changes the model and flags under the lock, so never during a
   * tick.
   */
  public void commandAction(Command c, Displayable s)
  {
    if(c == cmdStart) {
      // Start is removed during play; the tick loop adds it back when the game ends.
      removeCommand(cmdStart);
      synchronized(this) {
        model.reset();
        newRecord = false;
        playingGame = true;
      }
      addCommand(cmdPause);
    } else if(c == cmdPause) {
      removeCommand(cmdPause);
      pauseScreen();
      addCommand(cmdResume);
    } else if(c == cmdResume) {
      removeCommand(cmdResume);
      startScreen();
      addCommand(cmdPause);
    } else if(c == cmdMain) {
      // Stop the render thread.
      animationThread = null;
      midlet.showScreen(midlet.mainScreen);
      disposeScreen();
    } else if(c == cmdSoundOn) {
      removeCommand(cmdSoundOn);
      // Only the flag changes here; the beeps and the game-over sound check it each time they
      // would play.
      midlet.soundEnabled = true;
      addCommand(cmdSoundOff);
    } else if(c == cmdSoundOff) {
      removeCommand(cmdSoundOff);
      midlet.soundEnabled = false;
      addCommand(cmdSoundOn);
    }
  }
}
