package com.welnonor.smartalarm.entity.suggest;

import java.io.Serializable;

/**
 * One reply under a suggestion: time, text and who wrote it (name and user id).
 */
public class Post implements Serializable {
    private String time;
    private String content;
    private String user;
    private String userid;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getUser() {
        return user;
    }

    public String getUserid() {
        return userid;
    }
}
