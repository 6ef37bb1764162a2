/*
 * Dispatches the main menu choices: it starts a game, opens the level or score submenus, shows
 * help, or quits. Each submenu is built fresh on every visit, with this menu as its previous
 * screen. The values a submenu changes live in static TBlocks fields, and a new game reads them
 * when it starts. Any exception thrown by a choice is caught and printed, so the menu stays
 * current.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class MainMenu extends OptionMenu
{
   private final TBlocks owner;
   MainMenu(TBlocks app,String[] items,String title,Displayable prev,String[] help)
   {
      super(items,title,prev,help);
      this.owner=app;
   }

   protected void select(int n)
   {
      try
      {
         switch(n)
         {
            case 0:     //PLAY!
               // The old canvas reference is cleared before gc so its memory can be reclaimed
               // before a second GameCanvas is allocated.
               owner.gameScreen=null;
               System.gc();
               // The blockset is applied just before the canvas is created, so a preset picked in
               // LevelMenu takes effect on the next game.
               Block3D.setMode(TBlocks.blockset);
               Display.getDisplay(TBlocks.getInstance()).setCurrent(owner.gameScreen=new GameCanvas());
               break;
            case 1:     //Level
            {
               String[] items={TBlocks.presetNames[0],
                  TBlocks.presetNames[1],TBlocks.presetNames[2],"User Defined..."};
               // The help strings run parallel to items. The entry for User Defined is null
               // because its text is chosen later in BoardOptions.
               String[] help={"5x5x10, 'flat' blockset","5x5x10, '3d' blockset",
                  "3x3x8, '3x3' blockset",null};
               Display.getDisplay(TBlocks.getInstance()).setCurrent(new LevelMenu(this,items,"Set Level",this,help));
               break;
            }
            case 2:     //High Scores
            {
               String[] items={TBlocks.presetNames[0],TBlocks.presetNames[1],
               TBlocks.presetNames[2],"Upload..."};
               // The last item, Upload, gets index 3, which ScoresMenu treats differently from the
               // three preset indices.
               Display.getDisplay(TBlocks.getInstance()).setCurrent(new ScoresMenu(this,items,"Upload Scores",this,null));
               break;
            }
            case 3:     //Help
               new MessageForm("TBlocks Help","Pile up as many of the falling blocks as you can. If a layer is complete, it will disappear. For each block you get points. Blocks will fall in increasing speed (level 0-9).  "
				 +"The higher the level and the earlier you drop, the more points you get. The game ends when your pile exceeds the uppermost layer."
               + "\nKey Controls:\n[7],[8],[9],[0] or joystick: Move block\n[1],[4]: Rotate block about x-axis\n[2],[5]: Rotate block about y-axis\n[3],[6]: Rotate block about z-axis.\n Questions and bug reports: support@puzzle-maker.example"
               ,    owner.menu);
               break;
            case 4:      //Quit
               // destroyApp saves the board settings and scores and then ends the MIDlet. The case
               // then runs on into default, which does nothing.
               owner.destroyApp(true);
            default:
               break;
         }
      }
      catch(Exception e)  {e.printStackTrace();}
   }
}
