/*
 * Paints a one-row bar for a GameCanvas over a black background: the 1-based level on the left, a
 * preview of the next piece in the center and the score on the right.
 */
package zentelor.tblocks;

import javax.microedition.lcdui.Graphics;

/**
 * the status bar
 */
public class StatusBar {
    BlockPreview preview;
    /**
     * width of status bar
     */
    protected int width;
    /**
     * height of status bar
     */
    protected int height;

    public StatusBar(int width, int height) {
        this.width = width;
        this.height = height;
        // The preview image is twice as wide as it is tall and fills the bar's full height.
        preview = new BlockPreview(this.height * 2, this.height);
    }

    public void draw(Graphics g, GameCanvas c) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);

        g.setColor(255, 255, 0);

        g.drawString("Level: " + (c.level + 1), 0, 0, Graphics.LEFT | Graphics.TOP);

        g.drawImage(preview.render(c.nextPiece, 200, 200, 255),
            width / 2, 0, Graphics.HCENTER | Graphics.TOP);

        g.drawString(Integer.toString(c.score),
            width, 0, Graphics.RIGHT | Graphics.TOP);
    }
}
