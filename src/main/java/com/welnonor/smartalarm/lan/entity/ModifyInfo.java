/*
 * Holds method, mac and one LANEth interface, with eth0 at the top level instead of nested in a
 * param block as in LANInfo. Unlike LANInfo, it is not Serializable.
 */
package com.welnonor.smartalarm.lan.entity;

public class ModifyInfo {
    private LANEth eth0;

    private String method;

    private String mac;

    public LANEth getEth0() {
        return eth0;
    }

    public String getMac() {
        return mac;
    }

    public String getMethod() {
        return method;
    }

    public void setEth0(LANEth eth0) {
        this.eth0 = eth0;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
