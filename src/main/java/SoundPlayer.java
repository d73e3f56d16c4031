import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 音效播放
public class SoundPlayer {

    private Player player;

    /**
     * Plays the resource "/" + name + ".mid" loopCount times, -1 for endless, in place of the one
     * playing. A failure, such as a machine with no audio line, leaves the game silent.
     */
    public void play(String name, int loopCount) {
        // Stops and closes the old player first, so only one sound plays at a time.
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            // close runs even when stop throws, so the old player is always released.
            player.close();
            player = null;
        }
    }
}
