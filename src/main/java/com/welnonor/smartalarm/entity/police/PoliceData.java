package com.welnonor.smartalarm.entity.police;

/**
 * One image of a dispatch upload: its format (e.g. "jpg") and its Base64 data.
 */
public class PoliceData {
    private String format;
    private String data;

    public String getData() {
        return data;
    }

    public String getFormat() {
        return format;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
