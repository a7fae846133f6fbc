package com.welnonor.smartalarm.entity.police;

/**
 * One person's name in the records' name filter, and whether it is selected.
 */
public class PoliceRecordNameFilter {
    private String name;
    private boolean selected;

    public PoliceRecordNameFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
