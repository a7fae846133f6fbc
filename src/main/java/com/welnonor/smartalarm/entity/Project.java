/*
 * Plain holder for one function entry: an id, a title, an optional tip, a count, and two drawable
 * resource ids, image and icon.
 */
package com.welnonor.smartalarm.entity;

public class Project {
    private int id;
    private String title;
    private String tip;
    /**
     * No constructor sets this, so it stays 0 until setCount is called.
     */
    private int count;
    private int image;
    private int icon;

    public Project() {
    }

    public int getCount() {
        return count;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves tip null and icon 0. This is the form ProjectFactory uses for every entry.
     */
    public Project(int id, String title, int image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public Project(int id, String title, String tip, int image) {
        this.id = id;
        this.title = title;
        this.tip = tip;
        this.image = image;
    }

    /**
     * The only constructor that fills icon; the others leave it 0.
     */
    public Project(int id, String title, String tip, int image, int icon) {
        this.id = id;
        this.title = title;
        this.tip = tip;
        this.image = image;
        this.icon = icon;
    }
}
