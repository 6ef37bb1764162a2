package zentelor.tblocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static zentelor.tblocks.Phone.await;
import static zentelor.tblocks.Phone.current;
import static zentelor.tblocks.Phone.shown;

import org.junit.Test;

/** Quit ends the MIDlet: this test has a JVM of its own */
public class QuitTest {
    @Test
    public void quitSavesBoardAndScoresAndTheNextStartLoadsThem() {
        MainMenu menu = Phone.start();
        menu.select(1);
        shown(LevelMenu.class).select(2);
        await(() -> current() == menu);
        TBlocks.scores[2][1] = 321;
        TBlocks.names[2][1] = "Zed";
        menu.select(4);
        TBlocks.width = TBlocks.height = TBlocks.depth = 0;
        TBlocks.blockset = "";
        TBlocks.scores[2][1] = 0;
        TBlocks.names[2][1] = "";
        new TBlocks();
        assertArrayEquals(new int[] {3, 3, 8}, new int[] {TBlocks.width, TBlocks.height, TBlocks.depth});
        assertEquals("3x3", TBlocks.blockset);
        assertEquals(321, TBlocks.scores[2][1]);
        assertEquals("Zed", TBlocks.names[2][1]);
    }
}
