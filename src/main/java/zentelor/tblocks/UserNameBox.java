/*
 * Text screen taking a user name of up to 10 characters; Ok trims it and opens a CommentBox, Back
 * returns to the stored screen, and Help builds a MessageForm and passes this box to it.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class UserNameBox extends TextBox implements CommandListener {
	Displayable previous;

	UserNameBox(Displayable previous) {
		super("User Name","",10,TextField.ANY);
		this.previous = previous;
		this.setCommandListener(this);
		this.addCommand(new Command("Ok",Command.OK,1));
		this.addCommand(new Command("Help",Command.SCREEN,1));
		this.addCommand(new Command("Back",Command.BACK,3));
	}
	
	// command action method
	
	public void commandAction(Command c,Displayable d) {
		switch(c.getCommandType()){
		case Command.BACK: // return to previous form
			Display.getDisplay(TBlocks.getInstance()).setCurrent(this.previous);
			break;
		case Command.SCREEN: // help
			new MessageForm("User Name","Enter a user name that will appear on the high-score page. Leave it empty if you want to use the unser name(s) in your phone's high score list",this);
			break;
		default: // ok
			// Passes this box's own previous screen on, so Back in the comment box skips the name
			// box; an empty name goes through as an empty string.
			Display.getDisplay(TBlocks.getInstance()).setCurrent(new CommentBox(this.getString().trim(),this.previous));
			break;
		}
	}
}
