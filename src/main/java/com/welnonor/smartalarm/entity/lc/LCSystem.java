/*
 * System block of a request holding app id, signature, time, nonce and version, all as strings. It
 * only stores the values; nothing here computes or checks the signature against the other fields.
 */
package com.welnonor.smartalarm.entity.lc;

/**
 * lc 系统请求参数类
 */
public class LCSystem {
    private String appId;
    private String sign;
    /**
     * Kept as a string, so whatever time format the caller supplies is passed through unchanged.
     */
    private String time;
    private String nonce;
    private String ver;

    public LCSystem() {

    }

    public String getAppId() {
        return appId;
    }

    public String getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign;
    }

    public String getTime() {
        return time;
    }

    public String getVer() {
        return ver;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
