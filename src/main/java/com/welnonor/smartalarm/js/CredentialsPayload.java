package com.welnonor.smartalarm.js;

/**
 * The IoT login the web page sends to be saved: {"user":..,"password":..}.
 */
public class CredentialsPayload {
    private String user;
    private String password;

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
