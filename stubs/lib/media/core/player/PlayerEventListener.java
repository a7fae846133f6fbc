// Stand-in for the vendor stream-player SDK's event listener (not available); it adds nothing to
// PlayerListener.
package lib.media.core.player;

public interface PlayerEventListener extends PlayerListener {
}
