package com.welnonor.smartalarm.entity.detector;

/**
 * One recording file on a detector: its file name and its size in bytes.
 */
public class DetRecord {
    private String file;
    private long size;

    public String getFile() {
        return file;
    }

    public long getSize() {
        return size;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
