/*
 * Mutable holder for a remote IP, device id and port, defaulting to empty and zero.
 */
package com.mm.android.dhproxy.client;

public class DHProxyRemotePortInfo {

    public String remoteIp = "";
    public String remoteDeviceId = "";
    public int remotePort = 0;

    public DHProxyRemotePortInfo(){

    }
}
