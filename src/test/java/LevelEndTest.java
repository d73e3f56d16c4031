/*
 * Drives level ends without fighting by writing level and progress while the loop is paused, then
 * follows the screens that come after. After level 1 the pass image shows and level 2 loads a map
 * 256 wide. After level 5 a two-line message replaces the pass image, and level 6 loads a map 176
 * wide with the message cleared. Passing level 10 with a score of 50 shows the win screen.
 * Cancelling the name box from there leads back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 11: enough kills end a level; level 5 opens the hidden crossing, level 10 wins. */
public class LevelEndTest {

    /**
     * The progress values used (21, 51, 71) are each the least the test shows ending its level;
     * state 5 is the pause after a level ends.
     */
    static void finish(int level, int progress) {
        Game.paused(() -> {
            Game.set(Game.canvas, "level", level);
            Game.set(Game.canvas, "progress", progress);
        });
        Game.waitFor("the level-end pause", () -> Game.num(Game.canvas, "state") == 5);
    }

    static void nextLevelLoads(int level, int mapWidth) {
        Game.waitFor("level " + level, () -> Game.num(Game.canvas, "level") == level && Game.num(Game.canvas, "state") == 3);
        // Passing the TileMap class as the owner reads mapWidth as a static field.
        assertEquals(mapWidth, Game.num(Game.type("TileMap"), "mapWidth"));
    }

    @Test
    public void job11LevelEndPassCrossingAndWin() {
        Game.newGame();

        finish(1, 21);
        assertEquals("the pass image", 100 * 40, Game.count(Game.paint(Game.canvas), 0x20a040));
        nextLevelLoads(2, 256);

        finish(5, 51);
        // Leaving level 5 sets a two-line message and shows no green pass block; the message is
        // null again once level 6 has loaded.
        assertEquals(2, ((String[]) Game.get(Game.canvas, "messageBox.messageLines")).length);
        assertEquals("no pass image after level 5", 0, Game.count(Game.paint(Game.canvas), 0x20a040));
        nextLevelLoads(6, 176);
        assertNull(Game.get(Game.canvas, "messageBox.messageLines"));

        Game.paused(() -> Game.set(Game.canvas, "score", 50));
        finish(10, 71);
        Game.waitFor("the win screen", () -> Game.num(Game.canvas, "state") == 8);
        assertEquals(100 * 40, Game.count(Game.paint(Game.canvas), 0xe0c020));
        Game.waitFor("the name box", () -> Game.current() instanceof TextBox);
        // Cancel skips saving a name and must still return to the main menu.
        Game.display().commandAction(new Command("Cancel", Command.CANCEL, 1), Game.current());
        Game.waitFor("the main menu", () -> Game.current() == Game.canvas);
        Game.waitMenu(2);
    }
}
