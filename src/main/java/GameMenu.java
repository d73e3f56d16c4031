/*
 * Draws and drives the game's menu screens from one int state, choosing per state what to paint
 * and how keys act. render first calls loadImages, which keeps only the menu strip image for the
 * current state and lazily loads the shared splash and button images, then hands off to a
 * per-state draw method. handleKey moves the four-row selection or switches state. Commands that
 * leave the menu go through handleCommand, which forwards them to the host canvas. savedState
 * records the last main or in-game menu entered through handleCommand so that restoreSavedState
 * can return to it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen driven by an int state: 2 main menu, 5 in-game menu, 4 and 7 help pages, 6 leaderboard
 * from the host, 8 skin picker. Rows are 15 pixels high on a 176x220 screen.
 */
public class GameMenu {

    /**
     * Starts on the main menu, and the constructor's loadImages call reads it, so the main menu
     * strip is the first one loaded.
     */
    private int state = 2;
    /**
     * Handed to the TextPager each time help opens from either menu.
     */
    private String[] helpText = {
        "^《Introduction》", "^This game is based", "^on the classic work",
        "^of “Tank,” adds more", "^complex maps and",
        "^tools. There are ten",
        "^levels in the game,", "^players have to",
        "^destroy a certain", "^amount of enemies to",
        "^enter the next level.",
        "^《Keypad manual》", "^Direction keys/",
        "^key of 2, 4, 6, 8:",
        "^control the moving", "^of tank",
        "^Enter key/key of 5:", "^attack(support long key)",
        "^Left functional key:", "^shift to the menu"
    };
    /**
     * Highlighted row, 0 to 3, shared by the main and in-game menus. It wraps in handleKey and is
     * reset to 0 only when handleCommand enters one of those menus.
     */
    private int selection;
    /**
     * Vertical strips of 15-pixel rows, one per menu. loadImages keeps at most one of the two
     * loaded.
     */
    private Image menuImage;
    private Image gameImage;
    private Image splashImage;
    private GameCanvas host;
    private TextPager helpScreen;
    /**
     * Written only by handleCommand when it enters state 2 or 5, so restoreSavedState never
     * returns to a help, leaderboard or skin page.
     */
    private int savedState = 2;
    /**
     * Cursor animation counter cycling 0, 1, 2, advanced once per cursor draw.
     */
    private int frame;
    /**
     * Static so that isLeftKeyHit and isRightKeyHit can read it without an instance. They need it
     * loaded first, which any GameMenu constructor does through loadImages.
     */
    private static Image buttonImage;

    /**
     * The pager gets this menu as its owner before images are loaded for the starting state.
     */
    public GameMenu(GameCanvas host) {
        this.host = host;
        this.helpScreen = new TextPager(this);
        loadImages();
    }

    public void restoreSavedState() {
        state = savedState;
    }

    /**
     * Entering state 2 drops the in-game strip, state 5 drops the main strip, and state 8 drops
     * both because the skin page draws neither. Other states leave the strips as they are. Because
     * render calls this every frame, the null checks load each image once until it is released.
     */
    private void loadImages() {
        switch (state) {
            case 2:
                gameImage = null;
                if (menuImage == null) {
                    menuImage = GameUtils.loadImage("/images/main.png");
                }
                break;
            case 5:
                menuImage = null;
                if (gameImage == null) {
                    gameImage = GameUtils.loadImage("/images/game.png");
                }
                break;
            case 8:
                gameImage = null;
                menuImage = null;
                break;
        }
        if (splashImage == null) {
            splashImage = GameUtils.loadImage("/images/splash.png");
        }
        if (buttonImage == null) {
            buttonImage = GameUtils.loadImage("/images/button.png");
        }
    }

    /**
     * Frees the per-screen images before the host takes over. buttonImage stays loaded because the
     * static hit tests read it.
     */
    private void releaseImages() {
        splashImage = null;
        menuImage = null;
        gameImage = null;
        // Also drops the skin preview, which drawSkinPreview reloads when it next draws.
        PlayerTank.skinPreview = null;
    }

    /**
     * Fills a black box with a red border behind the four rows, from x to the right screen edge.
     * It then draws the tank icon 20 pixels left of x at the selected row. For row 2 with y at
     * 140, the icon's top is at 140 + 30 - 3 = 167.
     */
    private void drawItemCursor(Graphics g, int x, int y, int rowHeight, int row) {
        // drawTankIcon uses frame % 2, so the counter 0, 1, 2 shows icon columns 0, 1, 0.
        frame = frame >= 2 ? 0 : frame + 1;
        g.setColor(0);
        // Height rowHeight * 4 + 2 covers all four rows. With rows of 15 that is 62 pixels.
        g.fillRect(x - 2, y - 2, 176 - x + 2, rowHeight * 4 + 2);
        g.setColor(0xff0000);
        g.drawRect(x - 2, y - 2, 176 - x - 1 + 2, rowHeight * 4 + 2);
        PlayerTank.drawTankIcon(g, x - 19 - 1, y + row * rowHeight - 3, frame);
    }

