// Stand-in for the vendor stream-player SDK's host listener (not available); it adds nothing to
// PlayerListener.
package lib.media.core.player;

public interface PlaybackHost extends PlayerListener {
}
