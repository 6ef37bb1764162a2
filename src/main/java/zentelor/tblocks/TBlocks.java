/*
 * MIDlet holding game-wide settings (board size, blockset, preset names, colour shades) and a
 * three-by-three high-score table. It loads these from the record store "tblocks" on construction
 * and writes them back on quit. Record 1 holds six bytes of board size, record 2 the blockset
 * name, and records 3 to 11 one score entry each: a two-byte big-endian score followed by the name
 * bytes. Other screens reach the MIDlet through getInstance.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class TBlocks extends MIDlet
{
   private static TBlocks instance=null;
   /**
    * Six colour groups, each with five RGB triples whose nonzero components fall from 255 to 50 in
    * steps of 50.
    */
   static int colors[][][]={
      {{0,255,0},{0,200,0},{0,150,0},{0,100,0},{0,50,0}},
      {{0,0,255},{0,0,200},{0,0,150},{0,0,100},{0,0,50}},
      {{255,0,0},{200,0,0},{150,0,0},{100,0,0},{50,0,0}},
      {{255,255,0},{200,200,0},{150,150,0},{100,100,0},{50,50,0}},
      {{0,255,255},{0,200,200},{0,150,150},{0,100,100},{0,50,50}},
      {{255,0,255},{200,0,200},{150,0,150},{100,0,100},{50,0,50}}
   };
   private static String[] menuItems={"Start Game","Set Level","High Scores","Help","Quit"};
   static final String[] presetNames={"Flatland","3dMaster","Claustrophobia"};
   OptionMenu menu=new MainMenu(this,menuItems,"TBlocks Menu",null,null);
   static final String defaultName="Nobody";
   static String[][] names={{defaultName,defaultName,defaultName,defaultName},
                   {defaultName,defaultName,defaultName,defaultName},
                   {defaultName,defaultName,defaultName,defaultName}};
   /**
    * Row i matches presetNames[i]. Load and save touch only columns 0 to 2 of each row.
    */
   static int[][] scores=new int[3][4];

   public static int width=5,height=5,depth=10;
   public static String blockset="flat";
   public static final Command dropCommand=new Command("Drop",Command.SCREEN,1);
   public static final Command exitCommand=new Command("Exit",Command.SCREEN,1);
   public Command primaryCommand=dropCommand;
   public Command secondaryCommand=exitCommand;
   public int pauseKey=Canvas.KEY_POUND;
   public int dropKey=Canvas.KEY_STAR;
   protected GameCanvas gameScreen=null;
   RecordStore store;
   /**
    * Returns null until the constructor has run.
    */
   public static TBlocks getInstance() {return instance;}

   public TBlocks()
   {
      Block3D.initShapes();
      Block3D.setMode("3d");
      instance=this;	
      try
      {
         store=RecordStore.openRecordStore("tblocks",false);
         byte[] data=store.getRecord(1);
         int[] boardBytes=new int[data.length];
         for(int k=0;k<data.length;++k)
            boardBytes[k]=(data[k]<0)?data[k]+256:data[k];
         if(data.length==6) // else Quit never saved the board: the records still hold {0}
         {
            // The size is read back big-endian, so bytes {0,10} give a width of 10.
            width=boardBytes[0]*256+boardBytes[1];
            height=boardBytes[2]*256+boardBytes[3];
            depth=boardBytes[4]*256+boardBytes[5];
            byte[] b=store.getRecord(2);
            blockset=new String(b,0,b.length);
         }
         for(short i=0;i<3;++i)
         for(int j=0;j<3;++j)
         {
            // Record ids run 3 + i*3 + j, so the entry at i=1, j=2 is record 8.
            data=store.getRecord(3+i*3+j);
            int[] scoreBytes={(data[0]<0)?data[0]+256:data[0],(data[1]<0)?data[1]+256:data[1]};
            // The short cast turns stored values from 32768 to 65535 into negative scores.
            scores[i][j]=(short)(scoreBytes[0]*256+scoreBytes[1]);
            names[i][j]=new String(data,2,data.length-2);

         }
      }
      catch(RecordStoreNotFoundException ex)
      {
         try
         {
            // A new store gets eleven one-byte {0} records, which RMS numbers 1 to 11, matching
            // the layout the reader and save expect.
            store=RecordStore.openRecordStore("tblocks",true);
            byte[] b={0};
            // board size, blockset, then one record per score entry
            for(int i=0;i<11;++i)
               store.addRecord(b,0,1);
         }
         catch(Exception e){
	   // With no store, save and saveScores return without writing anything.
	   store=null;
         }
      }
      catch(Exception ex) {
         // e.g. a score record never saved: the store stays open, to save them
      }

   }
   public void save()
   {
      try
      {
	 if(store==null) {
	    return;
         }
         // Splits each size into a high byte and a low byte, the reverse of loading. For example,
         // 10 becomes {0,10}.
         byte[] data={(byte)(width/256),(byte)(width%256),
         (byte)(height/256),(byte)(height%256),
         (byte)(depth/256),(byte)(depth%256)};
         System.err.println("bishier");
         store.setRecord(1,data,0,6);
         store.setRecord(2,blockset.getBytes(),0,blockset.length());
         System.err.println("bishier2");
         saveScores();
         // Only save closes the store, after both the board records and the score records are
         // written.
         store.closeRecordStore();
         System.err.println("bishier7");
      }
      catch(Exception e2)
      {
         System.err.println("bishier8");
      }
   }
   protected void saveScores()
   {
	   if(store==null) return;
     System.err.println("bishier4");
     try
      {
	 // One buffer is reused for every entry. Only the first name.length+2 bytes are stored, so
	 // bytes left over from an earlier, longer name never reach a record.
	 byte[] record=new byte[100];
	 for(short i=0;i<3;++i)
	   for(int j=0;j<3;++j)
	     {
		record[0]=(byte)(scores[i][j]/256);
		record[1]=(byte)(scores[i][j]%256);
		byte[] name=names[i][j].getBytes();
		System.arraycopy(name,0,record,2,name.length);
		store.setRecord(3+3*i+j,record,0,name.length+2);
	     }
      } catch(Exception ee) {}
   }
   /**
    * The menu is dropped and everything is saved before the platform is told the MIDlet is
    * finished.
    */
   protected void destroyApp(boolean unconditional)
   {
      menu=null;
      save();
      notifyDestroyed();
   }
   protected void pauseApp()
   {
      if(gameScreen!=null) {

      }
   }
   protected void startApp()
   {
      // startApp runs on first start and on every resume, so the player always lands on the main
      // menu with no game screen kept.
      gameScreen=null;
      Display.getDisplay(this).setCurrent(menu);

   }

}
