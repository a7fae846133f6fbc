// Stand-in for the Dahua PlaySDK decoder class IPlaySDK (vendor SDK with native code, not
// available): a plain renderer. It hands out ports, takes data, and writes a placeholder picture
// where a capture is asked for. Only the members the app calls.
package com.company.PlaySDK;

import android.view.SurfaceView;

import com.welnonor.standin.video.Placeholders;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IPlaySDK {
    private static final Map<Integer, int[]> PORTS = new ConcurrentHashMap<>();
    private static int nextPort = 1;
    private static boolean audioRecordOpen;

    public static synchronized int PLAYGetFreePort() {
        while (PORTS.containsKey(nextPort) || nextPort == 99 || nextPort == 100) {
            nextPort = nextPort % 500 + 1;
        }
        int port = nextPort;
        PORTS.put(port, new int[]{50});
        nextPort = nextPort % 500 + 1;
        return port;
    }

    public static int PLAYOpenStream(int port, byte[] fileHeadBuf, int size, int bufPoolSize) {
        PORTS.putIfAbsent(port, new int[]{50});
        return 1;
    }

    public static int InitSurface(int port, SurfaceView surface) {
        return 1;
    }

    public static int PLAYPlay(int port, SurfaceView surface) {
        return PORTS.containsKey(port) ? 1 : 0;
    }

    /**
     * Only the port is checked here: the buffer is never read, decoded or drawn, so any open port
     * answers 1. The real PlaySDK feeds this data to its decoder for display.
     */
    public static int PLAYInputData(int port, byte[] buffer, int size) {
        return PORTS.containsKey(port) ? 1 : 0;
    }

    public static int PLAYCatchPicEx(int port, String path, int type) {
        return PORTS.containsKey(port) && Placeholders.writePicture(path) ? 1 : 0;
    }

    public static int PLAYPlaySoundShare(int port) {
        return 1;
    }

    public static int PLAYStopSoundShare(int port) {
        return 1;
    }

    public static int PLAYGetVolume(int port) {
        int[] v = PORTS.get(port);
        return v == null ? 0 : v[0];
    }

    public static int PLAYSetVolume(int port, int volume) {
        int[] v = PORTS.get(port);
        if (v != null) {
            v[0] = volume;
        }
        return v == null ? 0 : 1;
    }

    public static int PLAYPause(int port, short pause) {
        return PORTS.containsKey(port) ? 1 : 0;
    }

    public static int PLAYResetBuffer(int port, int bufType) {
        return PORTS.containsKey(port) ? 1 : 0;
    }

    public static int PLAYStop(int port) {
        return 1;
    }

    public static int PLAYCloseStream(int port) {
        return PORTS.remove(port) != null ? 1 : 0;
    }

    public static synchronized int PLAYOpenAudioRecord(IPlaySDKCallBack.pCallFunction callback, int bitsPerSample,
                                                       int sampleRate, int length, long user) {
        audioRecordOpen = true;
        return 1;
    }

    public static synchronized int PLAYCloseAudioRecord() {
        boolean was = audioRecordOpen;
        audioRecordOpen = false;
        return was ? 1 : 0;
    }
}
