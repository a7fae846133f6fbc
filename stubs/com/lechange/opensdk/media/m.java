// Stand-in for the LeChange open SDK's player class, kept under the short name "m" the app calls
// (vendor SDK, not available). A plain player: live play (i, j) and record playback (g cloud,
// h card) succeed and report to the listener set with n; snapshot (o) writes a placeholder
// picture and record (p) a file; sound, pause, resume and seek answer 1.
//   d(context, frame, mode) attach to a frame     n(listener) play / playback listener
//   m(mode) playback mode     i/j live play (j with the device password)     u stop live
//   g/h start playback, r/t stop it, e pause, k resume, l(seconds) seek     v release
//   o(path) snapshot     f/q sound on/off     p(path)/s start/stop recording
package com.lechange.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.welnonor.standin.video.Placeholders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.media.player.listener.SDKPlayerStatusListener;
import lib.media.sdk.listener.PlayEventListener;

public class m {
    private final Handler main = new Handler(Looper.getMainLooper());
    private View surface;
    private PlayEventListener playListener;
    private SDKPlayerStatusListener statusListener;
    private boolean live;
    private boolean playback;
    private boolean paused;
    private boolean sound;
    private String recordPath;
    private long position;
    private long playbackStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playback) {
                return;
            }
            if (!paused) {
                position++;
                if (statusListener != null) {
                    String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(new Date(playbackStart + position * 1000));
                    statusListener.playerProgress(0, position, text);
                }
            }
            main.postDelayed(this, 1000);
        }
    };

    public m() {
    }

    public void d(Context context, FrameLayout frame, int mode) {
        surface = new View(context);
        surface.setBackgroundColor(Color.DKGRAY);
        if (frame != null) {
            frame.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void n(PlayEventListener listener) {
        this.playListener = listener;
    }

    public void n(SDKPlayerStatusListener listener) {
        this.statusListener = listener;
    }

    public void m(int mode) {
    }

    public int i(String token, String deviceId, int channel, int streamMode) {
        return startLive();
    }

    public int j(String token, String deviceId, String password, int channel, int streamMode) {
        return startLive();
    }

    private int startLive() {
        live = true;
        main.post(() -> {
            if (live && playListener != null) {
                playListener.onPlayerResult("0", 0);
                playListener.onPlayBegan();
            }
        });
        return 0;
    }

    public int u() {
        live = false;
        return 0;
    }

    public int g(String token, String deviceId, String deviceSn, String cloudRecordId, int offset, int duration) {
        return startPlayback();
    }

    public int h(String token, String deviceId, String deviceSn, String deviceRecordId) {
        return startPlayback();
    }

    private int startPlayback() {
        playback = true;
        paused = false;
        position = 0;
        playbackStart = System.currentTimeMillis();
        main.removeCallbacks(tick);
        main.post(() -> {
            if (playback && statusListener != null) {
                statusListener.playerSuccess();
            }
        });
        main.postDelayed(tick, 1000);
        return 0;
    }

    public int r() {
        return stopPlayback();
    }

    public int t() {
        return stopPlayback();
    }

    private int stopPlayback() {
        playback = false;
        main.removeCallbacks(tick);
        return 0;
    }

    public int e() {
        paused = true;
        return 1;
    }

    public int k() {
        paused = false;
        return 1;
    }

    public int l(long seconds) {
        position = Math.max(0, seconds);
        return 1;
    }

    public void v() {
        live = false;
        stopPlayback();
        playListener = null;
        statusListener = null;
    }

    public int o(String path) {
        return Placeholders.writePicture(path) ? 1 : 0;
    }

    public int f() {
        sound = true;
        return 1;
    }

    public int q() {
        sound = false;
        return 1;
    }

    public int p(String path) {
        if (!Placeholders.writeRecording(path)) {
            return 0;
        }
        recordPath = path;
        return 1;
    }

    public int s() {
        recordPath = null;
        return 1;
    }
}
