package com.welnonor.smartalarm.entity.suggest;

/**
 * A suggestion category: its key ("app", "pc"...) and its localized title.
 */
public class SuggestType {
    private String id;
    private String title;

    public SuggestType(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
