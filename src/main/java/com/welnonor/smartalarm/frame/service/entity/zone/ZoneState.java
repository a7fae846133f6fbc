package com.welnonor.smartalarm.frame.service.entity.zone;

/**
 * Summary of a thing's zone states ("alarm", "bypass", "nr"/"na" not ready, anything else
 * normal), as DeviceManager.getZoneState counts them.
 */
public class ZoneState {
    private int alarm;
    private int bypass;
    private int unready;

    public void add(String stat) {
        if ("alarm".equals(stat)) {
            alarm++;
        } else if ("bypass".equals(stat)) {
            bypass++;
        } else if ("nr".equals(stat) || "na".equals(stat)) {
            unready++;
        }
    }

    /** True when at least one zone is in alarm. */
    public boolean isAlarm() {
        return alarm > 0;
    }

    public boolean isBypass() {
        return bypass > 0;
    }

    public boolean isUnready() {
        return unready > 0;
    }
}
