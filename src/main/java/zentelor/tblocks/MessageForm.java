/*
 * Shows a titled message with a single Ok command and makes itself the current screen as soon as
 * it is built; any command then switches the display back to the screen given as returnTo.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * a form with a ok button
 */
public class MessageForm
    extends Form
    implements CommandListener {
    Displayable returnTo;

    public MessageForm(String title, String message, Displayable returnTo) {
        super(title);
        append(new StringItem(null, message));
        addCommand(new Command("Ok", Command.BACK, 1));
        this.returnTo = returnTo;
        setCommandListener(this);
        Display.getDisplay(TBlocks.getInstance()).setCurrent(this);
    }

    /**
     * Only the Ok command is added, so the command is not checked.
     */
    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(TBlocks.getInstance()).setCurrent(returnTo);
    }
}
