/*
 * Player-controlled tank sprite. Key input sets direction, velocity and a firing flag, and each
 * call to update turns these into movement, bullets and countdowns. Movement speeds up by one
 * pixel per update up to 7 and is blocked by the map and by the host's enemy tanks. A speed value
 * of 2 marks star protection: loseHp ignores hits while it holds, and render draws the super
 * overlay. A teleport saves the position, spins the tank for 60 updates, then puts it back and
 * costs one HP. Static members hold the chosen skin and shared images so that menus can draw the
 * tank without an instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerTank
extends Sprite {
    /**
     * Signed pixels per move along the facing axis. It is negative for left and up, set to
     * magnitude 2 by a key press, and grows to at most 7.
     */
    private int velocity;
    /**
     * Counts updates between shots while firing.
     */
    private int fireTimer;
    private boolean firing;
    private boolean halfSpeed;
    private boolean teleporting;
    private boolean doubleShot;
    /**
     * Counts 0 to 60 during a teleport.
     */
    private int teleportTimer;
    /**
     * Updates left before speed drops from 2 back to 1.
     */
    private int starTimer;
    private int doubleShotTimer;
    private static Image tankImage;
    /**
     * Two-frame overlay drawn when neither star nor teleport is active. The array is created in
     * the static block, and spawn fills it.
     */
    private static Image[] frames;
    private static Image superImage;
    private GameCanvas host;
    /**
     * Starts at 5. host.loseLife is called when it reaches 0.
     */
    public int hp;
    public int status;
    /**
     * Skin index 0 to 3. It selects the row in role.png and the number of the preview file.
     */
    public static int skin;
    /**
     * Cached preview image. Setting it to null makes drawSkinPreview load the one for the current
     * skin.
     */
    public static Image skinPreview;
    /**
     * Snapshot taken by teleport and restored when it ends or on respawn.
     */
    private int savedX;
    private int savedY;
    private int savedDirection;

    /**
     * Loads /images/c1.png through c4.png for skins 0 to 3, so skin 2 loads c3.png.
     */
    public static void drawSkinPreview(Graphics g) {
        if (skinPreview == null) {
            skinPreview = GameUtils.loadImage("/images/c" + (skin + 1) + ".png");
        }
        g.drawImage(skinPreview, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Clears the preview so that the next draw loads the image for the new skin.
     */
    public static void nextSkin() {
        skinPreview = null;
        skin = (skin + 1) % 4;
    }

    /**
     * role.png holds 16x16 cells. The column follows the frame's parity and the row follows the
     * skin. Transform 5 matches the one render uses for direction 2.
     */
    public static void drawTankIcon(Graphics g, int x, int y, int frame) {
        if (tankImage == null) {
            tankImage = GameUtils.loadImage("/images/role.png");
        }
        Drawer.drawRegion(g, tankImage, x, y, 16 * (frame % 2), skin * 16, 16, 16, 5);
    }

    /**
     * Images are not loaded here but in spawn.
     */
    public PlayerTank(GameCanvas host) {
        this.host = host;
        width = 16;
        height = 16;
        hp = 5;
    }

    /**
     * Double shot lasts 240 updates before update clears it.
     */
    public void enableDoubleShot() {
        doubleShot = true;
        doubleShotTimer = 240;
    }

    public void enableHalfSpeed() {
        halfSpeed = true;
    }

    /**
     * Star protection ends on the 151st update: starTimer counts 150 down to 0, and the next
     * update sets speed to 1.
     */
    public void activateStar() {
        speed = 2;
        starTimer = 150;
    }

    /**
     * Faces direction 3, the one UP selects, with a 10-update star as spawn protection. HP is not
     * reset here.
     */
    public void spawn() {
        if (tankImage == null) {
            tankImage = GameUtils.loadImage("/images/role.png");
        }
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
        starTimer = 10;
        if (map != null) {
            map.updateCamera(this, true);
        }
        stop(0);
        doubleShot = false;
        teleporting = false;
        firing = false;
    }

    /**
     * Restores full HP and gives a 50-update star. A direction of -1 matches no case, so render
     * draws with transform 0 until a direction key is pressed. A respawn during a teleport first
     * returns the tank to its saved spot.
     */
    public void respawn() {
        direction = -1;
        hp = 5;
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

    public void loseHp() {
        // A tank with star protection active takes no hit.
        if (!active || speed == 2) {
            return;
        }
        --hp;
        if (hp == 0) {
            host.loseLife();
        }
    }

    /**
     * A fire press sets fireTimer to 2, so the next update shoots at once. Holding fire then
     * shoots every third update: 0, 1, 2, fire.
     */
    public void update() {
        if (!active) {
            return;
        }
        advanceTimer(3);
        if (firing) {
            if (fireTimer >= 2) {
                fireTimer = 0;
                fire();
            } else {
                ++fireTimer;
            }
        } else {
            // Zeroing here re-arms handleKey, which starts firing only while fireTimer is 0.
            fireTimer = 0;
        }
        if (velocity != 0) {
            moveTank();
        }
        // For 60 updates the direction cycles 1→3→2→4→1 to spin the tank. Then the saved position
        // is restored and the tank loses one HP.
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
                // Speed is set to 1 before loseHp so that the teleport hit is taken even under
                // star protection.
                restoreState();
                stop(0);
                speed = 1;
                loseHp();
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

    /**
     * Checks the map and the enemy tanks with a lookahead of |velocity| + 1, then steps velocity
     * one unit toward plus or minus 7 and moves. After UP, velocity -2 becomes -3 and the tank
     * moves 3 pixels up. This equals the checked distance, except once the speed cap of 7 is
     * reached.
     */
    private void moveTank() {
        halfSpeed = false;
        // A teleporting tank does not move.
        if (!map.canMove(this, Math.abs(velocity) + 1) || teleporting) {
            return;
        }
        if (!canMoveAmong(host.enemies.items, Math.abs(velocity) + 1)) {
            return;
        }
        switch (direction) {
            case 1: {
                if (velocity > -7) {
                    --velocity;
                }
                if (halfSpeed) {
                    moveX(velocity / 2);
                    break;
                }
                moveX(velocity);
                break;
            }
            case 2: {
                if (velocity < 7) {
                    ++velocity;
                }
                if (halfSpeed) {
                    moveX(velocity / 2);
                    break;
                }
                moveX(velocity);
                break;
            }
            case 3: {
                if (velocity > -7) {
                    --velocity;
                }
                if (halfSpeed) {
                    moveY(velocity / 2);
                    break;
                }
                moveY(velocity);
                break;
            }
            case 4: {
                if (velocity < 7) {
                    ++velocity;
                }
                if (halfSpeed) {
                    moveY(velocity / 2);
                    break;
                }
                moveY(velocity);
                break;
            }
        }
    }

    private void saveState() {
        savedX = x;
        savedY = y;
        savedDirection = direction;
    }

    private void restoreState() {
        x = savedX;
        y = savedY;
        direction = savedDirection;
    }

    /**
     * Ignored while a teleport is already running. Stopping cancels both velocity and firing.
     */
    public void teleport(int row, int col) {
        if (teleporting) {
            return;
        }
        teleporting = true;
        saveState();
        stop(0);
        // Grid cells are 16 pixels; y is the bottom edge of the cell.
        x = col * 16;
        y = row * 16 + 16;
    }

    /**
     * Picks a transform from the direction, and the frame column alternates with timer parity. The
     * star overlay uses four-frame super.png centred over the tank: with 24-pixel frames, dx is
     * (24 - 16) / 2 = 4. Otherwise the frames overlay is centred at the tank's middle, 8 pixels
     * in.
     */
    public void render(Graphics g) {
        if (!active) {
            return;
        }
        int transform = 0;
        switch (direction) {
            case 1: {
                transform = 6;
                break;
            }
            case 2: {
                transform = 5;
                break;
            }
            case 3: {
                transform = 0;
                break;
            }
            case 4: {
                transform = 1;
            }
        }
        Drawer.drawRegion(g, tankImage, screenX(), screenY(), width * (timer % 2), skin * 16, width, height, transform);
        if (2 == speed) {
            int w = superImage.getWidth() / 4;
            int dx = (w - width) / 2;
            int dy = (superImage.getHeight() - height) / 2;
            Drawer.drawRegion(g, superImage, screenX() - dx, screenY() - dy, w * timer, 0, w, superImage.getHeight(), 0);
        } else if (!teleporting) {
            g.drawImage(frames[timer % 2], screenX() + 8, screenY() + 8, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void handleKey(int key) {
        // Input is ignored until the teleport finishes.
        if (teleporting) {
            return;
        }
        switch (key) {
            case Canvas.UP: 
            case Canvas.KEY_NUM2: {
                // Each direction key has a game-action code and a numeric keypad code.
                velocity = -2;
                direction = 3;
                break;
            }
            case Canvas.LEFT: 
            case Canvas.KEY_NUM4: {
                velocity = -2;
                direction = 1;
                break;
            }
            case Canvas.RIGHT: 
            case Canvas.KEY_NUM6: {
                velocity = 2;
                direction = 2;
                break;
            }
            case Canvas.DOWN: 
            case Canvas.KEY_NUM8: {
                velocity = 2;
                direction = 4;
                break;
            }
            case Canvas.FIRE: 
            case Canvas.KEY_NUM5: {
                // Setting fireTimer to 2 makes the next update shoot.
                if (fireTimer != 0) break;
                firing = true;
                fireTimer = 2;
            }
        }
    }

    /**
     * Because firing becomes false, the next update zeroes fireTimer.
     */
    public void stop(int k) {
        velocity = 0;
        firing = false;
    }

    /**
     * With double shot on, two bullets are placed 4 pixels to either side across the direction of
     * travel.
     */
    private void fire() {
        if (!doubleShot) {
            Bullet b = this.createBullet();
            host.bullets.add(b);
            return;
        }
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
     * Bullets are 8x8 with speed 10, placed by direction. Facing up (3), x + 4 centres an 8-wide
     * bullet on the 16-wide tank.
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
        // The two-slot frames array is created once. skin starts at 0.
        frames = new Image[2];
        skin = 0;
    }
}
