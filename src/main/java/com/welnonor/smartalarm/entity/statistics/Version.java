/*
 * Pairs a count with a system name, storing the count as text rather than as a number.
 */
package com.welnonor.smartalarm.entity.statistics;

public class Version {
    private String count;
    private String system;

    public String getCount() {
        return count;
    }

    public String getSystem() {
        return system;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
