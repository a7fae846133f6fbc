// Stand-in for the LeChange open SDK's static talk class, kept under the short name "p" the app
// calls (vendor SDK, not available): c(listener) sets the listener, a(token, deviceId) opens the
// talk and reports "0" to it, d() closes the talk.
package com.lechange.opensdk.media;

import android.os.Handler;
import android.os.Looper;

import lib.media.sdk.listener.TalkEventListener;

public class p {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static TalkEventListener listener;
    private static boolean talking;

    public static void c(TalkEventListener talkListener) {
        listener = talkListener;
    }

    public static int a(String token, String deviceId) {
        talking = true;
        MAIN.post(() -> {
            TalkEventListener l = listener;
            if (talking && l != null) {
                l.onTalkResult("0", 0);
                l.onTalkPlayReady();
            }
        });
        return 0;
    }

    public static int d() {
        talking = false;
        return 0;
    }
}
