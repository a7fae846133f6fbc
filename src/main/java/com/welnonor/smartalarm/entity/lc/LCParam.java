/*
 * Request parameter holder with phone, token, query range and a long id kept in the groupId field.
 * The getNextAuthId and setNextAuthId accessors read and write that groupId field, so accessor and
 * field names differ.
 */
package com.welnonor.smartalarm.entity.lc;

public class LCParam {
    private String phone;
    private String token;
    /**
     * Defaults to 0 until setNextAuthId is called; no other method touches it.
     */
    private long groupId;
    private String queryRange;

    public LCParam() {

    }

    public long getNextAuthId() {
        return groupId;
    }

    public String getPhone() {
        return phone;
    }

    public String getQueryRange() {
        return queryRange;
    }

    public String getToken() {
        return token;
    }

    public void setNextAuthId(long groupId) {
        this.groupId = groupId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQueryRange(String queryRange) {
        this.queryRange = queryRange;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
