// Stand-in for the LeChange play SDK's playback status listener (vendor SDK, not available; the
// app imports it under this name).
package lib.media.player.listener;

public interface SDKPlayerStatusListener {
    void playerSuccess();

    void playerFailed(int code);

    void playerStartBuffering();

    void playerStopBuffering();

    /** Progress: percent, seconds from the start of the recording, and its text. */
    void playerProgress(int process, long timestamp, String datetime);

    void playerMute(boolean mute);
}
