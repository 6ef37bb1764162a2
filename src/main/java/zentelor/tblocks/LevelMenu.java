/*
 * Applies a chosen level preset by writing board width, height, depth and blockset into the static
 * fields of TBlocks, or opens BoardOptions so the user can define the board.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class LevelMenu extends OptionMenu
{

   private final MainMenu owner;
   LevelMenu(MainMenu app,String[] items,String title,Displayable prev,String[] help)
   {
      super(items,title,prev,help);
      this.owner=app;
   }
   protected void select(int n)
   {
      // Cases 0 to 2 follow the three presets that MainMenu lists under Set Level (5x5x10 flat,
      // 5x5x10 3d, 3x3x8 3x3), and each one returns at once. Case 3 leaves the settings as they
      // are and hands the choice to BoardOptions.
      switch(n)
         {
            case 0:
               TBlocks.width=5;
               TBlocks.height=5;
               TBlocks.depth=10;
               TBlocks.blockset="flat";
               goBack();
               break;
            case 1:
               TBlocks.width=5;
               TBlocks.height=5;
               TBlocks.depth=10;
               TBlocks.blockset="3d";
               goBack();
               break;
            case 2:
               TBlocks.width=3;
               TBlocks.height=3;
               TBlocks.depth=8;
               TBlocks.blockset="3x3";
               goBack();
               break;
           case 3:
               Display.getDisplay(TBlocks.getInstance()).setCurrent(new BoardOptions(parent));
               break;
            default:
               break;
         }
   }
}
