/*
 * Holds one alarm record as five strings, and serves as the element type of CN8060Data lists.
 */
package com.welnonor.smartalarm.query.entity;

public class CustomAlarmRecord {
    private String alarmdetail;
    /**
     * Kept as text, so sorting records by this field compares strings rather than times, and the
     * format is whatever the source sent.
     */
    private String alarmtime;
    /**
     * A string, not a number, so "10" orders before "9" in a text comparison.
     */
    private String zoneid;
    private String clientname;
    private String aboxtel;


    public String getAboxtel() {
        return aboxtel;
    }

    public String getAlarmdetail() {
        return alarmdetail;
    }

    public String getAlarmtime() {
        return alarmtime;
    }

    public String getClientname() {
        return clientname;
    }
    public String getZoneid() {
        return zoneid;
    }

    public void setAboxtel(String aboxtel) {
        this.aboxtel = aboxtel;
    }

    public void setAlarmdetail(String alarmdetail) {
        this.alarmdetail = alarmdetail;
    }

    public void setAlarmtime(String alarmtime) {
        this.alarmtime = alarmtime;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }
}
