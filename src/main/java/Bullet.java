// 炮弹
public class Bullet extends Sprite {
    /**
     * True for a shell fired by an enemy tank, which hurts only the player; the player's shells
     * hurt only enemies.
     */
    public boolean fromEnemy;
}
