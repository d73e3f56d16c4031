/*
 * Launches the MIDlet once and runs the tests in name order, in the order a player meets the
 * screens. Each test leaves the game on the main menu (state 2) so the next one can start there.
 * The tests cover the sound question, cursor wrapping and touch selection, the skin picker, the
 * help pages, the leaderboard read from the record store, and exit. Keys and pointer events go
 * through the emulator's display, and checks read the canvas fields by reflection or count pixel
 * colours in a painted copy of the screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1-5 and 16 from the start class, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() {
        Game.launch();
    }

    @Test
    public void job01SoundQuestionThenMainMenu() {
        Object splash = Game.current();
        // More than 50 pure red pixels count as the question being on screen.
        assertTrue("the question is drawn in red", Game.count(Game.paint(splash), 0xff0000) > 50);
        long asked = System.currentTimeMillis();
        Game.answerNo();
        // No is pressed at once, yet the main menu appears no sooner than 2.5 seconds after the
        // question.
        assertTrue(System.currentTimeMillis() - asked > 2500);
        assertEquals(false, Game.get(Game.type("GameCanvas"), "soundEnabled"));
        assertNull("no sound is played after No", Game.get(Game.type("GameCanvas"), "soundPlayer"));
        Game.waitMenu(2);
        assertTrue("the main menu is drawn", Game.count(Game.paint(Game.canvas), 0x202848) > 1000);
    }

    @Test
    public void job02MainMenuMovesWrapsAndSelects() {
        int up = Game.action(Canvas.UP), down = Game.action(Canvas.DOWN);
        // Up from row 0 wraps to row 3 and down from row 3 wraps to row 0, so the menu has four
        // rows.
        Game.key(up, "the cursor to wrap to the last row", () -> Game.num(Game.canvas, "mainMenu.selection") == 3);
        Game.key(down, "the cursor to wrap to the first row", () -> Game.num(Game.canvas, "mainMenu.selection") == 0);
        Game.key(down, "the cursor on row 1", () -> Game.num(Game.canvas, "mainMenu.selection") == 1);
        Game.key(up, "the cursor on row 0", () -> Game.num(Game.canvas, "mainMenu.selection") == 0);
        // a touch on the left soft-key cell selects like the key
        Game.display().pointerReleased(4, 216);
        Game.waitMenu(8);
        Game.key(Game.RIGHT_SOFT);
        Game.waitMenu(2);
    }

    @Test
    public void job03SkinPickerCyclesSkins() {
        Game.key(Game.action(Canvas.FIRE));
        Game.waitMenu(8);
        Class<?> tank = Game.type("PlayerTank");
        int skin = Game.num(tank, "skin");
        // Skins cycle modulo 4: RIGHT and DOWN step forward, LEFT and UP step back.
        Game.key(Game.action(Canvas.RIGHT), "the next skin", () -> Game.num(tank, "skin") == (skin + 1) % 4);
        Game.key(Game.action(Canvas.DOWN), "the skin after", () -> Game.num(tank, "skin") == (skin + 2) % 4);
        Game.key(Game.action(Canvas.LEFT), "the skin before", () -> Game.num(tank, "skin") == (skin + 1) % 4);
        Game.key(Game.action(Canvas.UP), "the first skin", () -> Game.num(tank, "skin") == skin);
        // The painted pixels are not checked; the paint only gives the picker a draw before
        // skinPreview is checked.
        Game.paint(Game.canvas);
        assertTrue("the preview of the skin is loaded", Game.get(tank, "skinPreview") != null);
        Game.key(Game.RIGHT_SOFT);
        Game.waitMenu(2);
    }

    @Test
    public void job04HelpPagesStopAtTheEnds() {
        int up = Game.action(Canvas.UP), down = Game.action(Canvas.DOWN);
        Game.key(down, "help selected", () -> Game.num(Game.canvas, "mainMenu.selection") == 1);
        Game.key(Game.action(Canvas.FIRE));
        Game.waitMenu(4);
        int pages = Game.num(Game.canvas, "mainMenu.helpScreen.pages");
        assertTrue(pages > 1);
        // UP on the first page must leave it there. The loop then presses DOWN once more than
        // needed, so reaching pages - 1 proves the last page holds.
        Game.key(up);
        for (int i = 1; i < pages + 1; i++) {
            Game.key(down);
        }
        Game.waitFor("the last page", () -> Game.num(Game.canvas, "mainMenu.helpScreen.pageIndex") == pages - 1);
        Game.paint(Game.canvas);
        Game.key(up, "the page before", () -> Game.num(Game.canvas, "mainMenu.helpScreen.pageIndex") == pages - 2);
        Game.key(Game.RIGHT_SOFT);
        Game.waitMenu(2);
    }

    @Test
    public void job05LeaderboardShowsTheRecordStore() throws Exception {
        // One record holds seven UTF name and int score pairs, 700 down to 100 in steps of 100.
        // The leaderboard should read them back in that order.
        RecordStore store = RecordStore.openRecordStore("${game.name}", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 7; i++) {
            out.writeUTF("p" + i);
            out.writeInt(700 - 100 * i);
        }
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Game.key(Game.action(Canvas.DOWN), "leaderboard selected", () -> Game.num(Game.canvas, "mainMenu.selection") == 2);
        Game.key(Game.action(Canvas.FIRE));
        Game.waitMenu(6);
        assertTrue("the ranks are drawn", Game.count(Game.paint(Game.canvas), 0xff0000) > 500);
        assertArrayEquals(new int[]{700, 600, 500, 400, 300, 200, 100}, (int[]) Game.get(Game.canvas, "highScoreScreen.scores"));
        Game.key(Game.RIGHT_SOFT);
        Game.waitMenu(2);
        Game.key(Game.action(Canvas.FIRE));
        Game.waitMenu(6);
        // From the leaderboard, the left soft key starts a game (state 3). In the game it opens
        // the in-game menu (state 5), whose row 2 returns to the main menu.
        Game.key(Game.LEFT_SOFT, "a new game", () -> Game.num(Game.canvas, "state") == 3);
        Game.key(Game.LEFT_SOFT);
        Game.waitMenu(5);
        Game.key(Game.action(Canvas.DOWN));
        Game.key(Game.action(Canvas.DOWN), "main menu selected", () -> Game.num(Game.canvas, "mainMenu.selection") == 2);
        Game.key(Game.action(Canvas.FIRE));
        Game.waitMenu(2);
    }

    @Test
    public void job16ExitEndsTheMidlet() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // UP from row 0 wraps to row 3, the exit row; the MIDlet has ended once the emulator's
        // current MIDlet is no longer the one noted.
        Game.key(Game.action(Canvas.UP), "exit selected", () -> Game.num(Game.canvas, "mainMenu.selection") == 3);
        Game.key(Game.action(Canvas.FIRE));
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
