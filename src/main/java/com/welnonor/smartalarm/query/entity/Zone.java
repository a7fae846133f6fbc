/*
 * Holds one zone's fields as plain strings, including its id, sensor fields, position and phone.
 * It is the element type of the zone lists in Client and CustomItem, and it only stores values,
 * with no validation.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;

/**
 * Serializable so a Zone can travel inside a serialized Client or CustomItem, both of which hold
 * zone lists.
 */
public class Zone implements Serializable {

    private String name;
    private String note;
    private String type;
    private String sensortp;
    private String sensorno;
    private String pos;
    /**
     * Kept as a string, so ids compare as text, and a numeric order must be produced by parsing
     * first.
     */
    private String zoneId;
    private String tel;

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPos() {
        return pos;
    }

    public String getSensorno() {
        return sensorno;
    }

    public String getSensortp() {
        return sensortp;
    }

    public String getTel() {
        return tel;
    }

    public String getType() {
        return type;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setSensorno(String sensorno) {
        this.sensorno = sensorno;
    }

    public void setSensortp(String sensortp) {
        this.sensortp = sensortp;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

}
