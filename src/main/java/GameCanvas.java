/*
 * Runs the tank game on one full-screen canvas as a small state machine. runGameLoop advances the
 * byte state (0 menu, 1 load level, 3 playing, 5 level end, 7 hit, 8 win, 9 fail) and repaints,
 * while paint and the key handlers branch on the same field. Menu label strings passed to
 * handleMenuCommand move between the main menu and play, and startNewGame followed by startLevel
 * resets score, map and the managers. Each playing tick updates enemies, player, bullets, effects
 * and pickups before checking level progress. The sound helpers are static so the splash screen
 * can use them before a game exists, and they do nothing while soundEnabled is false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布,Main Game Class
 */
public class GameCanvas extends Canvas {

    /**
     * These constants are compared against the public state field, which can also be set from
     * outside this class; the menu and play states are written as the bare literals 0 and 3.
     */
    private final byte stateLoadLevel = 1;
    private final byte stateLevelEnd = 5;
    public final byte stateHit = 7;
    public final byte stateWin = 8;
    public final byte stateFail = 9;
    public byte state = 0;
    public int level;
    public int score;
    public int lives;
    /**
     * Progress toward finishing the current level: startLevel zeroes it and checkLevelComplete
     * compares it with a per-level threshold.
     */
    public int progress;

    /**
     * Set by the splash screen's Yes or No choice; each sound helper below checks it first, so
     * while it is false they never create a SoundPlayer.
     */
    public static boolean soundEnabled = false;

    private GameMenu mainMenu;
    private MessageBox messageBox;

    public PlayerTank player;
    public TileMap levelMap;
    public BulletManager bullets;
    public EnemyManager enemies;
    public EffectManager effects;
    public PickupManager pickups;
    private HighScoreScreen highScoreScreen;
    private static SoundPlayer soundPlayer;

    /**
     * The high-score screen is created on first use only, which is normally the end of a won or
     * lost game.
     */
    public HighScoreScreen getHighScoreScreen() {
        if (highScoreScreen == null) {
            highScoreScreen = new HighScoreScreen(this);
        }
        return highScoreScreen;
    }

