/*
 * Starts the game once. The first startApp creates the display and the canvas, shows the splash
 * that hands over to the canvas, and runs the game loop on its own thread. The MIDlet ends when
 * runGameLoop returns.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 游戏入口：启动画面，然后在自己的线程里运行游戏主循环
public class GameMIDlet extends MIDlet implements Runnable {

    /**
     * Also the display that the high-score name entry shows its text box on.
     */
    public static Display display;
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; this check keeps a second canvas and loop from
        // starting.
        if (canvas != null) {
            return;
        }
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        SplashScreen splash = new SplashScreen(display);
        splash.setNextScreen(canvas);
        splash.start();
        new Thread(this).start();
    }

    public void run() {
        canvas.runGameLoop();
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
