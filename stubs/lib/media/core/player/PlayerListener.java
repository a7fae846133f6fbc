// Stand-in for the vendor stream-player SDK's listener (not available): one interface with
// default no-op methods, because each screen implements its own subset of the player's events.
package lib.media.core.player;

public interface PlayerListener {
    /** The end of a played file was reached. */
    default void onComplete() {}

    /** A failure, as a 109xx player error code. */
    default void onError(int error) {}

    /** A live stream started: (playing, protocol, start time in ms). */
    default void onPlayStart(boolean playing, int protocol, long time) {}

    /** A live stream or file started: (ok, duration in seconds or 0 for live, 0). */
    default void onStarted(boolean ok, int duration, long more) {}

    /** A live stream started: (main stream, stream type, start time in ms). */
    default void onStreamStart(boolean ok, int type, long time) {}

    /** A file is ready: (ok, duration in seconds, size in bytes). */
    default void onPrepared(boolean ok, int duration, long size) {}

    /** A file is ready: (seekable, width, the file's start time in epoch ms). */
    default void onReady(boolean seekable, int width, long startTime) {}

    /** File information: (large index, duration in seconds, size in bytes). */
    default void onFileInfo(boolean large, int duration, long size) {}

    /** A file is open and can be played, sought and asked for its alarm markers. */
    default void onPrepared() {}

    default void onStopped() {}

    default void onStreamStop() {}

    /** Position in seconds. */
    default void onProgress(int position) {}

    default void onPlayProgress(int position) {}

    default void onProgressChanged(int position) {}

    default void onPosition(int position) {}

    default void onBufferProgress(int percent) {}

    default void onBuffering(int position) {}

    /** Duration in seconds. */
    default void onDuration(int duration) {}

    /** Data rate in bytes per second. */
    default void onSpeedChanged(int bytesPerSecond) {}

    default void onStatusChanged(int status) {}

    default void onPlayerStatus(int status) {}

    default void onPlayerInfo(int info) {}

    default void onResolutionChanged(int resolution) {}

    default void onWarning(int warning) {}

    default void onTalkChanged(boolean talking) {}

    default void onTalkState(boolean talking) {}

    default void onMuteChanged(boolean muted) {}

    default void onVoiceChanged(boolean open) {}

    default void onAudioStateChanged(boolean open) {}

    default void onLoading(boolean loading) {}

    default void onFullDisplay(boolean full) {}

    /** The whole file is held locally; seeking anywhere is possible. */
    default void onCached() {}

    /** The file's index is loaded; seeking is possible. */
    default void onIndexLoaded() {}
}