    /**
     * Lazily creates the one SoundPlayer shared by the static sound helpers.
     */
    public static SoundPlayer getSoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        }
        return soundPlayer;
    }

    public static void playSplashSound() {
        if (soundEnabled) {
            getSoundPlayer().play("splash",1);
        }
    }

    public static  void playSelectSound() {
        if (soundEnabled) {
            getSoundPlayer().play("select",1);
        }
    }

    private void playStartSound() {
        if (soundEnabled) {
            // The start tune passes -1 as the second argument where the other sounds pass 1.
            getSoundPlayer().play("start",-1);
        }
    }

    public static void stopSound() {
        if (soundEnabled) {
            getSoundPlayer().stop();
        }
    }

    /**
     * Cleared by hideNotify and set by showNotify from the system's thread while runGameLoop reads
     * it, hence volatile; the loop skips all work while it is false but keeps going until
     * exitRequested.
     */
    private volatile boolean running;
    private boolean exitRequested;

    public GameCanvas() {
        this.running = true;
        this.exitRequested = false;

        setFullScreenMode(true);

        //游戏初始化
        Sprite.game = this;
        mainMenu = new GameMenu(this);
        messageBox = new MessageBox();
        levelMap = new TileMap(this);
        player = new PlayerTank(this);
        bullets = new BulletManager();
        enemies = new EnemyManager();
        effects = new EffectManager();
        pickups = new PickupManager();
        // Starts on the main menu; nothing is loaded until startNewGame moves the state to
        // stateLoadLevel.
        state = 0;
    }

    // 开始游戏
    private void startNewGame() {
        this.score = 0;
        this.level = 1;
        this.lives = 3;
        // runGameLoop sees stateLoadLevel on its next pass, shows the Loading message and then
        // calls startLevel, which builds the level.
        this.state = stateLoadLevel;

        if(player!=null)
        {
        	player.status = 4;
        }
    }

    /**
     * 下一关开始
     */
    private void startLevel() {
        // Zeroing progress here makes checkLevelComplete measure each level from scratch.
        progress=0; //关前进度
        //下一关卡地图
        levelMap.loadLevel();

        //下一关卡角色
        player.spawn();
        bullets.reset();
        enemies.reset();
        effects.reset();
        pickups.reset();

        // Play starts before the Loading message is cleared, so the next paint shows the level
        // without the box.
        this.state = 3;
        messageBox.clearMessage();
        playStartSound();
    }


    // 绘制注册游戏背景地图
    private void drawGame(Graphics g) {
    	//填画笔选中的均色,屏幌0,0处开始填，充满屏幌大小
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);

        // True when the map is shorter than 220 or narrower than 176 pixels, the fixed screen size
        // used throughout.
        boolean mapSmallerThanScreen = 220 > TileMap.mapHeight || 176 > TileMap.mapWidth;

        // 地图小于屏幕时居中绘制
        if (mapSmallerThanScreen) {
            levelMap.drawBorder(g);
            // The offset halves the spare space and clamps at zero, so a map 160 wide and 240 tall
            // is shifted (176 - 160) / 2 = 8 pixels right and not at all down.
            int translateY = (220 - TileMap.mapHeight) / 2;
            if (translateY < 0) translateY = 0;
            int translateX = (176 - TileMap.mapWidth) / 2;
            if (translateX < 0) translateX = 0;
            g.translate(translateX, translateY);
        }

        // Drawing order sets the layering: tiles, pickups, enemies, player, bullets, effects, then
        // the map foreground on top.
        levelMap.drawTiles(g);
        pickups.draw(g);
        enemies.draw(g);
        player.render(g);
        bullets.draw(g);
        effects.draw(g);
        levelMap.drawForeground(g);


        //转变图像上下文
        if (mapSmallerThanScreen) {
            // The same offset is undone before the HUD, so the HUD is drawn in screen coordinates.
            int translateY = (220 - TileMap.mapHeight) / 2;
            if (translateY < 0) translateY = 0;
            int translateX = (176 - TileMap.mapWidth) / 2;
            if (translateX < 0) translateX = 0;
            g.translate(-translateX, -translateY);
        }
        levelMap.drawHud(g);

    }

    public void paint(Graphics g) {
    	//paint setFont
        g.setFont(GameUtils.smallFont);
    	//paint setClip
        g.setClip(0, 0, 176, 220);
        // Each non-menu state redraws the whole game first and then adds its own banner on top.
        switch (state) {
            case 0:
                mainMenu.render(g);
                break;
            case 3:
                drawGame(g);
                g.setColor(0xff0000);

                // Labels the left soft key, which handleKey turns into the in-game menu.
                g.drawString("Menu", 2, 220 - GameUtils.smallFont.getHeight(),
                        Graphics.TOP | Graphics.LEFT);

                break;
            case stateLevelEnd:
                drawGame(g);
                // At level 5 the pass banner is left out; checkLevelComplete sets the
                // hidden-crossing message there instead, and messageBox draws it over the game.
                if (level != 5){ //非关底
                    // The banner image is loaded again on every paint in this state.
                    g.drawImage(GameUtils.loadImage("/images/pass.png"), 
                    176 / 2, 220 / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case stateHit:
            	//玩家被击中
                drawGame(g);
                break;
            case stateWin:
            	//敌坦负，玩家赢
                drawGame(g);
                g.drawImage(GameUtils.loadImage("/images/win.png"),
                        176 / 2, 220 / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case stateFail:
            	//玩家失败
                drawGame(g);
                g.drawImage(GameUtils.loadImage("/images/fail.png"),
                        176 / 2, 220 / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
        // Drawn last so a message box sits above every screen, the menu included.
        messageBox.drawMessage(g);
    }

    private void checkLevelComplete() {
        boolean levelCompleted = false;

        // 十关达最终通关
        int addLevel = (level > 5) ? 20 : 0;
        switch (level % 5) {
            case 1:
                if (progress > 20 + addLevel) {
                    levelCompleted = true;
                }
                break;
            case 2:
                if (progress > 30 + addLevel) {
                    levelCompleted = true;
                }
                break;
            case 3:
                if (progress > 40 + addLevel) {
                    levelCompleted = true;
                }
                break;
            default:
                if (progress > 50 + addLevel) {
                    levelCompleted = true;
                }
                break;
        }
        if (levelCompleted) {
		 if (level == 5) {
                //提示隐藏通道已开启
                messageBox.setMessage((byte) 2);
            }
            // runGameLoop then holds the level-end screen and either loads the next level or
            // declares a win.
            state = stateLevelEnd;
        }
    }

    public void pointerReleased(int x, int y) {
        // Touches on the soft-key labels become the same 1000 and 1001 codes that translateKey
        // gives the real soft keys.
        if (GameMenu.isLeftKeyHit(x, y)) {
            keyPressed(1000);
        } else if (GameMenu.isRightKeyHit(x, y)) {
            keyPressed(1001);
        }
    }

    public void keyPressed(int keyCode) {
        // All key input is normalised to game actions or the 1000 and 1001 soft-key codes before
        // dispatch.
        keyCode = GameUtils.translateKey(keyCode, this);
        handleKey(keyCode);
    }

    public void handleKey(int keyCode) {
        // Only the menu and play states react to keys; the banner states and the hit pause ignore
        // them.
        switch (state) {
            case 0:
            	mainMenu.handleKey(keyCode);
            	break;
            case 3:
                switch (keyCode) {
                case 1000:
                        handleMenuCommand("游戏菜单");
                        break;
                default:
                    player.handleKey(keyCode);
                }
        }
    }

    public void keyReleased(int keyCode) {
        int key = GameUtils.translateKey(keyCode, this);
        // Releasing a key stops the player only during play.
        if (state == 3) {
            player.stop(key);
        }
    }

    /**
     * Commands arrive as menu label strings; an unknown string does nothing.
     */
    public void handleMenuCommand(String menuItem) {
        if (menuItem.equals("主菜单")) {
            stopSound();
            state = 0;
            if (levelMap != null) {
                // Returning to a menu releases the map's images before the menu takes over.
                levelMap.releaseImages();
            }
            mainMenu.handleCommand("主菜单");
        } else if (menuItem.equals("游戏菜单")) {
            stopSound();
            state = 0;
            if (levelMap != null) {
                levelMap.releaseImages();
            }
            mainMenu.handleCommand("游戏菜单");
        } else if (menuItem.equals("新游戏")) {
            startNewGame();
        } else if (menuItem.equals("继续游戏")) {
            // Resumes the current level as it stands; only the new-game command goes through the
            // load state and resets score and lives.
            playStartSound();
            state = 3;
        } else if (menuItem.equals("开始游戏")) {
            state = 3;
        } else if (menuItem.equals("退出游戏")) {
            // runGameLoop ends after its current pass once this is set.
            exitRequested = true;
        } else if (menuItem.equals("排行榜")) {
            stopSound();
            state = 0;
            mainMenu.handleCommand("排行榜");
   	}
    }

    public void hideNotify() {
        pauseGame();
    }

    public void showNotify() {
        resumeGame();
    }

    private void pauseGame() {
        // Losing focus during play opens the in-game menu, so coming back shows the menu and not a
        // running level.
        if (state == 3) {
            player.stop(0);
            handleMenuCommand("游戏菜单");
        }
        this.running = false;
    }

    private void resumeGame() {
        this.running = true;
    }

    // 游戏主循环
    public void runGameLoop() {
        running = true; //游戏状态
        // Runs on the caller's thread until exit; every branch repaints and sleeps, which gives
        // roughly 100 ms ticks in play.
        while (!exitRequested) {
            if (running && isShown()) {
            switch (state) {
            case 0:
                repaintAndSleep(100);
                break;
            case stateLoadLevel:
                //显示Loading提示
                messageBox.setMessage((byte) 1);
                repaintAndSleep(10);
                startLevel();
                break;
            case 3:
                enemies.update();
                player.update();
                bullets.update();
                effects.update();
                pickups.update();
                levelMap.updateCamera(player, false);
                levelMap.animateTiles();
                // Checked after the updates so progress gained in this tick counts at once.
                checkLevelComplete();
                repaintAndSleep(100);
                break;
            case stateLevelEnd:
                bullets.reset();
                byte i = 0;
                // Holds the level-end screen for 20 x 100 ms = 2 s while the effects keep animating.
                while (i < 20) {
                    effects.update();
                    repaintAndSleep(100);
                    i++;
                }
                // Level 10 is the last: finishing it wins, while any earlier level increments
                // level and goes back through stateLoadLevel.
                if (level >= 10) {
                    state = stateWin;
                } else {
                    level++;
                    state = stateLoadLevel;
                }
                messageBox.clearMessage();
                break;
            // loseLife enters this state and decrements lives; after a 500 ms pause the player
            // respawns if any life is left, so starting with 3 lives the third hit leads to
            // stateFail.
            case stateHit:
                bullets.reset();
                player.active = false;// 玩家被击中
                repaintAndSleep(500);
                if (lives > 0) {
                    player.respawn();
                    state = 3;
                } else {
                    state = stateFail;
                }
                break;
            case stateWin:
            case stateFail:
                bullets.reset();
                i = 0;
                while (i < 20) {
                    effects.update();
                    repaintAndSleep(100);
                    i++;
                }
                // The score is offered to the high-score screen before the main-menu command,
                // which also stops sound and releases map images.
                if (getHighScoreScreen().isHighScore(score)) {
                    getHighScoreScreen().askName(score);
                }
                handleMenuCommand("主菜单");
            }
            }
        }
    }

    /**
     * Called when the player is hit; runGameLoop handles the pause and the respawn on its next
     * pass.
     */
    public void loseLife() {
    	state = stateHit;
        lives--;
        player.active = false;// 玩家被击中
    }

    /**
     * The sleep waits on this canvas's monitor, so a notify on the canvas ends it early.
     */
    private void repaintAndSleep(int millis) {
        repaint();
        GameUtils.waitOn(millis, this);
    }
}
