/*
 * A plain holder for a suggestion request body whose four fields start null and are filled one by
 * one through setters; meta is stored as the reference passed to setMeta, so later changes to that
 * object show through this body.
 */
package com.welnonor.smartalarm.suggest;

import com.welnonor.smartalarm.entity.suggest.Meta;

/**
 * The body of POST /suggest/new: title, type, content and the client's meta data.
 */
public class SuggestBody {
    private String title;
    private String type;
    private String content;
    private Meta meta;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
