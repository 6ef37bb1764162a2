/*
 * Shows the top three names and scores of a chosen preset. For the Upload item it opens
 * UserNameBox when any score exists, and otherwise shows an info alert.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class ScoresMenu extends OptionMenu
{
   private final MainMenu owner;
   ScoresMenu(MainMenu app,String[] items,String title,Displayable prev,String[] help)
   {
      super(items,title,prev,help);
      this.owner=app;
   }
 public void select(int n)
 {
    // Indices 0 to 2 name presets and show only columns 0 to 2 of that row. Any higher index,
    // Upload being 3, goes to the else branch.
    if(n<3)
       new MessageForm(TBlocks.presetNames[n],
          TBlocks.names[n][0]+": "+TBlocks.scores[n][0]+"\n"
          +TBlocks.names[n][1]+": "+TBlocks.scores[n][1]+"\n"
          +TBlocks.names[n][2]+": "+TBlocks.scores[n][2],this
          );
    else
       {
	  boolean hasScores=false;
	  // One positive score among the nine shown entries is enough. A store that is still all zero,
	  // as it is when freshly created, leads to the alert.
	  for(int i=0;i<3;++i)
	    for(int j=0;j<3;++j)
	      if(TBlocks.scores[i][j]>0) hasScores=true;
	  if(hasScores)
	     Display.getDisplay(TBlocks.getInstance()).setCurrent(new UserNameBox(this));
	  else
	     Display.getDisplay(TBlocks.getInstance()).setCurrent(new Alert("No Scores","You have no scores yet.",null,
	        AlertType.INFO));
       }
 }

}
