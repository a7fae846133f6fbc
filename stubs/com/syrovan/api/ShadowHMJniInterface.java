// Stand-in for the natives of HMJniInterface (library hmsdk, not available): a Robolectric shadow,
// to be registered in robolectric.properties. A plain HM server and camera: server login, device
// tree and lookup by serial, device login, channel capacity, video, audio, talk and PTZ handles,
// a decodable picture for a local capture, a file where a local recording is asked for, a few
// card records for the searched day, and remote and local playback with their length. Rendering
// (gL*) draws nothing. Handles are positive; -1 is failure, 0 is success for stop calls. The
// camera logs the video streams and PTZ moves it was asked for.
package com.syrovan.api;

import com.welnonor.standin.video.Placeholders;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = HMJniInterface.class, isInAndroidSdk = false)
public class ShadowHMJniInterface {
    private static final AtomicInteger NEXT = new AtomicInteger(100);
    private static final Map<Integer, Deque<HMDefines.RemoteFileInfo>> SEARCHES = new ConcurrentHashMap<>();
    /** Start and end (HH:mm:ss) of the recordings the camera keeps each day. */
    private static final String[][] DAY_RECORDS = {{"08:00:00", "08:30:00"}, {"12:00:00", "12:30:00"}, {"18:00:00", "18:30:00"}};
    private static volatile HMCallback.RenderCallback renderCallback;
    /** What the camera was asked to do: "video channel/stream" and "ptz channel/command". */
    private static final java.util.List<String> LOG = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The camera's log, oldest first. */
    public static java.util.List<String> cameraLog() {
        return new java.util.ArrayList<>(LOG);
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    private static int handle() {
        return NEXT.incrementAndGet();
    }

    @Implementation
    protected int connectServer(HMDefines.LoginServerInfo param, StringBuilder error) {
        if (param == null || param.a == null || param.a.isEmpty()) {
            if (error != null) {
                error.append("no server address");
            }
            return -1;
        }
        return handle();
    }

    @Implementation
    protected int disconnectServer(int lVideo) {
        return 0;
    }

    @Implementation
    protected int getDeviceList(int lVideo) {
        return 0;
    }

    @Implementation
    protected int getTransferInfo(int lVideo) {
        return 0;
    }

    @Implementation
    protected HMDefines.UserInfo getUserInfo(int lVideo) {
        HMDefines.UserInfo info = new HMDefines.UserInfo();
        info.a = 1;
        return info;
    }

    @Implementation
    protected int getTree(int lVideo) {
        return 1;
    }

    @Implementation
    protected int findDeviceBySn(int tree, String deviceSn) {
        if (deviceSn == null || deviceSn.isEmpty()) {
            return -1;
        }
        // Any serial that is not empty resolves to 1000 plus the low 16 bits of its hash code, so
        // a serial the server does not know still yields a device node here. A real lookup in the
        // device tree finds only devices that are in the tree.
        return 1000 + (deviceSn.hashCode() & 0xffff);
    }

    @Implementation
    protected int loginEx(int deviceNode, int muxMode) {
        return deviceNode <= 0 ? -1 : handle();
    }

    @Implementation
    protected int logout(int handle) {
        return 0;
    }

    @Implementation
    protected HMDefines.ChannelCapacity[] getChannelCapacity(int lVideo) {
        HMDefines.ChannelCapacity capacity = new HMDefines.ChannelCapacity();
        // talk audio: sample rate, bits per sample, channels, in the order the app reads them
        capacity.a = 8000;
        capacity.b = 16;
        capacity.c = 1;
        return new HMDefines.ChannelCapacity[]{capacity};
    }

    @Implementation
    protected HMDefines.DeviceInfo getDeviceInfo(int lVideo) {
        return new HMDefines.DeviceInfo();
    }

    /** Streams running now (live, card or local playback); while any runs, frames are announced. */
    private static final java.util.concurrent.atomic.AtomicInteger RUNNING = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.ScheduledExecutorService DECODER =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "hmsdk-decoder");
                t.setDaemon(true);
                return t;
            });

    static {
        DECODER.scheduleWithFixedDelay(() -> {
            HMCallback.RenderCallback callback = renderCallback;
            if (RUNNING.get() > 0 && callback != null) {
                try {
                    callback.onFrameReady();
                } catch (RuntimeException ignored) {
                }
            }
        }, 40, 40, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static int started(int handle) {
        if (handle > 0) {
            RUNNING.incrementAndGet();
        }
        return handle;
    }

    private static int stopped() {
        RUNNING.updateAndGet(n -> Math.max(0, n - 1));
        return 0;
    }

    @Implementation
    protected int startVideo(int lVideo, HMDefines.OpenVideoParam paramIn, HMDefines.OpenVideoRes paramOut) {
        if (lVideo <= 0) {
            return -1;
        }
        LOG.add("video " + paramIn.a + "/" + paramIn.b);
        return started(handle());
    }

    @Implementation
    protected int stopVideo(int lVideo) {
        // The handle passed in is ignored, and the count of running streams just drops by one
        // (never below zero). The library's stopVideo stops only the stream that the handle names.
        return stopped();
    }

    @Implementation
    protected int startAudio(int lVideo, HMDefines.OpenAudioParam paramIn, HMDefines.OpenAudioRes paramOut) {
        return lVideo <= 0 ? -1 : handle();
    }

    @Implementation
    protected int stopAudio(int lVideo) {
        return 0;
    }

    @Implementation
    protected int startTalk(int lVideo, HMDefines.OpenTalkParam paramIn) {
        return lVideo <= 0 ? -1 : handle();
    }

    @Implementation
    protected int stopTalk(int lVideo) {
        return 0;
    }

    @Implementation
    protected int ptzControl(int handle, int channelId, int cmdId, int speed) {
        if (handle <= 0) {
            return -1;
        }
        LOG.add("ptz " + channelId + "/" + cmdId);
        return 0;
    }

    @Implementation
    protected void setRenderCallback(HMCallback.RenderCallback obj) {
        renderCallback = obj;
    }

    @Implementation
    protected void gLInit() {
    }

    @Implementation
    protected void gLUninit() {
    }

    @Implementation
    protected void gLResize(int width, int height) {
    }

    @Implementation
    protected void gLRender() {
    }

    @Implementation
    protected byte[] localCapture(int lVideo) {
        return lVideo <= 0 ? null : Placeholders.png(320, 180, 0x43A047);
    }

    @Implementation
    protected int startLocalRecord(int lVideo, String filePath) {
        return lVideo > 0 && Placeholders.writeRecording(filePath) ? handle() : -1;
    }

    @Implementation
    protected int stopLocalRecord(int lVideo) {
        return 0;
    }

    @Implementation
    protected int OpenFindRemoteFile(int handle, HMDefines.RemoteFindFileParam params) {
        if (handle <= 0 || params == null) {
            return -1;
        }
        String day = params.a == null || params.a.length() < 10 ? "" : params.a.substring(0, 10);
        Deque<HMDefines.RemoteFileInfo> files = new ArrayDeque<>();
        if (!day.isEmpty()) {
            int n = 0;
            for (String[] r : DAY_RECORDS) {
                HMDefines.RemoteFileInfo info = new HMDefines.RemoteFileInfo();
                info.a = day + " " + r[0];
                info.b = day + " " + r[1];
                info.c = "ch" + params.e + "_" + day.replace("-", "") + "_" + (++n) + ".hmv";
                info.d = params.d;
                files.add(info);
            }
        }
        int h = handle();
        SEARCHES.put(h, files);
        return h;
    }

    @Implementation
    protected HMDefines.RemoteFileInfo findRemoteNextFile(int search) {
        Deque<HMDefines.RemoteFileInfo> files = SEARCHES.get(search);
        return files == null ? null : files.poll();
    }

    @Implementation
    protected int CloseFindRemoteFile(int search) {
        return SEARCHES.remove(search) == null ? -1 : 0;
    }

    @Implementation
    protected int startRemotePlayback(int handle, HMDefines.RemotePlaybackParm paramIn, HMDefines.RemotePlaybackRes paramOut) {
        if (handle <= 0 || paramIn == null) {
            return -1;
        }
        if (paramOut != null) {
            paramOut.a = (int) Math.max(0, (paramIn.g - paramIn.f) / 1000);
        }
        return started(handle());
    }

    @Implementation
    protected int stopRemotePlayback(int lVideo) {
        return stopped();
    }

    @Implementation
    protected int startLocalPlayback(String filePath, HMDefines.LocalPlaybackRes paramOut) {
        if (filePath == null || !new File(filePath).isFile()) {
            return -1;
        }
        if (paramOut != null) {
            paramOut.a = 60 * 1000;
        }
        return started(handle());
    }

    @Implementation
    protected int stopLocalPlayback(int lVideo) {
        return stopped();
    }
}
