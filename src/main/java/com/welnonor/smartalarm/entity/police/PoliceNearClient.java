/*
 * Plain holder for one nearby user. Latitude and longitude stay strings, so callers must parse
 * them before placing the user on a map, and online is false until it is set.
 */
package com.welnonor.smartalarm.entity.police;

/**
 * A user near a case (/user/list-nearby): name, position as strings, online or not.
 */
public class PoliceNearClient {
    private String name;
    private String lat;
    private String lon;
    private boolean online;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
