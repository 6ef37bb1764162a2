/*
 * Edits a user-defined board size and block set. Width, height, depth and block set are copied
 * from TBlocks when the menu is built, changed through small sub-menus, and written back to
 * TBlocks only when Accept is chosen, so leaving with Back discards them. Each sub-menu is an
 * OptionMenu with this menu as parent, so its goBack returns here. paint rebuilds the first four
 * entry labels from the working values on every repaint.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class BoardOptions
    extends OptionMenu {
    /**
     * current width
     */
    int sizeX = TBlocks.width;

    /**
     * current height
     */
    int sizeY = TBlocks.height;

    /**
     * current depth
     */
    int sizeZ = TBlocks.depth;

    /**
     * current block set
     */
    String blockSet = TBlocks.blockset;

    /**
     * Six entries: 0 to 3 are labels that paint fills in, 4 stays blank as a spacer and does
     * nothing when selected, and 5 is Accept.
     */
    public BoardOptions(Displayable parent) {
        super(new String[ 6], "User Defined", parent, null);
        items[ 4] = "";
        items[ 5] = "Accept";
    }

    protected void select(int index) {
        // Entry i stands for the value i + 3, so picking "5" (index 2) sets a size of 5.
        String[] numbers = new String[] {"3", "4", "5", "6", "7"};

        switch (index) {
            case 0: // size x
                Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                    OptionMenu(numbers, "Size X", this, null) {
                    public void select(int index) {
                        sizeX = index + 3;
                        // A width of 3 only fits the 3x3 block set, so picking it switches the
                        // set; the Block Set sub-menu keeps the reverse rule.
                        if (sizeX <= 3) {
                            blockSet = "3x3";
                        }

                        goBack();
                    }
                }
                );
                break;
            case 1: // size  y
                Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                    OptionMenu(numbers, "Size Y", this, null) {
                    public void select(int index) {
                        sizeY = index + 3;
                        if (sizeY <= 3) {
                            blockSet = "3x3";
                        }

                        goBack();
                    }
                }
                );
                break;
            case 2: // size z
                // Depth choices run from 8 to 12, hence the offset of 8 below.
                numbers = new String[] {"8", "9", "10", "11", "12"};
                Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                    OptionMenu(numbers, "Size Z", this, null) {
                    public void select(int index) {
                        sizeZ = index + 8;

                        goBack();
                    }
                }
                );
                break;
            case 3: // block set
                String[] bsets = new String[] {"flat", "3x3", "3d"};
                String[] desc = new String[] {
                    "Only flat blocks (sizeZ=1)",
                    "Only blocks not bigger than 3x3x3", "All Blocks"
                };
                Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                    OptionMenu(bsets, "Block Set", this, desc) {
                    public void select(int index) {
                        blockSet = items[index];
                        // The flat and 3d sets need at least 4 in X and Y, so a size of 3 is
                        // raised to 4; for example 3x5 becomes 4x5.
                        if (!blockSet.equals("3x3")) {
                            if (sizeX < 4) {
                                sizeX = 4;
                            }
                            if (sizeY < 4) {
                                sizeY = 4;
                            }
                        }

                        goBack();
                    }
                }
                );
                break;
            case 5: // accept
                // Because the values are published only here, TBlocks stays untouched if the menu
                // is left by Back.
                TBlocks.width = sizeX;
                TBlocks.height = sizeY;
                TBlocks.depth = sizeZ;
                TBlocks.blockset = blockSet;
                goBack();
                break;
        }
    }

    public void paint(Graphics g) {
        items[ 0] = "Size X (" + sizeX + ")";
        items[ 1] = "Size Y (" + sizeY + ")";
        items[ 2] = "Size Z (" + sizeZ + ")";
        items[ 3] = "Block Set (" + blockSet + ")";

        super.paint(g);
    }
}
