// Stand-in for the EZVIZ open SDK's EZPlayer (vendor SDK, not available): a plain player that
// posts the SDK's handler messages (102 real play ok, 113 talk on, 115 talk off, 205 playback
// ok, 201 playback finished; 103 real play and 206 playback failed, with the error's text, when
// the verify code is not the camera's), keeps the playback clock for getOSDTime (start time plus
// the time played, 1 s of recording per 100 ms), and captures a placeholder bitmap.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_START_TALK_SUCCESS = 113;
    public static final int MSG_STOP_TALK_SUCCESS = 115;
    public static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
    public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
    public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    /** The error's text the player sends with a failed play for a wrong verify code. */
    public static final String VERIFY_CODE_ERROR = "Verify code error";
    private static final int SPEED = 10;

    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private boolean realPlaying;
    private boolean soundOn;
    private String verifyCode;

    private Calendar playStart;
    private Calendar playStop;
    /** recording position in ms at the last clock mark, and when that mark was taken */
    private long positionMs;
    private long markAt;
    private boolean playing;
    private boolean paused;
    private final Runnable finishCheck = new Runnable() {
        @Override
        public void run() {
            if (!playing || handler == null) {
                return;
            }
            if (!paused && playStop != null && getOSDTime().compareTo(playStop) >= 0) {
                playing = false;
                handler.sendEmptyMessage(MSG_REMOTEPLAYBACK_PLAY_FINISH);
                return;
            }
            handler.postDelayed(this, 500);
        }
    };

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The holder is ignored and nothing is ever drawn. The EZVIZ SDK's EZPlayer renders the
     * camera's video onto this surface.
     */
    public void setSurfaceHold(SurfaceHolder holder) {
    }

    public void setPlayVerifyCode(String code) {
        this.verifyCode = code;
    }

    private void post(int what) {
        post(what, null);
    }

    private void post(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, obj));
        }
    }

    public boolean startRealPlay() {
        if (!EZOpenSDK.verifies(deviceSerial, verifyCode)) {
            post(MSG_REALPLAY_PLAY_FAIL, VERIFY_CODE_ERROR);
            return false;
        }
        realPlaying = true;
        post(MSG_REALPLAY_PLAY_SUCCESS);
        return true;
    }

    public boolean stopRealPlay() {
        realPlaying = false;
        return true;
    }

    public void release() {
        realPlaying = false;
        playing = false;
        handler = null;
    }

    public Bitmap capturePicture() {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x8E, 0x24, 0xAA));
        return bitmap;
    }

    /**
     * Only a flag is set and no audio plays, whereas the SDK's openSound turns on the camera's
     * sound output.
     */
    public boolean openSound() {
        soundOn = true;
        return true;
    }

    public boolean closeSound() {
        soundOn = false;
        return true;
    }

    public boolean startVoiceTalk() {
        post(MSG_START_TALK_SUCCESS);
        return true;
    }

    public boolean stopVoiceTalk() {
        post(MSG_STOP_TALK_SUCCESS);
        return true;
    }

    public void setVoiceTalkStatus(boolean talking) {
    }

    public boolean startPlayback(EZCloudRecordFile file) {
        return file != null && startPlayback(file.getStartTime(), file.getStopTime());
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        return file != null && startPlayback(file.getStartTime(), file.getStopTime());
    }

    private boolean startPlayback(Calendar start, Calendar stop) {
        if (start == null) {
            return false;
        }
        if (!EZOpenSDK.verifies(deviceSerial, verifyCode)) {
            post(MSG_REMOTEPLAYBACK_PLAY_FAIL, VERIFY_CODE_ERROR);
            return false;
        }
        playStart = (Calendar) start.clone();
        playStop = stop == null ? null : (Calendar) stop.clone();
        positionMs = 0;
        markAt = SystemClock.uptimeMillis();
        playing = true;
        paused = false;
        post(MSG_REMOTEPLAYBACK_PLAY_SUCCUSS);
        if (handler != null) {
            handler.postDelayed(finishCheck, 500);
        }
        return true;
    }

    public boolean stopPlayback() {
        playing = false;
        if (handler != null) {
            handler.removeCallbacks(finishCheck);
        }
        return true;
    }

    public boolean pausePlayback() {
        if (!playing || paused) {
            return false;
        }
        positionMs = position();
        paused = true;
        return true;
    }

    public boolean resumePlayback() {
        if (!playing || !paused) {
            return false;
        }
        markAt = SystemClock.uptimeMillis();
        paused = false;
        return true;
    }

    public boolean seekPlayback(Calendar to) {
        if (playStart == null || to == null) {
            return false;
        }
        positionMs = Math.max(0, to.getTimeInMillis() - playStart.getTimeInMillis());
        markAt = SystemClock.uptimeMillis();
        return true;
    }

    private long position() {
        return paused ? positionMs : positionMs + (SystemClock.uptimeMillis() - markAt) * SPEED;
    }

    public Calendar getOSDTime() {
        if (playStart == null) {
            return null;
        }
        Calendar c = (Calendar) playStart.clone();
        long ms = position();
        if (playStop != null) {
            ms = Math.min(ms, playStop.getTimeInMillis() - playStart.getTimeInMillis());
        }
        c.setTimeInMillis(playStart.getTimeInMillis() + ms);
        return c;
    }
}
