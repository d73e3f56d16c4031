/*
 * Starts one game for the class, then runs its tests in name order, because job12 needs the game
 * that job09 loses. Game state is read and written by reflection inside Game.paused, so each
 * change happens while the loop waits between passes. job09 lets enemies spawn, move and fire on
 * their own, then clears the field and stages one duel. It then spends the tank's lives down to
 * the fail screen. job12 takes the name entry that follows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9 and 12: enemy tanks until the game is lost, then the high-score name entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

    @BeforeClass
    public static void newGame() {
        Game.newGame();
    }

    /**
     * Looked up again on each call so every wait sees the live list.
     */
    static Vector<?> enemies() {
        return (Vector<?>) Game.get(Game.canvas, "enemies.items");
    }

    /** No star protection, full HP and an enemy shell flying at the tank. */
    static void hit(int hp) {
        // The test reads player.speed 2 as star protection (see the respawn wait below), so
        // setting 1 leaves the tank open to the shell.
        Game.paused(() -> {
            Game.set(Game.canvas, "player.speed", 1);
            Game.set(Game.canvas, "player.hp", hp);
        });
        Game.enemyShellAtTank();
    }

    @Test
    public void job09EnemiesComeFightAndWin() {
        Game.waitFor("an enemy at a spawn tile", () -> !enemies().isEmpty());
        Object first = enemies().elementAt(0);
        int x = Game.num(first, "x"), y = Game.num(first, "y");
        Game.waitFor("the enemy to move", () -> Game.num(first, "x") != x || Game.num(first, "y") != y);
        Game.waitFor("an enemy shell", () -> ((Vector<?>) Game.get(Game.canvas, "bullets.shells")).stream()
                .anyMatch(s -> (Boolean) Game.get(s, "fromEnemy")));

        // Clearing both managers and setting spawnTimer far below 20 keeps new enemies and stray
        // shells out of the staged duel.
        Game.paused(() -> {
            Game.call(Game.get(Game.canvas, "enemies"), "reset");
            Game.call(Game.get(Game.canvas, "bullets"), "reset");
            Game.set(Game.canvas, "enemies.spawnTimer", Integer.MIN_VALUE / 2);
        });
        // The tank sits at tile 2,6 facing right, with a still enemy (speed 0) at tile 6,6 facing
        // left. Its cooldown of 0 lets it fire on its next update, straight at the tank.
        Game.place(2, 6, 2);
        Game.set(Game.canvas, "player.speed", 1);
        Game.standingEnemy(6, 6, 1, 0);
        Game.waitFor("the enemy's shell to cost one HP", () -> Game.num(Game.canvas, "player.hp") == 4);
        int score = Game.num(Game.canvas, "score");
        // FIRE is held rather than tapped, so the tank keeps shooting until the kill. One kill
        // should add 1 to progress and 10 to score.
        Game.display().keyPressed(Game.action(Canvas.FIRE));
        Game.waitFor("the kill", () -> enemies().isEmpty());
        Game.display().keyReleased(Game.action(Canvas.FIRE));
        assertEquals(1, Game.num(Game.canvas, "progress"));
        assertEquals(score + 10, Game.num(Game.canvas, "score"));

        // With 1 HP, one shell costs a life (3 to 2 here). The tank then returns with 5 HP and
        // speed 2.
        hit(1);
        Game.waitFor("a life lost", () -> Game.num(Game.canvas, "lives") == 2);
        Game.waitFor("the tank back with full HP and protected", () -> Game.num(Game.canvas, "state") == 3
                && Game.num(Game.canvas, "player.hp") == 5 && Game.num(Game.canvas, "player.speed") == 2);

        // On the last life, the same hit leads to state 9. The fail screen's 100x40 block of
        // colour 0xc02020 is counted as 4000 pixels.
        Game.paused(() -> Game.set(Game.canvas, "lives", 1));
        hit(1);
        Game.waitFor("the fail screen", () -> Game.num(Game.canvas, "state") == 9);
        assertEquals(100 * 40, Game.count(Game.paint(Game.canvas), 0xc02020));
    }

    @Test
    public void job12HighScoreNameEntry() {
        int score = Game.num(Game.canvas, "score");
        Game.waitFor("the name box", () -> Game.current() instanceof TextBox);
        TextBox box = (TextBox) Game.current();
        Command ok = new Command("OK", Command.OK, 1);
        // An OK with the box still empty must bring up an alert rather than save.
        Game.display().commandAction(ok, box);
        Game.waitFor("the empty name's alert", () -> Game.current() instanceof Alert);
        Game.display().setCurrent(box);
        Game.waitFor("the name box again", () -> Game.current() == box);
        // The nine-letter name should be cut to eight, with an alert, before the leaderboard shows
        // it first with this game's score and "NULL" after it.
        box.setString("Commander");
        Game.display().commandAction(ok, box);
        Game.waitFor("the name-cut alert", () -> Game.current() instanceof Alert);
        Game.display().commandAction(Alert.DISMISS_COMMAND, Game.current());
        Game.waitFor("the leaderboard", () -> Game.current() == Game.canvas);
        Game.waitMenu(6);
        assertEquals(score, ((int[]) Game.get(Game.canvas, "highScoreScreen.scores"))[0]);
        assertArrayEquals(new String[]{"Commander".substring(0, 8), "NULL"},
                java.util.Arrays.copyOf((String[]) Game.get(Game.canvas, "highScoreScreen.names"), 2));
    }
}
