// Stand-in for the LeChange play SDK's talk event listener (vendor SDK, not available; the app
// imports it under this name). The talk class calls these; subclasses override what they need.
package lib.media.sdk.listener;

public class TalkEventListener {
    /** A talk result: error "0" is the talk opened; type 0 is the talk channel itself. */
    public void onTalkResult(String error, int type) {
    }

    /** The device side is ready to play the phone's voice. */
    public void onTalkPlayReady() {
    }
}
