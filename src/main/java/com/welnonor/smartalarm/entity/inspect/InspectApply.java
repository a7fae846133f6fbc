/*
 * Data holder for one application row. Each field has a plain getter and setter with no checks, so
 * every value keeps the text it was given, or null when absent.
 */
package com.welnonor.smartalarm.entity.inspect;

/**
 * One row of /acm/req-dev-list: an application with its status, user and request time.
 */
public class InspectApply {
    private String id;
    /**
     * Kept as raw text; it is not parsed or checked here.
     */
    private String status;
    private String userId;
    private String name;
    private String address;
    private String onDuty;
    /**
     * The request time stays a string and is not parsed into a date here.
     */
    private String reqTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOnDuty() {
        return onDuty;
    }

    public void setOnDuty(String onDuty) {
        this.onDuty = onDuty;
    }

    public String getReqTime() {
        return reqTime;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }
}
