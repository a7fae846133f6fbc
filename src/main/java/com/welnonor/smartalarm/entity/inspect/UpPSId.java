package com.welnonor.smartalarm.entity.inspect;

/**
 * The id of one uploaded picture in an inspection result. The field name PSId keeps its capitals.
 */
public class UpPSId {
    private String PSId;

    public UpPSId(String PSId) {
        this.PSId = PSId;
    }

    public String getPSId() {
        return PSId;
    }

    public void setPSId(String PSId) {
        this.PSId = PSId;
    }
}
