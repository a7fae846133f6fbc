/*
 * Wraps a native proxy library with port-mapping, status and query calls. init stores the integer
 * handle returned by native Init, and that handle is the only state the methods share. Each other
 * public method forwards to its native counterpart with the handle only when it is neither 0 nor
 * -1, and otherwise returns -1 without native work. init must therefore succeed before any other
 * call has effect.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {
    static {
        // Runs once when the class loads, so the native methods below are bound before any
        // instance can call them.
        System.loadLibrary("ToUProxy");
    }

    public int addPortMapping(String localIp, int localPort, int proxyPort) {

        if (handle != 0 && handle != -1) {
            Log.d("addPort proxy", "" + handle);
            // The native call takes the handle as its second argument, between the IP and the
            // ports.
            return AddPort(localIp, handle, localPort, proxyPort);
        }
        return -1;
    }

    public int delPortMapping(int localPort) {
        if (handle != 0 && handle != -1) {
            Log.d("delPort proxy", "" + handle);
            return DelPort(localPort, handle);
        }
        return -1;
    }

    public int shutdown() {

        if (handle != 0 && handle != -1) {
            Log.d("exit proxy", "" + handle);
            return Exit(handle);
        }
        return -1;
    }

    public boolean init(String urlP2P, int type, String ca) {

        // The handle is overwritten on every call, even on failure, so a failed init leaves the
        // client rejecting every later call.
        handle = Init(urlP2P, type, ca);
        if (handle != 0 && handle != -1) {
            Log.d("init proxy", "" + handle);
            return true;
        }
        return false;
    }

    public int getPortStatus(int port) {

        if (handle != 0 && handle != -1) {
            Log.d("portStatus proxy", "" + handle);
            return PortStatus(port, handle);
        }
        return -1;
    }


    public int query(String pStr) {
        if (handle != 0 && handle != -1) {
            Log.d("query proxy", "" + handle);
            return Query(pStr, handle);
        }
        return -1;
    }

    public int getStatus() {

        if (handle != 0 && handle != -1) {
            Log.d("status proxy", "" + handle);
            return Status(handle);
        }
        return -1;
    }


    // 0 and -1 mean the proxy is not initialized
    private int handle = -1;

    private native int QueryRemoteInfo(int inout, DHProxyRemotePortInfo pri, int outSize);

    private native int QueryRate(int handle, DHProxyRateParam prp, int outSize);

    private native int P2PSetOption(int optionId, int outSize, int defaultV);

    private native int P2PGetOption(int optionId, int outSize);

    private native int SetLogLevel(int level, int handle);

    private native int Exit(int handle);

    /**
     * init passes urlP2P as uuid and ca as cfgPath.
     */
    private native int Init(String uuid, int server_type, String cfgPath);


    private native int InitWithName(String uuid, int server_type, String cfgPath, String deviceName);

    private native int Status(int handle);

    private native int Query(String pStr, int handle);

    private native int PortStatus(int localPort, int handle);

    private native int AddPortSync(String localIp, int handle, int localPort, int proxyPort, int mode);

    private native int AddPort(String localIp, int handle, int localPort, int proxyPort);

    private native int DelPort(int localPort, int handle);

    private native String GetDeviceInfo(String jsonBuffer, int handle);

    private native int RegP2PTraversalInfoHandler(DHProxyEventNotifier modeType, int handle);

}
