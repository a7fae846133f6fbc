package com.welnonor.smartalarm.lc;

import com.welnonor.smartalarm.entity.lc.DeviceInfo;

/**
 * Helpers for LeChange devices.
 */
public final class LCHelper {
    private LCHelper() {
    }

    /** The ability bit mask (talk 0x08, PTZ 0x40, ...) of a device's ability text. */
    public static int parseAbility(String ability) {
        return DeviceInfo.stringToAbility(ability);
    }
}
