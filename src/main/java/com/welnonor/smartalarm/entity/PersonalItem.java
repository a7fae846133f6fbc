package com.welnonor.smartalarm.entity;

/**
 * One entry of the Personal tab's list: type 1 is a section header, type 2 a row; a row has an
 * item id, a title and optionally a switch with its state.
 */
public class PersonalItem {
    private final int type;
    private final int id;
    private final String title;
    private final boolean showCheckBox;
    private final boolean checked;

    public PersonalItem(int type, String title) {
        this(type, 0, title);
    }

    public PersonalItem(int type, int id, String title) {
        this(type, id, title, false, false);
    }

    public PersonalItem(int type, int id, String title, boolean showCheckBox, boolean checked) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.showCheckBox = showCheckBox;
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public boolean isChecked() {
        return checked;
    }
}
