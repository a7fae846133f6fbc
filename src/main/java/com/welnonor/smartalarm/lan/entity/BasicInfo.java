package com.welnonor.smartalarm.lan.entity;

/**
 * One key/value row of the LAN device info lists.
 */
public class BasicInfo {
    private String key;
    private String value;

    public BasicInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
