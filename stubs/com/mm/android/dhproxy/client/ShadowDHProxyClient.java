// Stand-in for the natives of DHProxyClient (library ToUProxy, not available): a Robolectric
// shadow, to be registered in robolectric.properties. It replaces the static initializer that
// loads the library, and answers as a ready P2P proxy: init gives a handle, status 3 (ready),
// query 1 (device online), a port mapping gives a local port, its status 1 (mapped).
package com.mm.android.dhproxy.client;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = DHProxyClient.class, isInAndroidSdk = false)
public class ShadowDHProxyClient {
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(30100);

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int Init(String uuid, int serverType, String cfgPath) {
        return NEXT_HANDLE.incrementAndGet();
    }

    @Implementation
    protected int InitWithName(String uuid, int serverType, String cfgPath, String deviceName) {
        return NEXT_HANDLE.incrementAndGet();
    }

    @Implementation
    protected int Status(int handle) {
        return 3;
    }

    @Implementation
    protected int Query(String pStr, int handle) {
        return 1;
    }

    @Implementation
    protected int PortStatus(int localPort, int handle) {
        return 1;
    }

    @Implementation
    protected int AddPort(String localIp, int handle, int localPort, int proxyPort) {
        return proxyPort > 0 ? proxyPort : NEXT_PORT.incrementAndGet();
    }

    @Implementation
    protected int AddPortSync(String localIp, int handle, int localPort, int proxyPort, int mode) {
        return AddPort(localIp, handle, localPort, proxyPort);
    }

    @Implementation
    protected int DelPort(int localPort, int handle) {
        return 0;
    }

    @Implementation
    protected int Exit(int handle) {
        return 0;
    }

    @Implementation
    protected int SetLogLevel(int level, int handle) {
        return 0;
    }
}
