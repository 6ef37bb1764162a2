/*
 * Draws a scrolling list of text entries on a canvas under a red title bar, with a random block
 * preview beside the selected row. Key releases and commands become selection moves, a help form,
 * or a call to select, which subclasses supply. paint computes lastVisible, the last row that
 * fits, and keyReleased reads it to decide when to scroll, so scrolling depends on a paint having
 * run. goBack returns to parent, or ends the application when there is none.
 */
package zentelor.tblocks;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * a abstract menu class
 */
public abstract class OptionMenu
    extends Canvas
    implements CommandListener {
    /**
     * off screen buffer
     */
    Image buffer = Image.createImage(getHeight(), getWidth());

    /**
     * the buffer's graphics
     */
    Graphics bufferGraphics = buffer.getGraphics();

    /**
     * the menu entries
     */
    protected String[] items;

    /**
     * help texts for the menu entries
     */
    protected String[] helpTexts;

    /**
     * title of the menu
     */
    protected String title;

    /**
     * the display to return to, or null to exit
     */
    protected Displayable parent;

    /**
     * selected item
     */
    int selected = 0;

    /**
     * index of top visible item
     */
    int topIndex = 0;

    /**
     * index of last visible item
     */
    int lastVisible;

    BlockPreview preview;

    static Random random = new Random();

    Command helpCommand = new Command("Help", Command.SCREEN, 2);

    OptionMenu(String[] items, String title, Displayable parent,
        String[] helpTexts) {
        this.items = items;
        this.title = title;
        this.parent = parent;
        this.helpTexts = helpTexts;
        preview = new BlockPreview(34, 17);
        addCommand(new Command("Select", Command.OK, 1));
        addCommand(new Command((parent == null) ? "Exit" : "Back",
            Command.BACK, 2));
        setCommandListener(this);
        // selected is 0 here, so Help starts out only if the first entry has a help text;
        // keyReleased updates it after each move.
        if ((helpTexts != null) && (helpTexts[selected] != null)) {
            addCommand(helpCommand);
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            goBack();
        } else if (c.getCommandType() == Command.OK) {
            select(selected);
        } else if (c.getCommandType() == Command.SCREEN) {
            Display.getDisplay(TBlocks.getInstance()).setCurrent(new
                MessageForm(items[selected], helpTexts[selected], this));
        }
    }

    /**
     * moves the selection or selects the current entry
     *
     * @param keyCode the released key
     */
    protected void keyReleased(int keyCode) {
        switch(getGameAction(keyCode)) {
            case DOWN:
                if (selected < (items.length - 1)) {
                    selected++;
                    // lastVisible comes from the last paint; moving past it shifts the window down
                    // one row.
                    if (lastVisible < selected) {
                        topIndex++;
                    }
                    repaint();
                }
                break;

            case UP:
                if (selected > 0) {
                    selected--;
                    if (topIndex > selected) {
                        topIndex--;
                    }
                    repaint();
                }
                break;

            case FIRE:
                select(selected);
                return;
        }
        // Removing and re-adding keeps Help in step with the newly selected entry; FIRE returns
        // above, so this step is skipped for it.
        removeCommand(helpCommand);
        if ((helpTexts != null) && (helpTexts[selected] != null)) {
            addCommand(helpCommand);
        }
    }

    public void paint(Graphics g) {
        /* clear screen */
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        /* draw title */
        g.setColor(255, 0, 0);
        g.fillRect(1, 1, getWidth() - 2, 15);
        g.setColor(0, 0, 0);
        g.drawString(title, getWidth() / 2, 2, Graphics.HCENTER | Graphics.TOP);

        /* draw menu */
        int y = 25;
        int i;
        g.setColor(200, 200, 200);
        // Rows are 15 pixels apart starting at y = 25, and the loop stops after the last item or
        // once the next row would start below getHeight() - 15. With a height of 100, rows land at
        // 25, 40, 55, 70 and 85, so five fit and lastVisible = topIndex + 4.
        for (i = topIndex; true; i++) {
            g.drawString(items[i], getWidth() - 40, y, Graphics.RIGHT | Graphics.TOP);
            y += 15;
            if(y > (getHeight() - 15)) {
                /* don't let out of screen */
                break;
            }
            if(i == (items.length - 1))
            break;
        }
        lastVisible = i;

        /*draw a random block */
        int r = random.nextInt();
        // Taking the absolute value keeps r % 6 non-negative, so it can index one of the six color
        // rows.
        if (r < 0) {
            r = -r;
        }
        int[] c = TBlocks.colors[r % 6][0];
        // A new shape and color are drawn on each repaint. 32 + row * 15 roughly centers the
        // 17-pixel preview on the row whose text starts at 25 + row * 15, just right of the
        // labels, which end at getWidth() - 40.
        g.drawImage(preview.render(Block3D.randomShape(), c[0], c[1], c[2]),
            getWidth() - 36, 32 + (selected - topIndex) * 15,
            Graphics.VCENTER | Graphics.LEFT);

        /* draw arrows */
        g.setColor(50, 50, 100);
        // Small chevrons at the left edge show that entries are hidden above or below the visible
        // window.
        if (topIndex > 0) {
            g.drawLine(0 + 7, 25, 0 + 3, 25 + 4);
            g.drawLine(0 + 7, 25, 0 + 11, 25 + 4);
        }
        if (lastVisible < (items.length - 1)) {
            g.drawLine(0 + 7, getHeight() - 10, 0 + 3, getHeight() - 10 - 4);
            g.drawLine(0 + 7, getHeight() - 10, 0 + 11, getHeight() - 10 - 4);
        }
    }

    protected void goBack() {
        if (parent != null) {
            // parent is cleared before switching, so a second goBack on this menu ends the
            // application instead of returning again.
            Displayable d = parent;
            parent = null;
            Display.getDisplay(TBlocks.getInstance()).setCurrent(d);
        } else {
            TBlocks.getInstance().destroyApp(true);
        }
    }

    /**
     * Called with the chosen index on Select or FIRE; subclasses decide what it means.
     */
    protected abstract void select(int index);
}
