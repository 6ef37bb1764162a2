package zentelor.tblocks;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * a class for rendering little block preview images
 */
public class BlockPreview {
    /**
     * the x coordinates of the vertices in the rasterized view
     */
    int[][] xs = new int[ 3][ 5];

    /**
     * the y coordinates of the vertices in the rasterized view
     */
    int[][] ys = new int[ 3][ 3];

    /**
     * the image for rendering
     */
    Image image;

    /**
     * the image's graphics
     */
    Graphics graphics;

    /**
     * current image width
     */
    int width;

    /**
     * current image height
     */
    int height;

    /**
     * contructor
     */
    public BlockPreview(int width, int height) {
        // none
        setSize(width, height);
    }

    /**
     * render a shape
     *
     * @param s the shape
     * @param r red color component
     * @param g green color component
     * @param b blue color component
     */
    public Image render(Block3D s, int r, int g, int b) {
        // The same image is redrawn for every shape, so it is cleared to black first.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(r, g, b);
        for (int i = 0; i < s.edges.length; i++) {
            // Vertex coordinates map to table indexes: depth and y go through (v+1)>>1 into 0..2,
            // and x goes through (x+3)>>1 into 0..4. For example, x = -3, -1, 1, 3, 5 give columns
            // 0 to 4. Values outside these ranges throw.
            graphics.drawLine(
                xs[ (s.edges[ i][ 0][ 2] + 1) >> 1][ (s.edges[ i][ 0][ 0] + 3) >> 1],
                ys[ (s.edges[ i][ 0][ 2] + 1) >> 1][ (s.edges[ i][ 0][ 1] + 1) >> 1],
                xs[ (s.edges[ i][ 1][ 2] + 1) >> 1][ (s.edges[ i][ 1][ 0] + 3) >> 1],
                ys[ (s.edges[ i][ 1][ 2] + 1) >> 1][ (s.edges[ i][ 1][ 1] + 1) >> 1]);
        }
        // Callers get the shared image, and the next render overwrites it.
        return image;
    }

    /**
     * set size of the preview image
     *
     * @param size_x the width
     * @param size_y the height
     */
    public void setSize(int size_x, int size_y) {
        this.width = size_x;
        this.height = size_y;
        // Four pixels are kept for the depth shift of up to 2*2, and one more so the far edge
        // stays inside. For 34x17, xs[2][4] = 4 + 29 = 33 and ys[2][2] = 4 + 12 = 16.
        int incy = height - 4 - 1;
        int incx = width - 4 - 1;
        for (int y = 0; y < 3; y++) {
            // Each depth layer is shifted two pixels right and two pixels down.
            int yb = y << 1;
            for (int x = 0; x < 5; x++) {
                this.xs[ y][ x] = yb + x * incx / 4;
            }
            for (int x = 0; x < 3; x++) {
                this.ys[ y][ x] = yb + x * incy / 2;
            }
        }
        graphics = null;
        image = null;
        image = Image.createImage(size_x, size_y);
        graphics = image.getGraphics();
    }
}
