/*
 * Wraps a single PSId string with an unvalidated getter and setter.
 */
package com.welnonor.smartalarm.entity.inspect;

public class InspectPicture {
    private String PSId;

    public String getPSId() {
        return PSId;
    }

    public void setPSId(String PSId) {
        this.PSId = PSId;
    }
}
