package com.welnonor.smartalarm.query.entity;

/**
 * The answer of /acw/update-custom: a status code, 200 when the position was stored.
 */
public class MapResult {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
