package com.welnonor.smartalarm.frame.core.device;

import android.text.TextUtils;

import com.welnonor.smartalarm.frame.service.entity.things.Things;

/**
 * Lookups on a Things entry that the screens share.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The name the user sees: the thing's name, else its tid.
     */
    public String getDisplayName(Things things) {
        return TextUtils.isEmpty(things.getOriginName()) ? things.getTid() : things.getOriginName();
    }
}
