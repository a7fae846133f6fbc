/*
 * Describes one item with a display name, a lookup key, a value and four flags: required, date,
 * title and number. The overloaded constructors each set a different subset of these. Any field a
 * constructor skips keeps the Java default, which is null for strings and false for flags.
 */
package com.welnonor.smartalarm.entity.query;

public class UItem {
    private String value;
    private String name;
    private String key;
    private boolean require;
    /**
     * isDate and isTitle are read through isDate() and isTitle() and written through setDate and
     * setTitle, so the bean property names drop the is prefix.
     */
    private boolean isDate;
    private boolean isTitle;
    private boolean number;

    public UItem() {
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

    public boolean isDate() {
        return isDate;
    }

    public boolean isNumber() {
        return number;
    }

    public boolean isRequire() {
        return require;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setDate(boolean date) {
        isDate = date;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UItem(String name, String key) {
        this.name = name;
        this.key = key;
    }

    /**
     * Builds a title item: only the name and the title flag are set, so key and value stay null.
     */
    public UItem(String name, boolean isTitle) {
        this.name = name;
        this.isTitle = isTitle;
    }

    public UItem(boolean number, String name, String key) {
        this.number = number;
        this.name = name;
        this.key = key;
    }

    public UItem(String name, String key, boolean require) {
        this.name = name;
        this.key = key;
        this.require = require;
    }

    public UItem(boolean number, String name, String key, boolean require) {
        this.number = number;
        this.name = name;
        this.key = key;
        this.require = require;
    }

    /**
     * This is the only constructor that sets the date flag; number stays false here.
     */
    public UItem(String name, String key, boolean require, boolean isDate) {
        this.name = name;
        this.key = key;
        this.require = require;
        this.isDate = isDate;
    }
}
