package com.welnonor.smartalarm.entity.inspect;

/**
 * One entry of the work-order list's "more" menu: its title and icon.
 */
public class InspectMenu {
    private String title;
    private int icon;

    public InspectMenu(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
