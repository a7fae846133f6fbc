/*
 * Carries one alarm record: user, host and detector identifiers, a channel number, address,
 * server, content text, a time string, beforeTime and afterTime ints, a thumbnail and a file path.
 * Three constructors fill different subsets of these fields, and setters can change any field
 * afterwards. toString prints all thirteen fields. No method validates or derives anything, so any
 * field a constructor skips keeps its Java default: null for strings and 0 for ints.
 */
package com.welnonor.smartalarm.entity.detector;

import java.io.Serializable;

public class AlarmLog implements Serializable {

    private int id;
    private String userTid;
    private String hostTid;
    private String detTid;
    private int channel;
    private String address;
    private String server;
    private String content;
    private String time;
    private int beforeTime;
    private int afterTime;
    private String thumb;
    private String absolutePath;

    /**
     * Fills only the detector, channel, address, server, time and the two offsets. id stays 0, and
     * userTid, hostTid, content, thumb and absolutePath stay null.
     */
    public AlarmLog(String detTid, int channel, String address, String server, String time, int beforeTime, int afterTime) {
        this.detTid = detTid;
        this.channel = channel;
        this.address = address;
        this.server = server;
        this.time = time;
        this.beforeTime = beforeTime;
        this.afterTime = afterTime;
    }

    /**
     * Sets the user and host identifiers, content and thumb, but leaves server and absolutePath
     * null. id stays 0, so a log built here has no id until setId is called.
     */
    public AlarmLog(String userTid, String hostTid, String detTid, int channel, String address, String content, String time, int beforeTime, int afterTime, String thumb) {
        this.userTid = userTid;
        this.hostTid = hostTid;
        this.detTid = detTid;
        this.channel = channel;
        this.address = address;
        this.content = content;
        this.time = time;
        this.beforeTime = beforeTime;
        this.afterTime = afterTime;
        this.thumb = thumb;
    }

    /**
     * Sets every field except userTid, which stays null. The parameter order puts absolutePath
     * before thumb, the reverse of the field declarations, so callers must pass them in that
     * order.
     */
    public AlarmLog(int id, String hostTid, String detTid, int channel, String address, String server, String content, String time, int beforeTime, int afterTime, String absolutePath, String thumb) {
        this.id = id;
        this.hostTid = hostTid;
        this.detTid = detTid;
        this.channel = channel;
        this.address = address;
        this.server = server;
        this.content = content;
        this.time = time;
        this.beforeTime = beforeTime;
        this.afterTime = afterTime;
        this.absolutePath = absolutePath;
        this.thumb = thumb;
    }

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public AlarmLog() {
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getAddress() {
        return address;
    }

    public int getAfterTime() {
        return afterTime;
    }

    public int getBeforeTime() {
        return beforeTime;
    }

    public int getChannel() {
        return channel;
    }

    public String getContent() {
        return content;
    }

    public String getDetTid() {
        return detTid;
    }

    public String getHostTid() {
        return hostTid;
    }

    public int getId() {
        return id;
    }

    public String getServer() {
        return server;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime() {
        return time;
    }

    public String getUserTid() {
        return userTid;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAfterTime(int afterTime) {
        this.afterTime = afterTime;
    }

    public void setBeforeTime(int beforeTime) {
        this.beforeTime = beforeTime;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDetTid(String detTid) {
        this.detTid = detTid;
    }

    public void setHostTid(String hostTid) {
        this.hostTid = hostTid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserTid(String userTid) {
        this.userTid = userTid;
    }

    /**
     * Quotes the string fields and prints unset ones as the text null inside the quotes, for
     * example userTid='null'.
     */
    @Override
    public String toString() {
        return "AlarmLog{" +
                "id=" + id +
                ", userTid='" + userTid + '\'' +
                ", hostTid='" + hostTid + '\'' +
                ", detTid='" + detTid + '\'' +
                ", channel=" + channel +
                ", address='" + address + '\'' +
                ", server='" + server + '\'' +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                ", beforeTime=" + beforeTime +
                ", afterTime=" + afterTime +
                ", thumb='" + thumb + '\'' +
                ", absolutePath='" + absolutePath + '\'' +
                '}';
    }
}
