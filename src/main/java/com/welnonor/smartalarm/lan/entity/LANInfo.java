/*
 * Serializable top-level message for one device: method and mac strings plus a nested LANParam,
 * all nullable. LANDevice(LANInfo) reads it and checks param for null before going deeper.
 */
package com.welnonor.smartalarm.lan.entity;

import java.io.Serializable;

public class LANInfo implements Serializable {
    private LANParam param;
    private String method;
    private String mac;

    public String getMac() {
        return mac;
    }

    public String getMethod() {
        return method;
    }

    public LANParam getParam() {
        return param;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParam(LANParam param) {
        this.param = param;
    }
}
