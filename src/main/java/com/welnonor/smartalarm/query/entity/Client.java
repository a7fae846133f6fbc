/*
 * Holds one client entry of a Custom, which keeps these in its client list. The entry has string
 * fields for identifiers, dates, positions, a phone and a model, plus its zones as a list of Zone.
 * Every value except the zone list is kept as a raw string, so no date or number parsing happens
 * here, and callers must parse and validate these values themselves.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;
import java.util.List;

public class Client implements Serializable {

    /**
     * Kept exactly as received, so an empty or malformed value is stored unchanged and is only
     * noticed where a caller parses it.
     */
    private String batterychangedate;
    private String batteryinstdate;
    private String boxpos;
    private String boxtel;
    private String changedate;
    /**
     * A plain string with no format or uniqueness check here; two Client objects may carry the
     * same value.
     */
    private String clientId;
    private String clienttype;
    private String controler;
    private String installer;
    private String instdate;
    private String keyboardpos;
    private String modelno;
    private String name;
    private String tid;
    private String username;
    /**
     * Elements are Zone, which is Serializable, so serializing a Client carries its zones along as
     * long as the list implementation is serializable too.
     */
    private List<Zone> zoneList;

    public String getBatterychangedate() {
        return batterychangedate;
    }

    public String getBatteryinstdate() {
        return batteryinstdate;
    }

    public String getBoxpos() {
        return boxpos;
    }

    public String getBoxtel() {
        return boxtel;
    }

    public String getChangedate() {
        return changedate;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClienttype() {
        return clienttype;
    }

    public String getControler() {
        return controler;
    }

    public String getInstaller() {
        return installer;
    }

    public String getInstdate() {
        return instdate;
    }

    public String getKeyboardpos() {
        return keyboardpos;
    }

    public String getModelno() {
        return modelno;
    }

    public String getName() {
        return name;
    }

    public String getTid() {
        return tid;
    }

    public String getUsername() {
        return username;
    }

    public List<Zone> getZoneList() {
        return zoneList;
    }

    public void setBatterychangedate(String batterychangedate) {
        this.batterychangedate = batterychangedate;
    }

    public void setBatteryinstdate(String batteryinstdate) {
        this.batteryinstdate = batteryinstdate;
    }

    public void setBoxpos(String boxpos) {
        this.boxpos = boxpos;
    }

    public void setBoxtel(String boxtel) {
        this.boxtel = boxtel;
    }

    public void setChangedate(String changedate) {
        this.changedate = changedate;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public void setControler(String controler) {
        this.controler = controler;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setInstdate(String instdate) {
        this.instdate = instdate;
    }

    public void setKeyboardpos(String keyboardpos) {
        this.keyboardpos = keyboardpos;
    }

    public void setModelno(String modelno) {
        this.modelno = modelno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setZoneList(List<Zone> zoneList) {
        // Stores the given list itself rather than a copy, so later additions or removals made by
        // the caller show up in this Client.
        this.zoneList = zoneList;
    }

}
