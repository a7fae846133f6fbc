/*
 * Pairs a count with a version name. The count is kept as text rather than as a number, so callers
 * must parse it.
 */
package com.welnonor.smartalarm.entity.statistics;

public class Start {
    private String count;
    private String verName;

    public String getCount() {
        return count;
    }

    public String getVerName() {
        return verName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }
}
