package com.welnonor.smartalarm.entity.inspect;

/**
 * One entry of the /file/upload answer: the part's name and the file id it was stored under.
 */
public class UploadImage {
    private String name;
    private String fid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
