package com.welnonor.smartalarm.util;

import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.dhproxy.client.DHProxyClient;

/**
 * Plays one card recording of a NetSDK device: logs in (directly, or through the P2P proxy to a
 * mapped local port), starts playback of a record file, and passes its data and progress to the
 * caller's callbacks. Logins run on their own thread; the result comes back through
 * ConnectCallback (the login handle, 0 or negative on failure).
 */
public class PlayerController {

    public interface ConnectCallback {
        void onResult(long result);
    }

    public interface DataCallback {
        int invoke(long dataHandler, int type, byte[] data, int size);
    }

    public interface ProgressCallback {
        void invoke(long playHandler, int max, int progress);
    }

    private static final String LOCAL_HOST = "127.0.0.1";

    /** The current login, 0 when none. */
    public volatile long loginHandle;
    private volatile long playHandle;
    private NET_RECORDFILE_INFO currentFile;
    private DHProxyClient proxyClient;
    private int mappedPort;
    /** Changed by release(), so that a login still running at that time is logged out when it ends. */
    private volatile int loginGeneration;

    public PlayerController() {
        INetSDK.Init(null);
        INetSDK.SetConnectTime(3000, 3);
        NET_PARAM param = new NET_PARAM();
        param.nWaittime = 6000;
        param.nSearchRecordTime = 20000;
        INetSDK.SetNetworkParam(param);
    }

    public void login(final String ip, final int port, final String user, final String password,
                      final ConnectCallback callback) {
        final int generation = loginGeneration;
        new Thread(() -> {
            long handle = INetSDK.LoginEx(ip, port, user, password, 20, null, new NET_DEVICEINFO(), 0);
            if (!adoptLogin(handle, generation)) {
                return;
            }
            if (callback != null) {
                callback.onResult(handle);
            }
        }, "player-login").start();
    }

    public void loginP2p(final String server, final int serverPort, final String deviceId, final int devicePort,
                         final String user, final String password, final ConnectCallback callback) {
        final int generation = loginGeneration;
        new Thread(() -> {
            long result = connectP2p(server, serverPort, deviceId, devicePort, generation);
            if (result > 0) {
                result = INetSDK.LoginEx(LOCAL_HOST, (int) result, user, password, 19, null, new NET_DEVICEINFO(), 0);
                if (!adoptLogin(result, generation)) {
                    return;
                }
            } else if (generation != loginGeneration) {
                return;
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }, "player-login-p2p").start();
    }

    /**
     * Takes handle as the current login, logging out the one it replaces. A login begun before the
     * last release() is logged out instead and false is returned: nothing is reported for it.
     */
    private synchronized boolean adoptLogin(long handle, int generation) {
        if (generation != loginGeneration) {
            if (handle != 0) {
                INetSDK.Logout(handle);
            }
            return false;
        }
        if (loginHandle != 0 && loginHandle != handle) {
            INetSDK.Logout(loginHandle);
        }
        loginHandle = handle;
        return true;
    }

    /** The mapped local port, or 0 / a negative step number when the proxy fails. */
    private int connectP2p(String server, int serverPort, String deviceId, int devicePort, int generation) {
        if (server == null || server.isEmpty()) {
            return 0;
        }
        if (proxyClient == null) {
            proxyClient = new DHProxyClient();
            if (!proxyClient.init(server, serverPort, "")) {
                proxyClient = null;
                return -1;
            }
        }
        final DHProxyClient client = proxyClient;
        if (client == null) {
            return -1;
        }
        // After a release() the proxy is shut down: the checks stop calling it and the wait fails.
        if (!waitFor(() -> generation == loginGeneration && client.getStatus() == 3, 30)) {
            return -2;
        }
        if (!waitFor(() -> generation == loginGeneration && client.query(deviceId) == 1, 50)) {
            return -3;
        }
        mappedPort = client.addPortMapping(deviceId, devicePort, mappedPort);
        if (mappedPort <= 0) {
            return -4;
        }
        if (!waitFor(() -> generation == loginGeneration && client.getPortStatus(mappedPort) == 1, 100)) {
            return -5;
        }
        return mappedPort;
    }

    private interface Check {
        boolean ok();
    }

    private static boolean waitFor(Check check, int tries) {
        for (int i = 0; i < tries; i++) {
            if (check.ok()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Starts playback of file on the current login; false when there is none or it fails. */
    public boolean play(NET_RECORDFILE_INFO file, final ProgressCallback progress, final DataCallback data) {
        if (loginHandle == 0 || file == null) {
            return false;
        }
        stop();
        currentFile = file;
        playHandle = INetSDK.PlayBackByRecordFileEx(loginHandle, file, null,
                new CB_fDownLoadPosCallBack() {
                    @Override
                    public void invoke(long handle, int totalSize, int downloadSize) {
                        if (progress != null) {
                            progress.invoke(handle, totalSize, downloadSize);
                        }
                    }
                },
                new CB_fDataCallBack() {
                    @Override
                    public int invoke(long handle, int dataType, byte[] buffer, int bufSize) {
                        return data == null ? 0 : data.invoke(handle, dataType, buffer, bufSize);
                    }
                });
        return playHandle != 0;
    }

    /** Seeks the playback to offsetTime seconds (or, when that is -1, to offsetByte). */
    public boolean seek(int offsetTime, int offsetByte) {
        return playHandle != 0 && INetSDK.SeekPlayBack(playHandle, offsetTime, offsetByte);
    }

    /** Back to the start of the file. */
    public boolean rewind() {
        return playHandle != 0 && INetSDK.SeekPlayBack(playHandle, 0, 0);
    }

    public boolean setPause(boolean pause) {
        return playHandle != 0 && INetSDK.PausePlayBack(playHandle, pause);
    }

    public void stop() {
        if (playHandle != 0) {
            INetSDK.StopPlayBack(playHandle);
            playHandle = 0;
        }
    }

    /** Stops playback, logs out and closes the proxy mapping. */
    public void release() {
        stop();
        synchronized (this) {
            loginGeneration++;
            if (loginHandle != 0) {
                INetSDK.Logout(loginHandle);
                loginHandle = 0;
            }
        }
        if (proxyClient != null) {
            if (mappedPort > 0) {
                proxyClient.delPortMapping(mappedPort);
            }
            proxyClient.shutdown();
            proxyClient = null;
        }
    }
}
