package com.welnonor.smartalarm.entity.iot;

/**
 * The account's IoT (NB) platform settings, kept in the user's private profile on the alarm
 * server under the key "NBConfig": the platform's address, its login, and whether the IoT tile
 * is shown.
 */
public class NBConfig {
    private String ip;
    private String port;
    private String user;
    private String password;
    private boolean able;

    public NBConfig(String ip, String port, String user, String password, boolean able) {
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        this.able = able;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAble() {
        return able;
    }
}
