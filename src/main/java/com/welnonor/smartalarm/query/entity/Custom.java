/*
 * Holds one Custom record: its text fields, a Location, its Client and Contact lists, and two maps
 * of String to Boolean flags. It is the element type of CustomDataList, and nothing here checks,
 * defaults or derives any value. Because the class is Serializable, Java serialization of a Custom
 * also needs Location and Contact to be serializable, since both are held as fields.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Custom implements Serializable {

    private String address;
    private String type;
    private String customId;
    private String name;
    private String fgrp;
    private String farea;
    private String fyhhy;
    private String fpcs;
    private String fpcstel;
    private String note;
    private String ondutytel;
    private String onduty2;
    private String onduty;
    private String ondutytel2;
    private Location location;
    /**
     * Each Client carries its own zone list, so a Custom forms a two-level tree of clients and
     * then zones.
     */
    private List<Client> clientList;
    private List<Contact> contactList;

    /**
     * A lookup with get on a missing key returns null, so unboxing such a result straight into a
     * boolean throws a NullPointerException; check for null or use a default.
     */
    private Map<String, Boolean> orgdefault;
    /**
     * Same shape as orgdefault; the two maps are independent, and a key may be present in one and
     * absent from the other.
     */
    private Map<String, Boolean> orglogic;

    public String getAddress() {
        return address;
    }

    public List<Client> getClientList() {
        return clientList;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public String getCustomId() {
        return customId;
    }

    public String getFarea() {
        return farea;
    }

    public String getFgrp() {
        return fgrp;
    }

    public String getFpcs() {
        return fpcs;
    }

    public String getFpcstel() {
        return fpcstel;
    }

    public String getFyhhy() {
        return fyhhy;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getOnduty() {
        return onduty;
    }

    public String getOnduty2() {
        return onduty2;
    }

    public String getOndutytel() {
        return ondutytel;
    }

    public String getOndutytel2() {
        return ondutytel2;
    }

    public Map<String, Boolean> getOrgdefault() {
        return orgdefault;
    }

    public Map<String, Boolean> getOrglogic() {
        return orglogic;
    }

    public String getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * This setter and the other setters for lists and maps store the reference they are given, not
     * a copy, so later edits by the caller are visible through the getters.
     */
    public void setClientList(List<Client> clientList) {
        this.clientList = clientList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setFarea(String farea) {
        this.farea = farea;
    }

    public void setFgrp(String fgrp) {
        this.fgrp = fgrp;
    }

    public void setFpcs(String fpcs) {
        this.fpcs = fpcs;
    }

    public void setFpcstel(String fpcstel) {
        this.fpcstel = fpcstel;
    }

    public void setFyhhy(String fyhhy) {
        this.fyhhy = fyhhy;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOnduty(String onduty) {
        this.onduty = onduty;
    }

    public void setOnduty2(String onduty2) {
        this.onduty2 = onduty2;
    }

    public void setOndutytel(String ondutytel) {
        this.ondutytel = ondutytel;
    }

    public void setOndutytel2(String ondutytel2) {
        this.ondutytel2 = ondutytel2;
    }

    public void setOrgdefault(Map<String, Boolean> orgdefault) {
        this.orgdefault = orgdefault;
    }

    public void setOrglogic(Map<String, Boolean> orglogic) {
        this.orglogic = orglogic;
    }

    public void setType(String type) {
        this.type = type;
    }


}
