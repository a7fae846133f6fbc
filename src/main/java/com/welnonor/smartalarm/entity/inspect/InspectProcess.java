package com.welnonor.smartalarm.entity.inspect;

/**
 * One step of a work order's process log (/acm/log-query): when, by whom, what.
 */
public class InspectProcess {
    private String time;
    private String operator;
    private String name;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
