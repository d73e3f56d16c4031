import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 击中火花和得分数字，绘制在坦克之上
public class EffectManager {

    /**
     * Each effect is {x, y, points, age} in map coordinates; points 0 is a hit flash centred on
     * x, y, any other a score rising from x, y (its bottom left corner).
     */
    private Vector items = new Vector();
    private Image flashImage;

    public void onBulletHit(Bullet b) {
        // The flash sits on the shell's centre, since y is the bottom edge; an 8x8 shell at (100,
        // 50) flashes at (104, 46).
        items.addElement(new int[]{b.x + b.width / 2, b.y - b.height / 2, 0, 0});
    }

    public void showScorePopup(int x, int y, int points) {
        // The score counts as soon as the popup is made, not when it fades.
        Sprite.game.score += points;
        items.addElement(new int[]{x, y, points, 0});
    }

    public void update() {
        // Walks backwards so removals do not skip an effect.
        for (int i = items.size() - 1; i >= 0; i--) {
            int[] e = (int[]) items.elementAt(i);
            e[3]++;
            if (e[2] != 0) {
                // A score rises 2 pixels an update, so it is drawn at most 16 pixels above where
                // it started.
                e[1] -= 2;
            }
            // A flash lasts 3 updates, a score 8.
            if (e[3] > (e[2] == 0 ? 3 : 8)) {
                items.removeElementAt(i);
            }
        }
    }

    public void draw(Graphics g) {
        if (flashImage == null) {
            flashImage = GameUtils.loadImage("/images/flash.png");
        }
        for (int i = 0; i < items.size(); i++) {
            int[] e = (int[]) items.elementAt(i);
            int x = Sprite.map.toScreenX(e[0]);
            int y = Sprite.map.toScreenY(e[1]);
            if (e[2] == 0) {
                g.drawImage(flashImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                TileMap.drawNumber(g, e[2], Integer.toString(e[2]).length(), x, y - 7);
            }
        }
    }

    public void reset() {
        items.removeAllElements();
    }
}
