// Stand-in for the vendor stream-player SDK's capture callback (not available).
package lib.media.core.player;

public interface CaptureCallback {
    /** (saved, the picture's path, a 109xx error code or 0) */
    void onCapture(boolean ok, String path, int error);
}
