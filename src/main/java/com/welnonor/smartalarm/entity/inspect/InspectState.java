package com.welnonor.smartalarm.entity.inspect;

/**
 * The state of one check item in a finish report: status, and the counted number where the item counts.
 */
public class InspectState {
    private String status;
    private String number;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
