package com.welnonor.smartalarm.entity.statistics;

/**
 * A usage duration split into whole minutes and the remaining seconds.
 */
public class Duration {
    private int minutes;
    private int seconds;

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
