/*
 * Asks whether to turn on sound, then hands the display to another screen. start shows this canvas
 * in state 3 and starts a thread whose run loop repaints the question every 300 ms. A Yes or No
 * key or touch sets GameCanvas.soundEnabled and moves to state 4, where the thread plays the
 * splash sound, keeps repainting for 15 x 200 ms = 3 s, switches to nextScreen and returns. paint
 * draws the question in state 3 and the splash image under a shrinking black wipe in any other
 * state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏初始界面：新的图标、logo和下一界面
public class SplashScreen extends Canvas implements Runnable {
    private byte state;

    private Display display;
    /**
     * Must be set through setNextScreen before the thread finishes state 4, because goToNextScreen
     * shows whatever it holds at that moment.
     */
    private Displayable nextScreen;

    /**
     * Static so drawSplash can be called without an instance; states 1 and 2 swap in other images.
     */
    public static Image splashImage;

    /**
     * Wipe bar width in sixteenths of the screen width; drawWipe lowers it by one on each paint
     * until it reaches 0.
     */
    private int wipeStep = 4;

    public SplashScreen(Display display) {
        setFullScreenMode(true);
        this.display = display;
        splashImage = GameUtils.loadImage("/images/splash.png");
    }
    public void start() {
        state = 3;
        display.setCurrent(this);
        new Thread(this).start();
    }
    public void setNextScreen(Displayable screen) {
        this.nextScreen = screen;
    }
    private void goToNextScreen() {
        display.setCurrent(this.nextScreen);
    }
    public void paint(Graphics g) {
        if (state != 3) {
            drawSplash(g);
            drawWipe(g);
        } else {
            g.setFont(GameUtils.smallFont);
 	    g.setColor(0x0);
	    g.fillRect(0,0,176,220);

            g.setColor(0xff0000);
            String title ="Open Sound Effect?";
            Font f = g.getFont();
            int x = (176 - f.stringWidth(title)) / 2;
            g.drawString(title,x, 110 - f.getHeight() / 2,
                    Graphics.TOP | Graphics.LEFT);
            g.drawString("Yes", 1, 220 - f.getHeight(), Graphics.TOP | Graphics.LEFT);

            String text = "No";
            g.drawString(text, 176 - f.stringWidth(text) - 1, 220 - f.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }
    private void drawWipe(Graphics g) {
        // Four black bars, one at the left edge of each 44-pixel quarter: with wipeStep 4 each is
        // 44 wide and covers its quarter, at 2 they are 22 wide, and at 0 the whole image shows.
        for (int i = 0; i <= 3; i++) {
            g.setColor(0x0);
            g.fillRect(i * 176 / 4, 0, wipeStep * 176 / 16, 220);
        }
        if (wipeStep > 0) wipeStep--;
    }

    public static void drawSplash(Graphics g) {

      	g.setColor(0xFFFFFF);
	    g.fillRect(0,0,176,220);
        g.drawImage(splashImage, 176 / 2, 220 / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void run() {
        while (true) {
            switch (state) {
                case 1: //图标
                    splashImage=GameUtils.loadImage("/images/logo.png");
                    repaint();
                    // Each timed image state ends by moving to the sound question.
                    GameUtils.waitOn(2000, this);
                    state = 3;
                    break;
                    case 2: //logo
                    splashImage=GameUtils.loadImage("/images/logo2.png");
                    repaint();
                    GameUtils.waitOn(1000, this);
                    state = 3;
                    break;
                case 3: //询问是否开启音效
		    PlayerTank.nextSkin();
                    repaint();
                    GameUtils.waitOn(300, this);
                    break;
                case 4: //播放音效后进入下一界面

                    // Plays only if Yes was chosen, since playSplashSound checks soundEnabled.
                    GameCanvas.playSplashSound();

                    for (byte i = 0; i < 15; i++) {
                        repaint();
                        GameUtils.waitOn(200, this);
                    }
                    goToNextScreen();
                    return;
                case 5:
                    for (byte i = 0; i < 10; i++) {
                        repaint();
                        GameUtils.waitOn(200, this);
                    }
                    state = 4;
            }
        }
    }

    public void keyPressed(int keyCode) {
        keyCode = GameUtils.translateKey(keyCode, this);
        // FIRE and the left soft key mean Yes and the right soft key means No; both move to state
        // 4, and other keys are ignored.
        switch (keyCode) {
            case Canvas.FIRE:
            case 1000:
                GameCanvas.soundEnabled = true;
                state = 4;
                break;
            case 1001:
                GameCanvas.soundEnabled = false;
                state = 4;
                break;
        }
    }

    public void pointerReleased(int x, int y) {
        if (isYesArea(x, y)) {
            keyPressed(1000);
        } else if (isNoArea(x, y)){
            keyPressed(1001);
        }
    }

    private boolean isYesArea(int x, int y) {
        int width = GameUtils.smallFont.stringWidth("Yes") + 2;
        int height = GameUtils.smallFont.getHeight();
        // Hit areas are a font-height strip along the bottom edge, under the Yes and No labels
        // drawn by paint.
        return GameUtils.isPointInRect(x, y, 1, 220 - height, width, height);
    }

    private boolean isNoArea(int x, int y) {
        int width = GameUtils.smallFont.stringWidth("Yes") + 2;
        int height = GameUtils.smallFont.getHeight();
        return GameUtils.isPointInRect(x, y, 176 - width - 1, 220 - height, width, height);
    }
}
