/*
 * Tests drive the TBlocks MIDlet through its own screens, as a player would. Phone starts the
 * emulator and waits for screens to appear. Every test begins at the main menu, which `toMenu`
 * brings back before it. It moves on with `select`, `keyReleased` or `commandAction`, then waits
 * with `await` or `shown` before reading the next screen. Checks read and write the game's fields
 * directly: `board` indexed [z][x][y], `position` indexed x, y, z, `score` and `blockCount`. Tests
 * seed the static `TBlocks.scores`, `names` and board sizes themselves before they depend on them.
 */
package zentelor.tblocks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zentelor.tblocks.Phone.await;
import static zentelor.tblocks.Phone.current;
import static zentelor.tblocks.Phone.shown;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
    MainMenu menu;
    Command ok, back;

    @Before
    public void toMenu() {
        // Phone.start launches the emulator only on its first call in a JVM, calls startApp each
        // time and returns the MainMenu once it is the current screen.
        menu = Phone.start();
        // These are new Command objects, not the screens' own ones, handed to commandAction as if
        // the user pressed them.
        ok = new Command("Ok", Command.OK, 1);
        back = new Command("Back", Command.BACK, 1);
    }

    static String text(Form form) {
        // Reads the first item of the form, so a form whose first item is not a StringItem throws
        // ClassCastException.
        return ((StringItem)form.get(0)).getText();
    }

    /** Set Level: the preset on that line, then Start Game */
    GameCanvas startGame(int preset) {
        menu.select(1);
        shown(LevelMenu.class).select(preset);
        // The preset menu closes on its own after a choice, and Start Game is chosen only once the
        // main menu is back.
        await(() -> current() == menu);
        menu.select(0);
        return shown(GameCanvas.class);
    }

    /** {lowest, highest} place of the cubes along an axis, moved by offset */
    static int[] span(int[][] cells, int offset, int axis) {
        // Both ends start at the far extreme, so the first cell sets both of them, and no cells
        // gives {MAX_VALUE, MIN_VALUE}. For example, x offsets -1, 0, 1 at offset 2 give {1, 3}.
        int[] span = {Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (int[] cell : cells) {
            span[0] = Math.min(span[0], offset + cell[axis]);
            span[1] = Math.max(span[1], offset + cell[axis]);
        }
        return span;
    }

    /** {lowest, highest} place of the current block's cubes on the board along an axis */
    static int[] span(GameCanvas game, int axis) {
        // The axis index picks both the block's offset and each cell's coordinate, so 0 is x, 1 is
        // y and 2 is the height.
        return span(game.currentPiece.cells, game.position[axis], axis);
    }

    static int cubesOnBoard(GameCanvas game) {
        int n = 0;
        // Adds the byte values, which counts cubes only while each filled cell holds 1, as every
        // test writes.
        for (byte[][] layer : game.board) for (byte[] row : layer) for (byte b : row) n += b;
        return n;
    }

    /** fills every layer but one hole: no layer is full and the next block can't come in */
    static void fillToTheTop(GameCanvas game) {
        // The hole sits at x = 0, y = 0 in every layer, since x + y is 0 only there. No layer
        // becomes full, so nothing is cleared.
        for (int z = 0; z < game.layers; z++)
            for (int x = 0; x < game.columns; x++)
                for (int y = 0; y < game.rows; y++) game.board[z][x][y] = (byte)(x + y == 0 ? 0 : 1);
    }

    /** lands one block, then fills the board so that the next one passes the top */
    static void playToGameOver(GameCanvas game) {
        // The first drop on an empty board lands a block and scores. After the fill, the second
        // drop must end the game without counting another block.
        game.hardDrop();
        assertTrue(game.score > 0);
        fillToTheTop(game);
        game.hardDrop();
        assertTrue(game.gameOver);
        assertEquals(1, game.blockCount);
    }

    static OptionMenu open(OptionMenu menu, int line) {
        // Waits until another screen replaces the menu and returns it; anything but an OptionMenu
        // throws ClassCastException.
        menu.select(line);
        await(() -> current() != menu);
        return (OptionMenu)current();
    }

    static void choose(BoardOptions options, int line, int choice) {
        // The chosen line opens a list of choices, and the test waits until picking one brings the
        // options screen back.
        open(options, line).select(choice);
        await(() -> current() == options);
    }

    @Test
    public void startShowsTheMenuWithABlockBesideTheSelectedLineAndTheJoystickChooses() {
        assertEquals("TBlocks Menu", menu.title);
        assertArrayEquals(new String[] {"Start Game", "Set Level", "High Scores", "Help", "Quit"}, menu.items);
        menu.selected = 0;
        for (int i = 0; i < 3; i++) menu.keyReleased(menu.getKeyCode(Canvas.DOWN));
        menu.keyReleased(menu.getKeyCode(Canvas.UP));
        assertEquals(2, menu.selected);
        // Paints the menu into an offscreen image so its pixels can be read back.
        Image screen = Image.createImage(menu.getWidth(), menu.getHeight());
        menu.paint(screen.getGraphics());
        int[] beside = new int[34 * 17];
        // Reads a 34 by 17 pixel area starting 36 pixels from the right edge. Its top is 32 + 2 *
        // 15 - 8 = 54, with 2 being the selected line.
        screen.getRGB(beside, 0, 34, menu.getWidth() - 36, 32 + 2 * 15 - 8, 34, 17);
        // The mask drops the alpha byte, so any pixel that is not black counts as the drawn block.
        assertTrue(Arrays.stream(beside).anyMatch(rgb -> (rgb & 0xffffff) != 0));
        menu.keyReleased(menu.getKeyCode(Canvas.FIRE));
        shown(ScoresMenu.class);
    }

    @Test
    public void playMovesTurnsAndDropsTheBlockInsideTheBoard() {
        GameCanvas game = startGame(0);
        assertEquals(10, game.layers);
        // Each key pairs with the wall at the same index. LEFT must reach x = 0 and [9] x = 4; [8]
        // must reach y = 0 and DOWN y = 4. k % 2 picks the lowest span end for even k and the
        // highest for odd k.
        int[] keys = {game.getKeyCode(Canvas.LEFT), Canvas.KEY_NUM9, Canvas.KEY_NUM8, game.getKeyCode(Canvas.DOWN)};
        int[][] walls = {{0, 0}, {0, 4}, {1, 0}, {1, 4}};
        for (int k = 0; k < keys.length; k++) {
            // Extra presses after the block meets the wall must leave it against that wall.
            for (int i = 0; i < 6; i++) game.keyReleased(keys[k]);
            assertEquals(walls[k][1], span(game, walls[k][0])[k % 2]);
        }
        // The expected turn is the same rotateZ applied to a copy, and key [3] must give exactly
        // those cells.
        Block3D turned = new Block3D(game.currentPiece);
        turned.rotateZ(true);
        game.keyReleased(Canvas.KEY_NUM3);
        assertArrayEquals(turned.cells, game.currentPiece.cells);
        // The height is taken before the drop because the score is worked out from it.
        int height = game.position[2], cubes = game.currentPiece.cells.length;
        game.commandAction(TBlocks.dropCommand, game);
        // The drop is sent as a command, so the test waits for the block count to change rather
        // than reading it at once.
        await(() -> game.blockCount == 1);
        // With height 9 and 4 cubes, this expects (1 + 9) * 4 = 40.
        assertEquals((1 + height) * cubes, game.score);
        assertEquals(cubes, cubesOnBoard(game));
        assertEquals(1, game.filledLayers);
        int[] at = game.position.clone();
        // Marks as filled each cell the new block would take after one step toward lower x. This
        // needs each of its cubes at x ≥ 1, so key [7] must then leave it where it is.
        for (int[] cell : game.currentPiece.cells) game.board[at[2] + cell[2]][at[0] + cell[0] - 1][at[1] + cell[1]] = 1;
        game.keyReleased(Canvas.KEY_NUM7);
        assertArrayEquals(at, game.position); // no move into settled cubes
    }

    @Test
    public void exitPausesAndResumesOrLeavesForTheMenu() {
        GameCanvas game = startGame(0);
        // Exit is expected to pause the game, not leave it. While paused, key [7] must not move
        // the block.
        game.commandAction(TBlocks.exitCommand, game);
        assertTrue(game.paused);
        int x = game.position[0];
        game.keyReleased(Canvas.KEY_NUM7);
        assertEquals(x, game.position[0]);
        game.commandAction(game.resumeCommand, game);
        assertFalse(game.paused);
        // The [#] key must pause the game as well.
        game.keyReleased(Canvas.KEY_POUND);
        assertTrue(game.paused);
        game.commandAction(game.mainMenuCommand, game);
        // Main Menu must show the same MainMenu object again, not a new one.
        assertSame(menu, shown(MainMenu.class));
    }

    /**
     * The timeout fails the test, instead of hanging it, if the drop and the waiting paint block
     * each other.
     */
    @Test(timeout = 10000)
    public void aTopThreeScoreOnAPresetAsksTheNameAndMovesLowerEntriesDown() throws Exception {
        // 1000000 stays above this game's score and 1 stays below it, so the new score must land
        // second.
        TBlocks.scores[0] = new int[] {1000000, 1, 0, 0};
        TBlocks.names[0] = new String[] {"Ace", "Low", "Nobody", "Nobody"};
        GameCanvas game = startGame(0);
        synchronized (game) { // the drop that ends the game holds the board while the phone waits to paint it
            game.repaint();
            // The sleep gives the repaint time to be waiting on the lock before the game is ended.
            Thread.sleep(100);
            playToGameOver(game);
        }
        PlayerNameBox box = shown(PlayerNameBox.class);
        // A non-ASCII name checks that it survives both the score table and the store.
        box.setString("Zoë");
        box.commandAction(ok, box);
        assertSame(game, shown(GameCanvas.class));
        // "Low" must move from second place to third.
        assertArrayEquals(new String[] {"Ace", "Zoë", "Low"}, Arrays.copyOf(TBlocks.names[0], 3));
        assertArrayEquals(new int[] {1000000, game.score, 1}, Arrays.copyOf(TBlocks.scores[0], 3));
        byte[] saved = TBlocks.getInstance().store.getRecord(4);
        // The name is read from byte 2 to the end of record 4, decoded with the JVM's default
        // charset.
        assertEquals("Zoë", new String(saved, 2, saved.length - 2));
    }

    @Test
    public void gameOverWhenThePilePassesTheTopAsksNoNameForALowScoreOrOnABoardThatIsNoPreset() throws Exception {
        // Three scores of 1000000 keep any score of this game out of the top three, so no name box
        // may appear.
        TBlocks.scores[0] = new int[] {1000000, 1000000, 1000000, 0};
        GameCanvas game = startGame(0);
        playToGameOver(game);
        // The wait gives a name box time to appear if one wrongly would.
        Thread.sleep(300);
        assertSame(game, current());
        assertArrayEquals(new int[] {1000000, 1000000, 1000000, 0}, TBlocks.scores[0]);
        // A 4x4x8 board is not among the presets, so even a score of 0 against an empty table must
        // not be stored.
        TBlocks.width = 4;
        TBlocks.height = 4;
        TBlocks.depth = 8;
        TBlocks.scores[0] = new int[4];
        // Restart must build a new GameCanvas with the new sizes, which is why the test waits for
        // another screen.
        game.commandAction(game.restartCommand, game);
        await(() -> current() != game);
        GameCanvas other = (GameCanvas)current();
        playToGameOver(other);
        Thread.sleep(300);
        assertSame(other, current());
        assertArrayEquals(new int[4], TBlocks.scores[0]);
    }

    @Test
    public void fullLayersDisappearAndTheLayersAboveMoveDown() {
        GameCanvas game = startGame(0);
        // Layers 0 and 1 are filled completely, with one more cube at the corner of layer 2.
        for (int z = 0; z < 2; z++)
            for (byte[] row : game.board[z]) Arrays.fill(row, (byte)1);
        game.board[2][0][0] = 1;
        int cubes = game.currentPiece.cells.length;
        game.hardDrop();
        // Both full layers must vanish and the corner cube fall to layer 0. The landed block's
        // cubes stay, giving 1 + cubes in all.
        assertEquals(1, game.board[0][0][0]);
        assertEquals(1 + cubes, cubesOnBoard(game));
    }

    @Test
    public void turnsAboutAnAxisMirrorTheOtherTwoAfterTwoAndGiveTheBlockBackAfterFour() {
        // Every shape in all three pools is turned four times about each axis, starting from a
        // fresh copy each time.
        for (Vector pool : new Vector[] {Block3D.flatShapes, Block3D.sharedShapes, Block3D.shapes3d}) {
            for (Object shape : pool) {
                Block3D block = (Block3D)shape;
                for (int axis = 0; axis < 3; axis++) {
                    Block3D turned = new Block3D(block);
                    for (int turn = 1; turn <= 4; turn++) {
                        if (axis == 0) turned.rotateX(true);
                        if (axis == 1) turned.rotateY(true);
                        if (axis == 2) turned.rotateZ(true);
                        // Runs only after the second turn. The turned axis keeps its value and the
                        // other two change sign, so turning (1, 2, 0) about z gives (-1, -2, 0).
                        for (int i = 0; turn == 2 && i < block.cells.length; i++)
                            for (int a = 0; a < 3; a++)
                                assertEquals((a == axis ? 1 : -1) * block.cells[i][a], turned.cells[i][a]);
                    }
                    // After four turns both cells and edges must match in the same order, since
                    // assertArrayEquals compares element by element.
                    assertArrayEquals(block.cells, turned.cells);
                    assertArrayEquals(block.edges, turned.edges);
                }
            }
        }
    }

    @Test
    public void the3x3SetHasNoBlockWiderThan3AndTheFlatSetNoneHigherThanOneLayer() {
        Block3D.setMode("3x3");
        // 300 random draws per mode. A span difference below 3 means at most 3 cubes along each
        // axis.
        for (int n = 0; n < 300; n++) {
            int[][] cells = Block3D.randomShape().cells;
            for (int a = 0; a < 3; a++) {
                int[] span = span(cells, 0, a);
                assertTrue(span[1] - span[0] < 3);
            }
        }
        Block3D.setMode("flat");
        for (int n = 0; n < 300; n++)
            for (int[] cell : Block3D.randomShape().cells) assertEquals(0, cell[2]);
    }

    @Test
    public void setLevelChoosesAPresetForTheNextGameAndHelpDescribesIt() {
        menu.select(1);
        LevelMenu levels = shown(LevelMenu.class);
        // Two DOWNs should reach the third preset, whose help text is checked next.
        levels.keyReleased(levels.getKeyCode(Canvas.DOWN));
        levels.keyReleased(levels.getKeyCode(Canvas.DOWN));
        levels.commandAction(levels.helpCommand, levels);
        MessageForm help = shown(MessageForm.class);
        assertEquals("3x3x8, '3x3' blockset", text(help));
        help.commandAction(ok, help);
        // FIRE takes the highlighted preset, and the main menu returns on its own.
        shown(LevelMenu.class).keyReleased(levels.getKeyCode(Canvas.FIRE));
        await(() -> current() == menu);
        menu.select(0);
        GameCanvas game = shown(GameCanvas.class);
        assertArrayEquals(new int[] {3, 3, 8}, new int[] {game.columns, game.rows, game.layers});
        assertEquals("3x3", TBlocks.blockset);
    }

    @Test
    public void aUserDefinedBoardKeepsItsRulesAndIsTakenOnAcceptOnly() {
        menu.select(1);
        shown(LevelMenu.class).select(3);
        BoardOptions options = shown(BoardOptions.class);
        choose(options, 0, 0);
        assertEquals("3x3", options.blockSet);
        choose(options, 1, 0);
        OptionMenu sets = open(options, 3);
        sets.commandAction(sets.helpCommand, sets);
        assertEquals("Only flat blocks (sizeZ=1)", text(shown(MessageForm.class)));
        sets.select(0);
        await(() -> current() == options);
        assertArrayEquals(new int[] {4, 4}, new int[] {options.sizeX, options.sizeY});
        choose(options, 2, 4);
        options.select(5);
        await(() -> current() == menu);
        assertArrayEquals(new int[] {4, 4, 12}, new int[] {TBlocks.width, TBlocks.height, TBlocks.depth});
        assertEquals("flat", TBlocks.blockset);

        menu.select(1);
        shown(LevelMenu.class).select(3);
        BoardOptions again = shown(BoardOptions.class);
        choose(again, 0, 4);
        again.commandAction(back, again);
        await(() -> current() == menu);
        assertEquals(4, TBlocks.width);
        menu.select(0);
        GameCanvas game = shown(GameCanvas.class);
        assertEquals(12, game.layers);
        // Replacing the next block makes the block that follows the drop a known flat shape. It
        // must span columns 0 to 3, the full width.
        game.nextPiece = new Block3D((Block3D)Block3D.flatShapes.elementAt(0));
        game.commandAction(TBlocks.dropCommand, game);
        await(() -> game.blockCount == 1);
        assertArrayEquals(new int[] {0, 3}, span(game, 0));
    }

    @Test
    public void highScoresShowAPresetsThreeBestNamesAndScores() {
        TBlocks.names[1] = new String[] {"Ann", "Bo", "Cy", "Nobody"};
        TBlocks.scores[1] = new int[] {30, 20, 10, 0};
        menu.select(2);
        // The scores screen must list only the three best of preset 1, leaving out the fourth
        // entry.
        shown(ScoresMenu.class).select(1);
        assertEquals("Ann: 30\nBo: 20\nCy: 10", text(shown(MessageForm.class)));
    }

    @Test
    public void helpShowsHowToPlayAndTheKeysAndOkGoesBack() {
        menu.select(3);
        MessageForm help = shown(MessageForm.class);
        assertEquals("TBlocks Help", help.getTitle());
        assertTrue(text(help).contains("Key Controls:\n[7],[8],[9],[0] or joystick: Move block"));
        help.commandAction(ok, help);
        assertSame(menu, shown(MainMenu.class));
    }
}