    /**
     * Right-aligns the strip 2 pixels from the screen edge and puts the first row one small-font
     * height above y 160. The splash is centred at (88, 110), the cursor box is drawn over it, and
     * the rows are drawn on top.
     */
    private void drawMainMenu(Graphics g) {
        int x = 176 - menuImage.getWidth() - 2;
        int y = 160 - GameUtils.smallFont.getHeight();
        g.drawImage(splashImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
        drawItemCursor(g, x, y, 15, selection);
        for (int i = 0; i < 4; i++) {
            // The fourth row is read from strip offset 60 rather than 45. The main strip's fourth
            // band is skipped and its fifth is shown.
            if (i == 3) {
                GameUtils.drawImageClipped(g, menuImage, x, y + i * 15, 0, i * 15 + 15, menuImage.getWidth(), 15);
                continue;
            }
            GameUtils.drawImageClipped(g, menuImage, x, y + i * 15, 0, i * 15, menuImage.getWidth(), 15);
        }
        // Mode 0 draws only the left soft key.
        drawSoftKeys(g, 0);
    }

    /**
     * Same layout as the main menu, but the four rows come straight from the first four bands of
     * the in-game strip.
     */
    private void drawGameMenu(Graphics g) {
        int x = 176 - gameImage.getWidth() - 2;
        int y = 160 - GameUtils.smallFont.getHeight();
        g.drawImage(splashImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
        drawItemCursor(g, x, y, 15, selection);
        for (int i = 0; i < 4; i++) {
            GameUtils.drawImageClipped(g, gameImage, x, y + i * 15, 0, i * 15, gameImage.getWidth(), 15);
        }
        drawSoftKeys(g, 0);
    }

    public void render(Graphics g) {
        // Running this first means the strip drawn below matches the current state, even right
        // after handleKey changed it.
        loadImages();
        switch (state) {
            case 2: {
                drawMainMenu(g);
                break;
            }
            case 5: {
                drawGameMenu(g);
                break;
            }
            case 4:
            case 7: {
                // drawFrame clears the whole screen to black, so the help and leaderboard pages do
                // not show the splash.
                drawFrame(g);
                helpScreen.drawPage(g);
                drawSoftKeys(g, 1);
                break;
            }
            case 6: {
                drawFrame(g);
                host.getHighScoreScreen().paint(g);
                drawSoftKeys(g, 1);
                break;
            }
            case 8: {
                // The skin page draws no frame and shows both soft keys.
                PlayerTank.drawSkinPreview(g);
                drawSoftKeys(g, 2);
                break;
            }
        }
    }

    /**
     * The red border sits on the outermost pixels of the 176x220 screen. drawRect with 175 by 219
     * reaches the last column and row.
     */
    private void drawFrame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xff0000);
        g.drawRect(0, 0, 175, 219);
    }

