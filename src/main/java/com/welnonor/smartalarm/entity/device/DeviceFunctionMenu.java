package com.welnonor.smartalarm.entity.device;

/**
 * One entry of the device detail's function menu: the action id handed back on selection, its
 * label and its icon.
 */
public class DeviceFunctionMenu {
    private final int id;
    private final int strRes;
    private final int iconRes;

    public DeviceFunctionMenu(int id, int strRes, int iconRes) {
        this.id = id;
        this.strRes = strRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getStrRes() {
        return strRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
