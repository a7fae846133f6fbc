/*
 * Holds a token response as an id string plus an AccessTokenResult object, read and written
 * through plain getters and setters with no checks.
 */
package com.welnonor.smartalarm.entity.lc;

public class AccessToken {
    private String id;
    private AccessTokenResult result;

    public String getId() {
        return id;
    }

    public AccessTokenResult getResult() {
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResult(AccessTokenResult result) {
        this.result = result;
    }
}
