package zentelor.tblocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static zentelor.tblocks.Phone.await;
import static zentelor.tblocks.Phone.current;
import static zentelor.tblocks.Phone.shown;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Quit ends the MIDlet: this test has a JVM of its own */
public class QuitTest {
    @Test
    public void quitSavesBoardAndScoresAndTheNextStartLoadsThem() throws Exception {
        MainMenu menu = Phone.start();
        menu.select(1);
        shown(LevelMenu.class).select(2);
        await(() -> current() == menu);
        TBlocks.scores[2][1] = 321;
        TBlocks.names[2][1] = "Zed";
        // Quit saves the board and the scores.
        menu.select(4);
        // Clearing the statics means the values read after the restart can only come from the
        // store.
        TBlocks.width = TBlocks.height = TBlocks.depth = 0;
        TBlocks.blockset = "";
        TBlocks.scores[2][1] = 0;
        TBlocks.names[2][1] = "";
        new TBlocks();
        assertArrayEquals(new int[] {3, 3, 8}, new int[] {TBlocks.width, TBlocks.height, TBlocks.depth});
        assertEquals("3x3", TBlocks.blockset);
        assertEquals(321, TBlocks.scores[2][1]);
        assertEquals("Zed", TBlocks.names[2][1]);

        // a new store, and the phone went off before Quit saved anything, twice
        TBlocks.getInstance().store.closeRecordStore();
        RecordStore.deleteRecordStore("tblocks");
        new TBlocks();
        new TBlocks();
        TBlocks.names[0][0] = "Kim";
        TBlocks.getInstance().saveScores(); // as the name box does
        TBlocks.names[0][0] = "";
        new TBlocks();
        assertEquals("Kim", TBlocks.names[0][0]);
    }
}
