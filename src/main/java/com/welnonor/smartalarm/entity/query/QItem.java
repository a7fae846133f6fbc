package com.welnonor.smartalarm.entity.query;

import java.io.Serializable;

/**
 * One named field of a query record: its key, display name, value and format, whether the user
 * added it (custom) and whether it is selected.
 */
public class QItem implements Serializable {
    private String key;
    private String name;
    private String value;
    private String format;
    private boolean custom;
    private boolean selected;

    public String getFormat() {
        return format;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