    /**
     * On both menus, UP steps back with (selection + 3) % 4, which is minus one wrapped, so from 0
     * it gives 3. FIRE and key code 1000 both confirm the highlighted row.
     */
    public void handleKey(int key) {
        switch (state) {
            case 2: {
                switch (key) {
                    case Canvas.UP: {
                        selection = (selection + 3) % 4;
                        GameCanvas.playSelectSound();
                        break;
                    }
                    case Canvas.DOWN: {
                        selection = (selection + 1) % 4;
                        GameCanvas.playSelectSound();
                        break;
                    }
                    case Canvas.FIRE:
                    case 1000: {
                        switch (selection) {
                            case 0: {
                                // Main row 0 opens the skin picker. The game is started from
                                // there.
                                state = 8;
                                break;
                            }
                            case 1: {
                                state = 4;
                                // The pager is given the help lines again each time help opens.
                                helpScreen.setLines(helpText);
                                break;
                            }
                            case 2: {
                                state = 6;
                                break;
                            }
                            case 3: {
                                // Forwarded to the host through handleCommand without releasing
                                // images.
                                handleCommand("\u9000\u51fa\u6e38\u620f");
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (key) {
                    case Canvas.UP: {
                        selection = (selection + 3) % 4;
                        GameCanvas.playSelectSound();
                        break;
                    }
                    case Canvas.DOWN: {
                        selection = (selection + 1) % 4;
                        GameCanvas.playSelectSound();
                        break;
                    }
                    case Canvas.FIRE:
                    case 1000: {
                        switch (selection) {
                            case 0: {
                                // In-game row 0 releases images and forwards the command to the
                                // host.
                                handleCommand("\u7ee7\u7eed\u6e38\u620f");
                                break;
                            }
                            case 1: {
                                state = 4;
                                helpScreen.setLines(helpText);
                                break;
                            }
                            case 2: {
                                // In-game row 2 goes through handleCommand, which enters state 2
                                // and saves it.
                                handleCommand("\u4e3b\u83dc\u5355");
                                break;
                            }
                            case 3: {
                                handleCommand("\u9000\u51fa\u6e38\u620f");
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 4:
            case 7: {
                // Every key goes to the pager. This method has no key that leaves states 4 or 7.
                helpScreen.handleKey(key);
                break;
            }
            case 6: {
                // Code 1001 returns to the main menu without touching selection or savedState.
                // Code 1000 sends the same command as confirming a skin.
                if (key == 1001) {
                    state = 2;
                    break;
                }
                if (key == 1000) {
                    handleCommand("\u65b0\u6e38\u620f");
                }
                break;
            }
            case 8: {
                switch (key) {
                    case Canvas.UP:
                    case Canvas.LEFT: {
                        // Up and left step the skin back and right and down step it forward,
                        // wrapping over 4 skins. The preview is cleared so the one for the
                        // new skin is loaded.
                        PlayerTank.skin = (PlayerTank.skin + 3) % 4;
                        PlayerTank.skinPreview = null;
                        GameCanvas.playSelectSound();
                        break;
                    }
                    case Canvas.RIGHT:
                    case Canvas.DOWN: {
                        PlayerTank.skin = (PlayerTank.skin + 1) % 4;
                        PlayerTank.skinPreview = null;
                        GameCanvas.playSelectSound();
                        break;
                    }
                    case Canvas.FIRE:
                    case 1000: {
                        // Confirming starts a new game. PlayerTank.skin keeps the skin chosen
                        // here.
                        handleCommand("\u65b0\u6e38\u620f");
                        break;
                    }
                    case 1001: {
                        // Returns to the main menu without resetting selection.
                        state = 2;
                    }
                }
                break;
            }
        }
    }

    /**
     * Compares the command by string equality, and unknown strings do nothing. The first two
     * commands release images before forwarding the same string to the host. The two menu commands
     * reset selection and record the state in savedState. The leaderboard command only changes
     * state, so savedState keeps its value.
     */
    public void handleCommand(String command) {
        if (command.equals("\u65b0\u6e38\u620f")) {
            releaseImages();
            host.handleMenuCommand("\u65b0\u6e38\u620f");
        } else if (command.equals("\u7ee7\u7eed\u6e38\u620f")) {
            releaseImages();
            host.handleMenuCommand("\u7ee7\u7eed\u6e38\u620f");
        } else if (command.equals("\u4e3b\u83dc\u5355")) {
            selection = 0;
            state = 2;
            savedState = state;
        } else if (command.equals("\u6e38\u620f\u83dc\u5355")) {
            selection = 0;
            state = 5;
            savedState = state;
        } else if (command.equals("\u9000\u51fa\u6e38\u620f")) {
            host.handleMenuCommand("\u9000\u51fa\u6e38\u620f");
        } else if (command.equals("\u6392\u884c\u699c")) {
            state = 6;
        }
    }

    /**
     * The button image holds four equal-width cells side by side, and only the first two are
     * drawn. Mode 0 puts cell 0 at the bottom left, mode 1 puts cell 1 at the bottom right, and
     * mode 2 draws both. For a 64-pixel-wide image each cell is 16 wide, and the right one starts
     * at x 160.
     */
    private void drawSoftKeys(Graphics g, int mode) {
        while (buttonImage == null) {
            buttonImage = GameUtils.loadImage("/images/button.png");
        }
        int w = buttonImage.getWidth() / 4;
        int h = buttonImage.getHeight();
        switch (mode) {
            case 0: {
                GameUtils.drawImageClipped(g, buttonImage, 0, 220 - h, 0, 0, w, h);
                break;
            }
            case 1: {
                GameUtils.drawImageClipped(g, buttonImage, 176 - w, 220 - h, w, 0, w, h);
                break;
            }
            case 2: {
                GameUtils.drawImageClipped(g, buttonImage, 0, 220 - h, 0, 0, w, h);
                GameUtils.drawImageClipped(g, buttonImage, 176 - w, 220 - h, w, 0, w, h);
            }
        }
    }

    /**
     * The hit area is the left cell grown by 2 pixels upward and to the right, so taps just
     * outside the drawn key still count.
     */
    public static boolean isLeftKeyHit(int x, int y) {
        int w = buttonImage.getWidth() / 4;
        int h = buttonImage.getHeight();
        return GameUtils.isPointInRect(x, y, 0, 220 - h - 2, w + 2, h + 2);
    }

    /**
     * Mirror of isLeftKeyHit for the right cell, grown 2 pixels upward and to the left.
     */
    public static boolean isRightKeyHit(int x, int y) {
        int w = buttonImage.getWidth() / 4;
        int h = buttonImage.getHeight();
        return GameUtils.isPointInRect(x, y, 176 - w - 2, 220 - h - 2, w + 2, h + 2);
    }
}
