/*
 * Shows a help form with three text items and a Main command that returns to the main screen.
 * initScreen builds the items and adds the command, but startScreen registers the listener, so
 * Main does nothing until startScreen has been called. Each initScreen call appends three more
 * items.
 */
package cyrelor.gmonkey.n60;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class HelpScreen extends Form implements ManagableScreen,CommandListener
{
  private final Command cmdMain = new Command("Main", Command.STOP, 0);

  private MainMIDlet midlet;

  public HelpScreen() {
    super("Help");
  }

  public void initScreen(MainMIDlet midlet)
  {
    this.midlet = midlet;

    Item[] allHelps = {
          new StringItem("Introduction: ",
            new StringBuffer()
            .append("The god of chaos appears and causes disorder in the Fruit Paradise. ")
            .append("The garden keeper monkey must keep away from evil bombs but recollect the banana energies.")
            .toString()
          ),
          new StringItem("Control: ",
            new StringBuffer()
            .append("Use either joystick or key-pad to control the movement of the monkey. ")
            .append("Use LEFT/RIGHT to move. Use UP/FIRE to jump.")
            .toString()

          ),
          new StringItem("Rules: ",
            new StringBuffer()
            .append("Eating bananas to take score. ")
            .append("Making banana combos to trigger score multiplier and regain energy. ")
            .append("Hitting bombs causes energy drop and the game is over when the energy drops to zero.")
            .toString()
          )
        };

    // Appends to whatever the form already holds.
    for(int i = 0; i < allHelps.length; i++) {
      append(allHelps[i]);
    }

    addCommand(cmdMain);
  }
  public void disposeScreen()
  {
    // do nothing.
  }
  public void startScreen()
  {
    setCommandListener(this);
  }
  public void pauseScreen()
  {
    // do nothing.
  }

  public void commandAction(Command c, Displayable d)
  {
    // Main is the only command this listener handles.
    if(c == cmdMain) {
      midlet.showScreen(midlet.mainScreen);
    }
  }
}
