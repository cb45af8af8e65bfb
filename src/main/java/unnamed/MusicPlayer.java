package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Background music: track "1" is /1.mid, looped. The player is realized and prefetched here, so a
 * usable one is in state 300 (PREFETCHED); with no audio it stays null.
 */
public final class MusicPlayer {
    public Player player;

    public MusicPlayer(String track) {
        try {
            // A missing file makes createPlayer fail, and the catch below leaves player null.
            InputStream stream = this.getClass().getResourceAsStream("/" + track + ".mid");
            this.player = Manager.createPlayer(stream, "audio/midi");
            // A loop count of -1 repeats the track forever.
            this.player.setLoopCount(-1);
            this.player.realize();
            this.player.prefetch();
        } catch (Exception e) {
            // Any failure leaves player null, and stop and close then do nothing.
            this.player = null;
        }
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (MediaException e) {
            }
        }
    }

    public final void close() {
        if (this.player != null) {
            this.player.close();
            // Clearing the field makes a second close do nothing.
            this.player = null;
        }
    }
}
