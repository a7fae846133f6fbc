/*
 * Pairs an access token with a user token as two independent strings; neither setter checks or
 * links the other value.
 */
package com.welnonor.smartalarm.entity.lc;

public class Token {

    private String accessToken;
    private String userToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
