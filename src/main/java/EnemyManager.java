import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 敌方坦克：从出生点进场，被摧毁后移除
public class EnemyManager {

    /**
     * The enemy tanks on the map, which also block the player's tank.
     */
    public Vector items = new Vector();
    private int spawnTimer;

    public void update() {
        // A new enemy comes every 20 updates while fewer than 4 are out and its spawn tile is
        // free.
        if (++spawnTimer >= 20 && items.size() < 4) {
            // The timer restarts even when the spawn tile is taken, so the next try comes 20
            // updates later.
            spawnTimer = 0;
            int[] spot = Sprite.map.getSpawn(-1);
            Enemy e = new Enemy(spot[0], spot[1]);
            boolean free = !e.collidesWith(Sprite.game.player);
            for (int i = 0; free && i < items.size(); i++) {
                free = !e.collidesWith((Enemy) items.elementAt(i));
            }
            if (free) {
                items.addElement(e);
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Enemy e = (Enemy) items.elementAt(i);
            // An enemy destroyed by a shell is already inactive and is not updated.
            if (e.active) {
                e.update();
            }
            // Checked after update, so enemies destroyed in BulletManager are removed here.
            if (!e.active) {
                items.removeElementAt(i);
            }
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            ((Enemy) items.elementAt(i)).draw(g);
        }
    }

    public void reset() {
        items.removeAllElements();
        spawnTimer = 0;
    }
}
