/*
 * Calls the game's own rule methods by name on live objects of one shared game on level 1's map,
 * with the game waiting in its in-game menu. Changes to live state are made inside Game.paused so
 * the loop never sees them half done. Tests that add enemies or shells reset those lists at the
 * end, because the class fixes no order and every test shares the same game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the running game's own objects on level 1's map while
 * the game waits in its in-game menu.
 */
public class RulesTest {
    static Object map, tank;

    @BeforeClass
    public static void newGameThenMenu() {
        Game.newGame();
        Game.key(Game.LEFT_SOFT);
        Game.waitMenu(5);
        map = Game.get(Game.canvas, "levelMap");
        tank = Game.get(Game.canvas, "player");
    }

    /** The tank, a new standing enemy or a new shell, put at x, y facing the direction. */
    static Object sprite(String type, int x, int y, int direction) {
        // The player tank is reused, while an enemy or shell is made new; position and direction
        // are then overwritten so each kind ends at the same x, y and direction.
        Object s = type.equals("PlayerTank") ? tank : type.equals("Enemy") ? Game.standingEnemy(0, 0, direction, 0)
                : Game.shell(x, y, direction, false);
        Game.set(s, "x", x);
        Game.set(s, "y", y);
        Game.set(s, "direction", direction);
        return s;
    }

    static boolean canMove(Object sprite, int step) {
        // The map's canMove can change the sprite as well as answer, as the edge test shows.
        return (Boolean) Game.call(map, "canMove", sprite, step);
    }

    @Test
    public void enemiesStopAtTheMapEdgeShellsLeaveIt() {
        Game.paused(() -> {
            Object e = sprite("Enemy", 165, 96, 2);
            assertFalse(canMove(e, 8));
            // Refused at x 165 with a step of 8, the enemy is pushed back to 160, flush with the
            // 176-pixel right edge.
            assertEquals("an enemy is held at the map edge", 176 - 16, Game.num(e, "x"));
            Object b = sprite("Bullet", 2, 92, 1);
            assertTrue("a shell flies off the map", canMove(b, 10));
            Game.call(Game.get(Game.canvas, "bullets"), "add", b);
            // Two updates are needed before the shell that flew off the map is dropped from the
            // list.
            Game.call(Game.get(Game.canvas, "bullets"), "update");
            Game.call(Game.get(Game.canvas, "bullets"), "update");
            assertTrue("and is gone once out of sight", ((Vector<?>) Game.get(Game.canvas, "bullets.shells")).isEmpty());
            Game.call(Game.get(Game.canvas, "enemies"), "reset");
        });
    }

    @Test
    public void shellsSpareTheirShooter() {
        Game.paused(() -> {
            Object enemy = sprite("Enemy", 16, 96, 1);
            sprite("PlayerTank", 48, 112, 3);
            Game.set(tank, "speed", 1);
            Game.set(tank, "hp", 5);
            for (Object shooter : new Object[]{tank, enemy}) {
                // Each shell starts overlapping its own shooter, four pixels in and four up, so
                // one update would hit it if shooters were not spared.
                Object b = sprite("Bullet", Game.num(shooter, "x") + 4, Game.num(shooter, "y") - 4, 3);
                Game.set(b, "fromEnemy", shooter == enemy);
                Game.call(Game.get(Game.canvas, "bullets"), "add", b);
            }
            Game.call(Game.get(Game.canvas, "bullets"), "update");
            assertEquals(5, Game.num(tank, "hp"));
            assertTrue((Boolean) Game.get(enemy, "active"));
            Game.call(Game.get(Game.canvas, "bullets"), "reset");
            Game.call(Game.get(Game.canvas, "enemies"), "reset");
        });
    }

    @Test
    public void levelThresholds() {
        // Each pair is a level and the progress that must not yet end it; one more point must set
        // state 5.
        int[][] needed = {{1, 20}, {2, 30}, {3, 40}, {4, 50}, {5, 50}, {6, 40}, {7, 50}, {8, 60}, {9, 70}, {10, 70}};
        Game.paused(() -> {
            for (int[] level : needed) {
                for (int more = 0; more < 2; more++) {
                    Game.set(Game.canvas, "level", level[0]);
                    Game.set(Game.canvas, "progress", level[1] + more);
                    Game.call(Game.canvas, "checkLevelComplete");
                    assertEquals("level " + level[0] + " after " + (level[1] + more), more == 1 ? 5 : 0, Game.num(Game.canvas, "state"));
                    // State is cleared after each check so the next level starts from the same
                    // state.
                    Game.set(Game.canvas, "state", (byte) 0);
                }
            }
            Game.call(Game.get(Game.canvas, "messageBox"), "clearMessage");
        });
    }

