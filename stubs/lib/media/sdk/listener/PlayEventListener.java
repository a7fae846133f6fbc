// Stand-in for the LeChange play SDK's live-play event listener (vendor SDK, not available; the
// app imports it under this name). The player calls these; subclasses override what they need.
package lib.media.sdk.listener;

public class PlayEventListener {
    /** A play result: code "0" is the stream connected; resultSource 0 is the player itself. */
    public void onPlayerResult(String code, int resultSource) {
    }

    /** The first frame is shown. */
    public void onPlayBegan() {
    }
}
