/*
 * Keeps the shells in flight, moves them, settles what they hit and draws them. GameCanvas reaches
 * it as game.bullets: Enemy.update adds enemy shells through add, and update and draw run once per
 * frame. Each update visits every shell once, moves it, then tests it against either the player or
 * the enemy list depending on fromEnemy. A shell that goes out of view or hits something is marked
 * inactive and dropped in the same pass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 飞行中的炮弹
public class BulletManager {

    /**
     * Shells in the order they were added; only update (one at a time) and reset (all at once)
     * remove them.
     */
    private Vector shells = new Vector();
    private Image image;

    public void add(Bullet b) {
        b.active = true;
        shells.addElement(b);
    }

    /**
     * Moves each shell by its speed; the map stops it at solid tiles. A player's shell destroys
     * the enemy tank it touches, an enemy's shell costs the player one HP.
     */
    public void update() {
        GameCanvas game = Sprite.game;
        // Going from the last index down lets removeElementAt(i) drop a spent shell without
        // shifting the shells not yet visited.
        for (int i = shells.size() - 1; i >= 0; i--) {
            Bullet b = (Bullet) shells.elementAt(i);
            // When the map refuses the move, the shell stays where it is for this update and is
            // not deactivated here.
            if (b.active && Sprite.map.canMove(b, b.speed)) {
                b.moveByDirection(b.speed);
                if (b.isOutOfView()) {
                    b.active = false;
                }
            }
            if (b.active && b.fromEnemy) {
                if (b.collidesWith(game.player)) {
                    b.active = false;
                    game.player.loseHp();
                    game.effects.onBulletHit(b);
                }
            } else if (b.active) {
                // The first enemy touched takes the shell and the loop breaks, so one shell
                // destroys at most one tank. The enemy is only marked inactive here; EnemyManager
                // drops it on its own update.
                for (int j = 0; j < game.enemies.items.size(); j++) {
                    Enemy e = (Enemy) game.enemies.items.elementAt(j);
                    if (b.collidesWith(e)) {
                        b.active = false;
                        e.active = false;
                        game.progress++;
                        game.effects.showScorePopup(e.x, e.y, 10);
                        game.effects.onBulletHit(b);
                        break;
                    }
                }
            }
            if (!b.active) {
                shells.removeElementAt(i);
            }
        }
    }

    public void draw(Graphics g) {
        if (image == null) {
            image = GameUtils.loadImage("/images/bullet.png");
        }
        for (int i = 0; i < shells.size(); i++) {
            Bullet b = (Bullet) shells.elementAt(i);
            g.drawImage(image, b.screenX(), b.screenY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void reset() {
        shells.removeAllElements();
    }
}
