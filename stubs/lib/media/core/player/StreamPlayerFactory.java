// Stand-in for the vendor stream-player SDK's factory (not available): every form gives a new
// StreamPlayer.
package lib.media.core.player;

public class StreamPlayerFactory {
    public static StreamPlayer create() {
        return new StreamPlayer();
    }

    public static StreamPlayer newPlayer() {
        return new StreamPlayer();
    }

    public static StreamPlayer getInstance() {
        return new StreamPlayer();
    }
}
