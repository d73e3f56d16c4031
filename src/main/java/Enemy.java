/*
 * Drives one enemy tank per update. It moves by its speed only when the map, the player's tank and
 * the other enemies all leave room. Each move has a 1 in 20 chance of picking a new random
 * direction, and being blocked always picks one. When no cooldown is pending it fires if
 * isApproaching(game.player) holds or on a 1 in 15 chance, then waits 10 updates before it may
 * fire again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 敌方坦克：漫游，受阻或随机转向，朝向玩家或随机开火
public class Enemy extends Sprite {

    /**
     * Transform by direction (1 left, 2 right, 3 up, 4 down), as PlayerTank.render chooses it.
     */
    private static final int[] transforms = {0, 6, 5, 0, 1};
    /**
     * Static, so every enemy shares one image, loaded the first time any enemy is drawn.
     */
    private static Image image;
    /**
     * Updates left before the tank may fire again; it starts at 0, so a new tank may fire on its
     * first update.
     */
    private int fireCooldown;

    public Enemy(int x, int y) {
        this.x = x;
        this.y = y;
        width = 16;
        height = 16;
        speed = 2;
        direction = GameUtils.randomInt(1, 4);
        active = true;
    }

    public void update() {
        advanceTimer(1);
        if (map.canMove(this, speed) && canMoveTo(game.player, speed)
                && canMoveAmong(game.enemies.items, speed)) {
            moveByDirection(speed);
            if (GameUtils.randomInt(0, 19) == 0) {
                direction = GameUtils.randomInt(1, 4);
            }
        } else {
            direction = GameUtils.randomInt(1, 4);
        }
        if (fireCooldown > 0) {
            fireCooldown--;
        } else if (isApproaching(game.player) || GameUtils.randomInt(0, 14) == 0) {
            Bullet b = new Bullet();
            b.fromEnemy = true;
            b.width = 8;
            b.height = 8;
            b.speed = 6;
            b.direction = direction;
            // Taking y as the bottom edge, these offsets centre the 8x8 shell on the 16x16 tank.
            // For a tank at 32, 112, the shell spans 36 to 44 across and 100 to 108 up.
            b.x = x + 4;
            b.y = y - 4;
            game.bullets.add(b);
            fireCooldown = 10;
        }
    }

    public void draw(Graphics g) {
        if (image == null) {
            image = GameUtils.loadImage("/images/enemy.png");
        }
        // Uses width * timer as the source x, which picks the animation frame from a strip of
        // 16-pixel frames. The transform then turns or mirrors that frame to face the direction.
        Drawer.drawRegion(g, image, screenX(), screenY(), width * timer, 0, width, height, transforms[direction]);
    }
}
