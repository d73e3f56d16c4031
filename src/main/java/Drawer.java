import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 图片区域绘制
public class Drawer {

    /**
     * Draws the w x h region at (sx, sy) of the image with its top left corner at (x, y). The
     * transform is one of MIDP's Sprite.TRANS_* values, 0 for none.
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h, int transform) {
        // With a TOP|LEFT anchor, (x, y) is the top left of the region after the transform is
        // applied.
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
