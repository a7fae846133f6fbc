package com.welnonor.smartalarm.lan.entity;

import java.io.Serializable;

/**
 * Cloud settings reported by a LAN device. The field names keep their capitals, which are also
 * their serialized names.
 */
public class LANCdn implements Serializable {
    private String COS;
    private String TID;
    private String BRAND;
    private String MODEL;
    private String VERSION;

    public String getBRAND() {
        return BRAND;
    }

    public String getCOS() {
        return COS;
    }

    public String getMODEL() {
        return MODEL;
    }

    public String getTID() {
        return TID;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public void setCOS(String COS) {
        this.COS = COS;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }
}
