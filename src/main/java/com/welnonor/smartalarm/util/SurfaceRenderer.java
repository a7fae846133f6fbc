package com.welnonor.smartalarm.util;

import android.view.SurfaceView;

import com.company.PlaySDK.IPlaySDK;

/**
 * Decodes a playback stream onto a SurfaceView through PlaySDK: setup opens a stream on a free
 * port, setSurface starts playing onto the view, inputData feeds it, and seek, rewind and pause
 * keep the decoder in step with the player.
 */
public class SurfaceRenderer {
    private static final int BUFFER_SIZE = 3 * 1024 * 1024;

    private int port = -1;
    private boolean fileMode;

    public boolean setup(boolean fileMode, SurfaceView view) {
        this.fileMode = fileMode;
        if (port < 0) {
            port = IPlaySDK.PLAYGetFreePort();
        }
        IPlaySDK.InitSurface(port, view);
        return IPlaySDK.PLAYOpenStream(port, null, 0, BUFFER_SIZE) != 0;
    }

    public boolean setSurface(SurfaceView view) {
        if (port < 0) {
            return false;
        }
        boolean ok = IPlaySDK.PLAYPlay(port, view) != 0;
        if (ok) {
            IPlaySDK.PLAYPlaySoundShare(port);
        }
        return ok;
    }

    public int inputData(byte[] data, int length) {
        return port < 0 ? 0 : IPlaySDK.PLAYInputData(port, data, length);
    }

    public void setPaused(boolean paused) {
        if (port >= 0) {
            IPlaySDK.PLAYPause(port, (short) (paused ? 1 : 0));
        }
    }

    public void onSeek() {
        if (port >= 0) {
            IPlaySDK.PLAYResetBuffer(port, 0);
        }
    }

    public void onRewind() {
        onSeek();
    }

    public void stop() {
        if (port >= 0) {
            IPlaySDK.PLAYStopSoundShare(port);
            IPlaySDK.PLAYStop(port);
        }
    }

    public void release() {
        if (port >= 0) {
            IPlaySDK.PLAYCloseStream(port);
            port = -1;
        }
    }
}
