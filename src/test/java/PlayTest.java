/*
 * Drives a running game through its keys and checks what happens on level 1's map, reaching into
 * the game's objects by field and method name through the Game helper. All tests share one game
 * started once in newGame and run in name order, so each job finds the tank, score and lives as
 * the previous job left them. noEnemies runs before every test and is also called mid-test to
 * clear a placed enemy. The helpers settle, drive and fireUntil press keys, then poll through
 * Game.waitFor until the game reaches the wanted state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6-8, 10, 13 and 14 on level 1's map (11x11 tiles; see level12): the tests put the tank on
 * a chosen tile and drive it with the keys while the game loop runs. No enemies come in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Shared by every test: the single player tank object and the key codes the canvas gives for
     * each game action, since keys are sent as codes, not actions.
     */
    static Object tank;
    static int left, right, down, fire;

    @BeforeClass
    public static void newGame() {
        Game.newGame();
        tank = Game.get(Game.canvas, "player");
        left = Game.action(Canvas.LEFT);
        right = Game.action(Canvas.RIGHT);
        down = Game.action(Canvas.DOWN);
        fire = Game.action(Canvas.FIRE);
    }

    @Before
    public void noEnemies() {
        // Done while the loop is paused so the game never updates with a half-cleared enemy list;
        // the far negative spawnTimer keeps a new enemy from coming during the test.
        Game.paused(() -> {
            Game.call(Game.get(Game.canvas, "enemies"), "reset");
            Game.set(Game.canvas, "enemies.spawnTimer", Integer.MIN_VALUE / 2);
        });
    }

    /**
     * The map is stored row first, so the arguments are swapped on lookup; the tests read 0 as a
     * cleared tile, as after a brick breaks.
     */
    static int tile(int col, int row) {
        return ((byte[][]) Game.get(Game.canvas, "levelMap.tiles"))[row][col];
    }

    /** Waits until the value has not changed for half a second of game updates. */
    static int settle(IntSupplier value) {
        // One-element arrays serve as mutable cells because the lambda can only capture
        // effectively final locals. Each poll that sees a new value restarts the 500 ms clock, so
        // a value changing at 0 and 100 ms settles only after 600 ms.
        int[] last = {value.getAsInt()};
        long[] since = {System.currentTimeMillis()};
        Game.waitFor("the value to settle", () -> {
            int v = value.getAsInt();
            if (v != last[0]) {
                last[0] = v;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
        return last[0];
    }

    /** Holds the key until the tank stands still; returns the largest single step seen before limit. */
    static int drive(int key, String axis, int limit) {
        // A step is counted only while the previous position is below limit: 999 counts every
        // step, 0 counts none (the result is then 0), and 6 * 16 counts only steps that start left
        // of pixel 96. Releasing and waiting for zero velocity leaves the tank at rest for the
        // next move.
        int[] largest = {0};
        int[] last = {Game.num(tank, axis)};
        Game.display().keyPressed(key);
        settle(() -> {
            int v = Game.num(tank, axis);
            if (last[0] < limit) {
                largest[0] = Math.max(largest[0], Math.abs(v - last[0]));
            }
            last[0] = v;
            return v;
        });
        Game.display().keyReleased(key);
        Game.waitFor("releasing the key to stop the tank", () -> Game.num(tank, "velocity") == 0);
        return largest[0];
    }

    /** Holds FIRE until the condition holds. */
    static void fireUntil(String what, java.util.function.BooleanSupplier until) {
        // The key is released only once the wait returns, so the caller's condition decides how
        // many shots are fired.
        Game.display().keyPressed(fire);
        Game.waitFor(what, until);
        Game.display().keyReleased(fire);
    }

    static Vector<?> shells() {
        return (Vector<?>) Game.get(Game.canvas, "bullets.shells");
    }

    @Test
    public void job06LevelLoadsAndDraws() {
        // 176 pixels is the 11 tiles of 16 pixels of level 1; the second check needs the tile
        // above the tank's start to be clear.
        assertEquals(176, Game.get(Game.type("TileMap"), "mapWidth"));
        assertEquals(0, tile(Game.num(tank, "x") / 16, Game.num(tank, "y") / 16 - 1));
        Game.place(4, 3, 3);
        int[] screen = Game.paint(Game.canvas);
        assertTrue("floor", Game.count(screen, 0x304030) > 1000);
        assertTrue("border around the small map", Game.count(screen, 0x505050) > 1000);
        // Five icons of 24 red pixels each.
        assertEquals("five HP icons", 5 * 24, Game.count(screen, 0xff2020));
        // the cover tile hides the tank under it: the map is centred 22 pixels down
        assertEquals(16 * 16, count(screen, 64, 48 + 22, 0x20a020));
        Game.place(4, 2, 3);
        // A row up the tank is on open floor, and no floor colour left in that tile means the tank
        // covers all of it.
        assertTrue("the tank shows on the floor", count(Game.paint(Game.canvas), 64, 32 + 22, 0x304030) == 0);
        Image narrow = Image.createImage(176, 220);
        Game.paused(() -> {
            // The width is changed and put back inside one paused block so the running loop never
            // paints with the narrow width.
            Game.set(Game.type("TileMap"), "mapWidth", 112);
            Game.call(Game.get(Game.canvas, "levelMap"), "drawBorder", narrow.getGraphics());
            Game.set(Game.type("TileMap"), "mapWidth", 176);
        });
        int[] border = new int[176 * 220];
        narrow.getRGB(border, 0, 176, 0, 0, 176, 220);
        // The last 16 columns from x = 160 must all be border when the map is only 112 pixels
        // wide.
        assertEquals("a narrow map's border out to the right edge", 16 * 16, count(border, 160, 100, 0x505050));

        Game.paused(() -> {
            // Switching level is done by setting the level and state fields, then waiting for the
            // loop to reach state 3 with the larger 256-pixel map.
            Game.set(Game.canvas, "level", 2);
            Game.set(Game.canvas, "state", (byte) 1);
        });
        Game.waitFor("the big map", () -> Game.num(Game.type("TileMap"), "mapWidth") == 256 && Game.num(Game.canvas, "state") == 3);
        Game.place(14, 16, 3);
        // On the big map the tank is placed far enough in that the camera offsets must move off
        // zero.
        Game.waitFor("the camera to follow", () -> Game.num(Game.type("TileMap"), "cameraX") > 60
                && Game.num(Game.type("TileMap"), "cameraY") > 50);
        Game.paused(() -> {
            // Back to level 1 so the later jobs find the 11x11 map they expect.
            Game.set(Game.canvas, "level", 1);
            Game.set(Game.canvas, "state", (byte) 1);
        });
        Game.waitFor("level 1 again", () -> Game.num(Game.type("TileMap"), "mapWidth") == 176 && Game.num(Game.canvas, "state") == 3);
    }

    /**
     * Reads a 16 by 16 block from a 176-pixel-wide ARGB buffer; the mask drops alpha so only the
     * RGB is compared.
     */
    static int count(int[] screen, int x, int y, int rgb) {
        int n = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                n += (screen[(y + i) * 176 + x + j] & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void job07DriveBlockAndFire() {
        Game.place(2, 6, 3);
        assertTrue("speed grows from 3 to 7 a step", drive(right, "x", 999) >= 7);
        // The tank stops flush against the brick: column 8 times 16 is pixel 128.
        assertEquals("the brick at col 9 blocks", 8 * 16, Game.num(tank, "x"));
        Game.place(2, 5, 3);
        drive(left, "x", 0);
        assertEquals("the map edge blocks", 0, Game.num(tank, "x"));

        // The enemy stands on column 3, pixels 48 to 63, so the tank driving left from column 7
        // must halt at 64 or more.
        Game.standingEnemy(3, 6, 1, Integer.MAX_VALUE);
        Game.place(7, 6, 3);
        drive(left, "x", 0);
        assertTrue("the enemy tank blocks", Game.num(tank, "x") >= 4 * 16);
        noEnemies();

        Game.place(4, 6, 4);
        // Shells leave the list as they fly off, so distinct shell objects are gathered in a set;
        // three of them prove holding FIRE keeps shooting.
        Set<Object> fired = new HashSet<>();
        fireUntil("held fire to repeat", () -> {
            fired.addAll(shells());
            return fired.size() >= 3;
        });
        Game.waitFor("the shells to leave the map", () -> shells().isEmpty());
        // settle confirms the list stays empty for half a second after the key is up.
        assertEquals("release stops firing", 0, settle(() -> shells().size()));
    }

    @Test
    public void job08MapTilesUnderFireAndTracks() {
        int score = Game.num(Game.canvas, "score");
        Game.place(2, 6, 1);
        fireUntil("the brick to break", () -> tile(1, 6) == 0);
        // Breaking one brick scores exactly one point.
        Game.waitFor("the brick's score", () -> Game.num(Game.canvas, "score") == score + 1);

        Game.place(2, 3, 3);
        fireUntil("the treasure brick to break", () -> tile(2, 2) == 0);
        assertEquals("a power-up drops", 1, ((Vector<?>) Game.get(Game.canvas, "pickups.items")).size());
        // The dropped power-up is cleared so no later drive picks it up.
        Game.paused(() -> Game.call(Game.get(Game.canvas, "pickups"), "reset"));

        Game.place(1, 0, 4);
        Vector<?> effects = (Vector<?>) Game.get(Game.canvas, "effects.items");
        fireUntil("a hit flash on the steel wall", () -> effects.stream().anyMatch(e -> ((int[]) e)[2] == 0));
        // The steel tile keeps its code after the hit, unlike the bricks.
        assertEquals(37, tile(1, 1));

        Game.place(2, 4, 3);
        // With limit 6 * 16 only steps begun before pixel 96 count, so the largest step seen is
        // the speed on the slow tiles.
        assertEquals("the slow tiles halve the speed", 3, drive(right, "x", 6 * 16));
        assertEquals(8 * 16, Game.num(tank, "x"));

        Game.place(3, 5, 3);
        Game.display().keyPressed(right);
        // The key is held only until the trap catches the tank, so the check below sees where it
        // was caught.
        Game.waitFor("the trap to catch the tank", () -> (Boolean) Game.get(tank, "teleporting"));
        Game.display().keyReleased(right);
        assertEquals("the tank stands on the trap", 5 * 16, Game.num(tank, "x"));
        Game.waitFor("the tank to be put back", () -> !(Boolean) Game.get(tank, "teleporting"));
        assertTrue(Game.num(tank, "x") < 4 * 16);
        // The tank started this test with 5 HP.
        assertEquals("the trap costs one HP", 4, Game.num(tank, "hp"));
    }

    /** Lays a power-up of the kind on the tile right of the tank and drives over it. */
    static void takePowerUp(int kind) {
        Game.place(2, 6, 2);
        // Spawned while paused so the loop never sees the list mid-change; the tank then drives
        // right until the pickup list is empty.
        Game.paused(() -> Game.call(Game.get(Game.canvas, "pickups"), "spawn", 3 * 16, 7 * 16, kind));
        Game.display().keyPressed(right);
        Game.waitFor("the power-up to be taken", () -> ((Vector<?>) Game.get(Game.canvas, "pickups.items")).isEmpty());
        Game.display().keyReleased(right);
        Game.waitFor("the tank to stop", () -> Game.num(tank, "velocity") == 0);
    }

    @Test
    public void job10PowerUps() {
        // HP is lowered first so the full-HP power-up has something to restore.
        Game.paused(() -> Game.set(tank, "hp", 2));
        takePowerUp(2);
        assertEquals("full HP", 5, Game.num(tank, "hp"));

        int lives = Game.num(Game.canvas, "lives");
        takePowerUp(3);
        assertEquals("one more life", lives + 1, Game.num(Game.canvas, "lives"));

        takePowerUp(0);
        Game.place(4, 6, 4);
        // A double shot puts two shells in the list at once.
        fireUntil("a double shot", () -> shells().size() == 2);
        Game.waitFor("the shells to leave the map", () -> shells().isEmpty());

        takePowerUp(1);
        assertEquals("star protection", 2, Game.num(tank, "speed"));
        // An enemy shell is aimed at the tank; the list emptying means it hit or left, and the HP
        // must stay at 5.
        Game.enemyShellAtTank();
        Game.waitFor("the enemy shell to hit", () -> shells().isEmpty());
        assertEquals("the star ignores the hit", 5, Game.num(tank, "hp"));
    }

    @Test
    public void job13InGameMenu() {
        // The left soft key opens the in-game menu, and FIRE on its first entry returns to play.
        Game.key(Game.LEFT_SOFT);
        Game.waitMenu(5);
        Game.key(fire, "play to go on", () -> Game.num(Game.canvas, "state") == 3);
        Game.key(Game.LEFT_SOFT);
        Game.waitMenu(5);
        Game.key(down);
        Game.key(fire);
        Game.waitMenu(4);
        // The right soft key goes back to menu 5 from the one the down-and-fire choice opened; the
        // last choices lead through menus 2 and 8 to a new game in state 3.
        Game.key(Game.RIGHT_SOFT);
        Game.waitMenu(5);
        Game.key(down);
        Game.key(fire);
        Game.waitMenu(2);
        Game.key(fire);
        Game.waitMenu(8);
        Game.key(fire, "a new game", () -> Game.num(Game.canvas, "state") == 3);
    }

    @Test
    public void job14HidingPausesAndShowingResumes() {
        // Putting another screen on the display hides the canvas, which must show its menu and
        // stop the loop.
        Game.display().setCurrent(new Form("away"));
        Game.waitMenu(5);
        Game.waitFor("the loop to pause", () -> !(Boolean) Game.get(Game.canvas, "running"));
        Game.display().setCurrent((Canvas) Game.canvas);
        Game.key(fire, "play to go on", () -> Game.num(Game.canvas, "state") == 3);
        int timer = Game.num(tank, "timer");
        // The tank's timer changing proves the loop is updating again.
        Game.waitFor("the loop to run again", () -> Game.num(tank, "timer") != timer);
    }
}
