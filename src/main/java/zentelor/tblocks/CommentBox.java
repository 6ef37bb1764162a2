/*
 * Text screen that collects an optional comment of up to 128 characters and hands it, trimmed,
 * with the user name to a new ScoreUploader shown as the current screen. Back returns to the
 * stored screen; Help builds a MessageForm and passes this box to it.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class CommentBox extends TextBox implements CommandListener {
	Displayable previous;
	String userName;

	CommentBox(String userName, Displayable previous) {
		super("Comment","",128,TextField.ANY);
		this.previous = previous;
		this.userName = userName;
		this.setCommandListener(this);
		this.addCommand(new Command("Ok",Command.OK,1));
		this.addCommand(new Command("Help",Command.SCREEN,1));
		this.addCommand(new Command("Back",Command.BACK,3));
	}
	
	// command action method
	
	public void commandAction(Command c,Displayable d) {
		// Dispatch is by command type, so the Ok command, of type OK, reaches the default branch.
		switch(c.getCommandType()){
		case Command.BACK: // return to previous form
			Display.getDisplay(TBlocks.getInstance()).setCurrent(previous);
			break;
		case Command.SCREEN: // help
			new MessageForm("Comment","This optional comment will appear next to your entrie(s) in the high score list.",this);
			break;
		default: // ok
			Display.getDisplay(TBlocks.getInstance()).setCurrent(new ScoreUploader(this.userName,this.getString().trim()));
			break;
		}
	}
}
