/*
 * Edits the player name of one high-score entry in a text box and persists the whole score table
 * when the user confirms. The row and column given at construction pick the entry in
 * TBlocks.names.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PlayerNameBox extends TextBox implements CommandListener
{
   TBlocks game=TBlocks.getInstance();
   int row,column;
   Displayable returnScreen;
   public PlayerNameBox(int i,int j,Displayable retScreen)
   {
      // The box is prefilled with the stored name and capped at 25 characters. Both i and j must
      // be valid indices into TBlocks.names, or the lookup throws before the box exists.
      super("Player Name",TBlocks.names[i][j],25,TextField.ANY);
      System.err.println("score started. i,j "+i+" "+j);
      row=i;
      column=j;
      returnScreen=retScreen;
      this.setCommandListener(this);
      this.addCommand(new Command("Ok",Command.OK,1));
      System.err.println("score constructor end");
   }
   public void commandAction(Command c,Displayable d)
   {
      if(c.getCommandType()==Command.OK)
      {
        // The name is written into the shared table before saveScores, so the record that gets
        // persisted already holds it. Command types other than OK are ignored.
        TBlocks.names[row][column]=this.getString();
        game.saveScores();
        Display.getDisplay(game).setCurrent(returnScreen);
      }

   }

}
