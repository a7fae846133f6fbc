/*
 * A serializable pair of latitude and longitude read and written through plain accessors; both
 * fields are 0.0 until set.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;

/**
 * A client's map position in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
