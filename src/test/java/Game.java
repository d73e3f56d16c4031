import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in headless MicroEmulator, once per JVM, and reaches the game objects,
 * which live in the emulator's MIDlet class loader, by reflection.
 */
public class Game {
    /**
     * Key codes of the left and right soft keys.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static Object canvas;

    /** Starts the MIDlet and waits for the sound question. */
    public static void launch() {
        // Starts the MIDlet by its class name, with no window.
        Headless.main(new String[]{"GameMIDlet"});
        waitFor("the sound question", () -> is(current(), "SplashScreen"));
    }

    /** Answers No to the sound question and waits for the main menu. */
    public static void answerNo() {
        key(RIGHT_SOFT);
        waitFor("the main menu", () -> is(current(), "GameCanvas"));
        // Kept so the tests can read and set the game's fields by reflection.
        canvas = current();
    }

    /** Starts the MIDlet, answers No to the sound question and starts a game from the skin picker. */
    public static void newGame() {
        launch();
        answerNo();
        // FIRE on the first row of the main menu opens the skin picker (menu state 8); FIRE there
        // starts the game.
        waitMenu(2);
        key(action(Canvas.FIRE));
        waitMenu(8);
        // Canvas state 3 is a level being played.
        key(action(Canvas.FIRE), "the level to load", () -> num(canvas, "state") == 3);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static boolean is(Object o, String className) {
        return o != null && o.getClass().getName().equals(className);
    }

    /** The key code of a game action such as Canvas.UP. */
    public static int action(int gameAction) {
        // Game action key codes differ by device, so they are asked of the current canvas.
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    public static void key(int code) {
        // A press followed by a release, as a quick tap.
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** A key press, then waits until the condition holds. */
    public static void key(int code, String what, BooleanSupplier until) {
        key(code);
        waitFor(what, until);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms and fails the test after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the main loop to show the menu state of GameMenu (2 main, 5 in game, 4 help, 6 leaderboard, 8 skins). */
    public static void waitMenu(int menuState) {
        waitFor("menu state " + menuState, () -> num(canvas, "state") == 0 && num(canvas, "mainMenu.state") == menuState);
    }

    /** Runs the change while the game loop waits between two passes. */
    public static void paused(Runnable change) {
        // The game loop thread is found by a stack frame in runGameLoop.
        Thread loop = Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("runGameLoop")))
                .findFirst().get().getKey();
        while (true) {
            synchronized (canvas) {
                // The change runs only while the canvas's monitor is held and the loop thread is
                // blocked, waiting or sleeping, so it does not fall in the middle of a pass.
                if (loop.getState() != Thread.State.RUNNABLE) {
                    change.run();
                    return;
                }
            }
            // Lets the loop go on and tries again.
            Thread.yield();
        }
    }

    /** Puts the tank on the tile at col, row, facing the direction (1 left, 2 right, 3 up, 4 down). */
    public static void place(int col, int row, int direction) {
        paused(() -> {
            set(canvas, "player.x", col * 16);
            set(canvas, "player.y", row * 16 + 16);
            set(canvas, "player.direction", direction);
        });
    }

    /** A new object of the game's class, by the constructor with that number of arguments. */
    public static Object create(String className, Object... args) {
        try {
            // The first public constructor with that many parameters is used.
            for (java.lang.reflect.Constructor<?> c : type(className).getConstructors()) {
                if (c.getParameterCount() == args.length) {
                    return c.newInstance(args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(className);
    }

    /** Adds an enemy tank that stands on the tile at col, row and fires after that many updates. */
    public static Object standingEnemy(int col, int row, int direction, int fireCooldown) {
        // Speed 0 keeps it on its tile. It is built outside the pause and only added to the list
        // inside it.
        Object enemy = create("Enemy", col * 16, row * 16 + 16);
        set(enemy, "speed", 0);
        set(enemy, "direction", direction);
        set(enemy, "fireCooldown", fireCooldown);
        paused(() -> ((java.util.Vector<Object>) get(canvas, "enemies.items")).addElement(enemy));
        return enemy;
    }

    /** An 8x8 shell at x, y (its bottom edge) flying in the direction at 6 pixels an update. */
    public static Object shell(int x, int y, int direction, boolean fromEnemy) {
        Object shell = create("Bullet");
        set(shell, "fromEnemy", fromEnemy);
        set(shell, "width", 8);
        set(shell, "height", 8);
        set(shell, "speed", 6);
        set(shell, "direction", direction);
        set(shell, "x", x);
        set(shell, "y", y);
        return shell;
    }

    /** Puts an enemy's shell in flight 20 pixels right of the tank, flying at it. */
    public static void enemyShellAtTank() {
        // y - 4 puts the 8x8 shell centred on the tank's 16 pixel height; direction 1 flies it
        // left, at the tank.
        Object shell = shell(num(canvas, "player.x") + 20, num(canvas, "player.y") - 4, 1, true);
        paused(() -> call(get(canvas, "bullets"), "add", shell));
    }

    public static Class<?> type(String name) {
        try {
            // The game's classes must come from the MIDlet's class loader, or their static fields
            // and casts would not match the running game.
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        // Goes up the superclasses so inherited fields such as Sprite's x are found.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A field by dotted path; a Class as the owner reads a static field. */
    public static Object get(Object owner, String path) {
        try {
            for (String name : path.split("\\.")) {
                Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
                // A null receiver reads a static field.
                owner = field(c, name).get(owner instanceof Class ? null : owner);
            }
            return owner;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int num(Object owner, String path) {
        return ((Number) get(owner, path)).intValue();
    }

    public static void set(Object owner, String path, Object value) {
        int dot = path.lastIndexOf('.');
        // Without a dot, dot is -1 and the whole path is the field name.
        if (dot > 0) {
            owner = get(owner, path.substring(0, dot));
        }
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            field(c, path.substring(dot + 1)).set(owner instanceof Class ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the method of that name and number of arguments. */
    public static Object call(Object owner, String name, Object... args) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first method with the name and parameter count is called, in the class or
                // else its superclasses.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(owner, args);
                    } catch (ReflectiveOperationException e) {
                        // Unwraps the cause, so a failure shows the game's own exception.
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Paints the displayable into a 176x220 image and returns its pixels. */
    public static int[] paint(Object screen) {
        // 176x220 is the screen size the tests assume, as with the touch at (4, 216).
        Image image = Image.createImage(176, 220);
        call(screen, "paint", image.getGraphics());
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        return pixels;
    }

    /** How many pixels of the painted screen have this RGB colour. */
    public static int count(int[] pixels, int rgb) {
        int n = 0;
        for (int p : pixels) {
            // Masks off alpha, so only the RGB colour is compared.
            if ((p & 0xffffff) == rgb) {
                n++;
            }
        }
        return n;
    }
}