    @Test
    public void rankingAndRecordStore() {
        Object board = Game.call(Game.canvas, "getHighScoreScreen");
        int[] scores = {50, 70, 60, 10, 20, 30, 40};
        for (int i = 0; i < scores.length; i++) {
            Game.call(board, "insertScore", "p" + i, scores[i]);
        }
        // Scores are kept in descending order with names moved alongside, so p1's 70 is first.
        assertArrayEquals(new int[]{70, 60, 50, 40, 30, 20, 10}, (int[]) Game.get(board, "scores"));
        assertEquals("p1", ((String[]) Game.get(board, "names"))[0]);
        // A score equal to the lowest does not qualify; 15 beats the lowest 10.
        assertFalse((Boolean) Game.call(board, "isHighScore", 10));
        assertTrue((Boolean) Game.call(board, "isHighScore", 15));
        Game.call(board, "insertScore", "new", 15);
        // A new board built from the canvas reads back the stored table, so the insert of 15 must
        // have been saved and 10 dropped.
        Object reread = Game.create("HighScoreScreen", Game.canvas);
        assertArrayEquals("the lowest drops out", new int[]{70, 60, 50, 40, 30, 20, 15}, (int[]) Game.get(reread, "scores"));
        assertEquals("new", ((String[]) Game.get(reread, "names"))[6]);
    }

    @Test
    public void helpPagesRoundUp() {
        Object pager = Game.get(Game.canvas, "mainMenu.helpScreen");
        int perPage = Game.num(pager, "maxLinesPerPage");
        // Only the array's length matters here: perPage lines fill one page, and one more line
        // needs a second.
        Game.call(pager, "setLines", (Object) new String[perPage]);
        assertEquals(1, Game.num(pager, "pages"));
        Game.call(pager, "setLines", (Object) new String[perPage + 1]);
        assertEquals(2, Game.num(pager, "pages"));
    }

    @Test
    public void effectsAreShortLivedAndPopupsScore() {
        Game.paused(() -> {
            Object manager = Game.get(Game.canvas, "effects");
            Game.call(manager, "reset");
            int score = Game.num(Game.canvas, "score");
            // The popup adds its 5 points to the score at once; with the bullet-hit effect there
            // are two items.
            Game.call(manager, "showScorePopup", 0, 0, 5);
            Game.call(manager, "onBulletHit", sprite("Bullet", 0, 8, 1));
            assertEquals(score + 5, Game.num(Game.canvas, "score"));
            Vector<?> items = (Vector<?>) Game.get(manager, "items");
            int[] sizes = new int[9];
            for (int i = 0; i < 9; i++) {
                Game.call(manager, "update");
                sizes[i] = items.size();
            }
            // One effect is gone after three updates and the other after eight.
            assertArrayEquals(new int[]{2, 2, 2, 1, 1, 1, 1, 1, 0}, sizes);
        });
    }

    @Test
    public void atMostFourEnemies() {
        Game.paused(() -> {
            Object enemies = Game.get(Game.canvas, "enemies");
            Game.call(enemies, "reset");
            for (int i = 0; i < 3; i++) {
                // Three enemies stand on columns 3, 5 and 7, so one spawn reaches four.
                Game.standingEnemy(3 + 2 * i, 6, 1, Integer.MAX_VALUE);
            }
            sprite("PlayerTank", 32, 112, 3);
            for (int i = 0; i < 2; i++) {
                // spawnTimer 19 makes the next update spawn; the second round must add nothing
                // past four.
                Game.set(enemies, "spawnTimer", 19);
                Game.call(enemies, "update");
                assertEquals("a fourth comes, no fifth", 4, ((Vector<?>) Game.get(enemies, "items")).size());
            }
            Game.call(enemies, "reset");
            Game.call(Game.get(Game.canvas, "bullets"), "reset");
        });
    }

    @Test
    public void aSoundThatCannotPlayIsSkipped() {
        Object sounds = Game.create("SoundPlayer");
        // Playing a sound that cannot be loaded leaves no player and raises no exception.
        Game.call(sounds, "play", "missing", 1);
        assertNull(Game.get(sounds, "player"));
    }
}
