/*
 * Holds a name and value pair that may be flagged as a zone entry, in which case it can also carry
 * a list of Zone.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;
import java.util.List;

public class CustomItem implements Serializable {
    private String name;
    private String value;
    private boolean zone; // 是否是防区
    private List<Zone> zoneList; // 防区列表

    /**
     * Allows an empty instance to be filled later through the setters.
     */
    public CustomItem() {
    }

    /**
     * Leaves zone false and zoneList null, so a plain pair needs nothing else set.
     */
    public CustomItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<Zone> getZoneList() {
        return zoneList;
    }

    public boolean isZone() {
        return zone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setZone(boolean zone) {
        this.zone = zone;
    }

    public void setZoneList(List<Zone> zoneList) {
        this.zoneList = zoneList;
    }

}
