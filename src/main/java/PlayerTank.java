import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Directions used here: 1 and 2 move along x (negative and positive), 3 and 4 move along y
 * (negative and positive). speed 2 means star protection is active.
 */
public class PlayerTank
extends Sprite {
    /**
     * Signed velocity along the facing axis, 0 when stopped and limited to plus or minus 7.
     */
    private int speed2;
    private int fireTimer;
    private boolean firing;
    private boolean halfSpeed;
    private boolean teleporting;
    private boolean doubleShot;
    private int teleportTimer;
    private int starTimer;
    private int doubleShotTimer;
    private static Image tankImage;
    private static Image[] frames;
    private static Image superImage;
    private GameCanvas host;
    public int lives;
    public int status;
    public static int skin;
    public static Image background;
    private int savedY;
    private int savedX;
    private int savedDirection;

    public static void drawLevelBackground(Graphics g) {
        if (background == null) {
            // Skins are 0 to 3, so files c1 to c4 are used.
            background = GameUtils.loadImage("/images/c" + (skin + 1) + ".png");
        }
        g.drawImage(background, 88, 110, 3);
    }

    public static void nextSkin() {
        background = null;
        skin = (skin + 1) % 4;
    }

    public static void drawTankIcon(Graphics g, int x, int y, int frame) {
        if (tankImage == null) {
            tankImage = GameUtils.loadImage("/images/role.png");
        }
        // One 16x16 cell per frame parity column, with one row per skin.
        Drawer.drawRegion(g, tankImage, x, y, 16 * (frame % 2), skin * 16, 16, 16, 5);
    }

    public PlayerTank(GameCanvas host) {
        this.host = host;
        width = 16;
        height = 16;
        lives = 5;
    }

    public void enableDoubleShot() {
        doubleShot = true;
        doubleShotTimer = 240;
    }

    public void enableHalfSpeed() {
        halfSpeed = true;
    }

    public void activateStar() {
        speed = 2;
        starTimer = 150;
    }

    public void spawn() {
        if (tankImage == null) {
            tankImage = GameUtils.loadImage("/images/role.png");
        }
        // The frames array is allocated in the static block, so indexing is always safe here.
        if (frames[0] == null) {
            frames[0] = GameUtils.loadImage("/images/frame1.png");
        }
        if (frames[1] == null) {
            frames[1] = GameUtils.loadImage("/images/frame2.png");
        }
        if (superImage == null) {
            superImage = GameUtils.loadImage("/images/super.png");
        }
        map.placePlayer(this);
        direction = 3;
        active = true;
        speed = 2;
        // Brief protection after spawn. The update method counts this down and then drops speed to
        // 1.
        starTimer = 10;
        if (map != null) {
            map.updateCamera(this, true);
        }
        stop(0);
        doubleShot = false;
        teleporting = false;
        firing = false;
    }

    public void respawn() {
        direction = -1;
        lives = 5;
        active = true;
        stop(0);
        if (map != null) {
            map.updateCamera(this, true);
        }
        speed = 2;
        starTimer = 50;
        doubleShot = false;
        if (teleporting) {
            restoreState();
        }
        teleporting = false;
        firing = false;
    }

    public void tickLives() {
        // A tank with star protection active takes no lost life.
        if (!active || speed == 2) {
            return;
        }
        --lives;
        // The host is only notified at exactly 0, once per countdown.
        if (lives == 0) {
            host.loseLife();
        }
    }

    public void update() {
        if (!active) {
            return;
        }
        advanceTimer(3);
        if (firing) {
            // While fire is held, a shot goes out every third update. A press sets fireTimer to 2,
            // so the first shot comes on the next update.
            if (fireTimer >= 2) {
                fireTimer = 0;
                fire();
            } else {
                ++fireTimer;
            }
        } else {
            fireTimer = 0;
        }
        if (speed2 != 0) {
            moveTank();
        }
        // For 60 updates the direction cycles 1→3→2→4→1 to spin the tank. Then the saved position
        // is restored and the tank loses a life.
        if (teleporting) {
            if (teleportTimer < 60) {
                ++teleportTimer;
                // spin the tank while it is being teleported
                switch (direction) {
                    case 1: {
                        direction = 3;
                        break;
                    }
                    case 2: {
                        direction = 4;
                        break;
                    }
                    case 3: {
                        direction = 2;
                        break;
                    }
                    case 4: {
                        direction = 1;
                        break;
                    }
                }
            } else {
                teleporting = false;
                teleportTimer = 0;
                restoreState();
                stop(0);
                speed = 1;
                tickLives();
            }
        }
        if (speed == 2) {
            if (starTimer > 0) {
                --starTimer;
            } else {
                speed = 1;
            }
        }
        if (doubleShot) {
            if (doubleShotTimer > 0) {
                --doubleShotTimer;
            } else {
                doubleShot = false;
            }
        }
    }

    private void moveTank() {
        // Reset on every move, so the halved branches below only apply when something sets it
        // during the same call.
        halfSpeed = false;
        // Also blocked while teleporting, even if the map allows the move.
        if (!map.canMove(this, Math.abs(speed2) + 1) || teleporting) {
            return;
        }
        if (!canMoveAmong(host.enemies.items, Math.abs(speed2) + 1)) {
            return;
        }
        switch (direction) {
            case 1: {
                // Each move step adds 1 to the magnitude. From the key-press value of 2 it reaches
                // the limit of 7 after 5 updates.
                if (speed2 > -7) {
                    --speed2;
                }
                if (halfSpeed) {
                    moveX(speed2 / 2);
                    break;
                }
                moveX(speed2);
                break;
            }
            case 2: {
                if (speed2 < 7) {
                    ++speed2;
                }
                if (halfSpeed) {
                    moveX(speed2 / 2);
                    break;
                }
                moveX(speed2);
                break;
            }
            case 3: {
                if (speed2 > -7) {
                    --speed2;
                }
                if (halfSpeed) {
                    moveY(speed2 / 2);
                    break;
                }
                moveY(speed2);
                break;
            }
            case 4: {
                if (speed2 < 7) {
                    ++speed2;
                }
                if (halfSpeed) {
                    moveY(speed2 / 2);
                    break;
                }
                moveY(speed2);
                break;
            }
        }
    }

    private void saveState() {
        // Field names are crossed, savedY holds x, but restoreState reads them back the same way,
        // so the round trip is exact.
        savedY = x;
        savedX = y;
        savedDirection = direction;
    }

    private void restoreState() {
        x = savedY;
        y = savedX;
        direction = savedDirection;
    }

    public void teleport(int col, int row) {
        // Repeated calls while teleporting are ignored, so the first saved position is kept.
        if (teleporting) {
            return;
        }
        teleporting = true;
        saveState();
        stop(0);
        // Grid cells are 16 pixels. col maps to y and row maps to x, with one extra cell of y
        // offset.
        x = row * 16;
        y = col * 16 + 16;
    }

    public void render(Graphics g) {
        if (!active) {
            return;
        }
        int frame = 0;
        switch (direction) {
            case 1: {
                frame = 6;
                break;
            }
            case 2: {
                frame = 5;
                break;
            }
            case 3: {
                frame = 0;
                break;
            }
            case 4: {
                frame = 1;
            }
        }
        // The sprite sheet has a 2-frame animation on the timer parity, with one row per skin.
        Drawer.drawRegion(g, tankImage, screenX(), screenY(), width * (timer % 2), skin * 16, width, height, frame);
        if (2 == speed) {
            int w = superImage.getWidth() / 4;
            int dx = (w - width) / 2;
            int dy = (superImage.getHeight() - height) / 2;
            // The star overlay has 4 frames side by side and is centred on the tank. The source x
            // is w * timer, so timer must stay at or below 3 here.
            Drawer.drawRegion(g, superImage, screenX() - dx, screenY() - dy, w * timer, 0, w, superImage.getHeight(), 0);
        } else if (!teleporting) {
            g.drawImage(frames[timer % 2], screenX() + 8, screenY() + 8, 3);
        }
    }

    public void handleKey(int key) {
        if (teleporting) {
            return;
        }
        switch (key) {
            case 1: 
            case 50: {
                // Each direction key has a game-action code and a numeric keypad code (50, 52, 54,
                // 56 are '2', '4', '6', '8').
                speed2 = -2;
                direction = 3;
                break;
            }
            case 2: 
            case 52: {
                speed2 = -2;
                direction = 1;
                break;
            }
            case 5: 
            case 54: {
                speed2 = 2;
                direction = 2;
                break;
            }
            case 6: 
            case 56: {
                speed2 = 2;
                direction = 4;
                break;
            }
            case 8: 
            case 53: {
                // Ignored while a fire cycle is counting. Falling through the last case has no
                // effect.
                if (fireTimer != 0) break;
                firing = true;
                fireTimer = 2;
            }
        }
    }

    public void stop(int k) {
        speed2 = 0;
        firing = false;
    }

    private void fire() {
        if (!doubleShot) {
            Bullet b = this.createBullet();
            host.bullets.add(b);
            return;
        }
        // A double shot offsets the two bullets 4 pixels either side, across the direction of
        // travel.
        Bullet b1 = this.createBullet();
        Bullet b2 = this.createBullet();
        switch (direction) {
            case 1: 
            case 2: {
                b1.y -= 4;
                b2.y += 4;
                break;
            }
            case 3: 
            case 4: {
                b1.x -= 4;
                b2.x += 4;
                break;
            }
        }
        host.bullets.add(b1);
        host.bullets.add(b2);
    }

    /**
     * Bullets are 8x8 with speed 10 and are placed relative to the tank's corner according to
     * direction.
     */
    private Bullet createBullet() {
        Bullet b = new Bullet();
        b.speed = 10;
        b.direction = direction;
        b.width = 8;
        b.height = 8;
        switch (direction) {
            case 1: {
                b.x = x;
                b.y = this.y - 4;
                break;
            }
            case 2: {
                b.x = x + 6;
                b.y = this.y - 4;
                break;
            }
            case 3: {
                b.x = x + 4;
                b.y = this.y - 8;
                break;
            }
            case 4: {
                b.x = x + 4;
                b.y = this.y - 2;
            }
        }
        return b;
    }

    static {
        frames = new Image[2];
        skin = 0;
    }
}
