/*
 * Launches the app, answers Yes to the sound question, and checks that the splash, menu and start
 * sounds each begin. The current Player is read from GameCanvas's static soundPlayer each time.
 * started only accepts a running player other than the one given, so each wait shows a new sound
 * started. A drop in media time shows the start sound looped, and leaving play must close it and
 * clear the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 15: with Yes to the sound question, the menus and play start their sounds. */
public class SoundTest {

    static boolean started(Player other) {
        Player p = player();
        return p != null && p != other && p.getState() == Player.STARTED;
    }

    static Player player() {
        Object sounds = Game.get(Game.type("GameCanvas"), "soundPlayer");
        return sounds == null ? null : (Player) Game.get(sounds, "player");
    }

    @Test
    public void job15SoundsPlayAfterYes() {
        Game.launch();
        Game.key(Game.LEFT_SOFT, "the splash sound", () -> started(null));
        Player splash = player();
        Game.waitFor("the main menu", () -> Game.is(Game.current(), "GameCanvas"));
        Game.canvas = Game.current();
        Game.waitMenu(2);
        Game.key(Game.action(Canvas.DOWN), "the select sound", () -> started(splash));
        Game.key(Game.action(Canvas.UP));
        Game.key(Game.action(Canvas.FIRE));
        Game.waitMenu(8);
        Game.key(Game.action(Canvas.FIRE), "the start sound, looping", () -> Game.num(Game.canvas, "state") == 3
                && started(null) && Game.num(player(), "iLoopCount") == -1);
        Player start = player();
        long[] last = {0};
        Game.waitFor("the start sound to begin again", () -> {
            long time = start.getMediaTime();
            boolean again = time < last[0];
            last[0] = time;
            return again;
        });
        Game.key(Game.LEFT_SOFT);
        Game.waitMenu(5);
        assertNull("leaving play stops it", player());
        assertEquals(Player.CLOSED, start.getState());
    }
}
