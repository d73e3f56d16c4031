/*
 * Keeps the power-ups lying on the map. Each update, any pickup the player's tank touches applies
 * its kind and is removed at once. Each draw shows every pickup as its icon cut from a strip in
 * the pickup image.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 地图上的道具，绘制在坦克之下
public class PickupManager {

    private Vector items = new Vector();
    private Image image;

    /**
     * Lays a power-up of the kind centred on the 16x16 tile whose bottom left corner is x, y.
     */
    public void spawn(int x, int y, int kind) {
        Pickup p = new Pickup();
        p.width = Pickup.iconWidth;
        p.height = Pickup.iconHeight;
        // Centres the 12x12 icon in the tile; y is a bottom edge, so it moves up. For a tile at
        // 32, 48 the pickup sits at 34, 46, leaving 2 pixels on each side.
        p.x = x + (16 - p.width) / 2;
        p.y = y - (16 - p.height) / 2;
        p.kind = kind;
        p.active = true;
        items.addElement(p);
    }

    public void update() {
        PlayerTank player = Sprite.game.player;
        // Going backward lets a taken pickup be removed without skipping the next one.
        for (int i = items.size() - 1; i >= 0; i--) {
            Pickup p = (Pickup) items.elementAt(i);
            if (!p.collidesWith(player)) {
                continue;
            }
            switch (p.kind) {
                case 0:
                    player.enableDoubleShot();
                    break;
                case 1:
                    player.activateStar();
                    break;
                case 2:
                    // Sets HP straight to 5 rather than adding to it. A kind outside 0 to 3
                    // matches no case but is still removed.
                    player.hp = 5;
                    break;
                case 3:
                    Sprite.game.lives++;
                    break;
            }
            items.removeElementAt(i);
        }
    }

    public void draw(Graphics g) {
        if (image == null) {
            image = GameUtils.loadImage("/images/pickup.png");
        }
        for (int i = 0; i < items.size(); i++) {
            Pickup p = (Pickup) items.elementAt(i);
            // The kind selects the icon, so kind 2 is cut from x = 24 of the strip.
            Drawer.drawRegion(g, image, p.screenX(), p.screenY(), p.kind * p.width, 0, p.width, p.height, 0);
        }
    }

    public void reset() {
        items.removeAllElements();
    }
}
