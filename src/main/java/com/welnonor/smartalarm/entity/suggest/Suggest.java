package com.welnonor.smartalarm.entity.suggest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A suggestion of the suggestion server: what was asked, its replies and, once closed, the
 * asker's score and evaluation.
 */
public class Suggest implements Serializable {
    private String id;
    private String title;
    private String content;
    private String time;
    private String type;
    private String userid;
    private boolean closed;
    private float score;
    private String evaluate;
    private List<Post> post;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isClosed() {
        return closed;
    }

    public float getScore() {
        return score;
    }

    public String getEvaluate() {
        return evaluate;
    }

    /**
     * The replies, oldest first; empty when there are none.
     */
    public List<Post> getPost() {
        if (post == null) {
            post = new ArrayList<>();
        }
        return post;
    }
}
