/*
 * Shows a fixed help form with introduction, control and rule text, and returns to the main screen
 * when Main is chosen. initScreen builds the items and adds the command, but the listener is
 * attached only in startScreen, so Main does nothing until startScreen has run.
 */
package cyrelor.gmonkey.nokia60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class HelpScreen extends Form
  implements ManagableScreen, CommandListener {

  // <editor-fold defaultstate="collapsed" desc="Data definitions">
  private final Command cmdMain = new Command("Main", Command.STOP, 0);
  /**
   * Kept from initScreen so commandAction can reach showScreen and mainScreen.
   */
  private MainMIDlet midlet;
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Support routines">
  public HelpScreen() {
    super("Help");
  }

  public void initScreen(MainMIDlet midlet) {
    this.midlet = midlet;
    String strIntro = "The god of chaos appears and causes disorder in the Fruit Paradise. " +
        "The garden keeper monkey must keep away from evil bombs but recollect the banana energies.";
    String strControl = "Use either joystick or key-pad to control the movement of the monkey. Use LEFT/RIGHT to move. Use UP/FIRE to jump.";
    String strRule = "Eating bananas to take score. Making banana combos to trigger score multiplier and regain energy. Hitting bombs causes energy drop and the game is over when the energy drops to zero.";
    // Each StringItem pairs a label with its text, and the items are appended in this order.
    Item[] items = {
        new StringItem("Introduction: ", strIntro),
        new StringItem("Control: ", strControl),
        new StringItem("Rules: ", strRule)
    };
    for (int i = 0; i < items.length; i++) {
      append(items[i]);
    }
    addCommand(cmdMain);
  }

  /**
   * The form has no thread or resources, so dispose and pause have nothing to do.
   */
  public void disposeScreen() {
  }

  public void startScreen() {
    setCommandListener(this);
  }

  public void pauseScreen() {
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="commandAction">
  public void commandAction(Command c, Displayable s) {
    if (c == cmdMain) {
      midlet.showScreen(midlet.mainScreen);
    }
  }
  // </editor-fold>
}
