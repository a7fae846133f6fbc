/*
 * Stream and alarm descriptor carried inside events. It holds netif, server, the fid, tid and eid
 * identifiers, a channel number, stream names, a token, start and duration, an alarm time, display
 * names, an online flag, a content string and a numeric tag. extras holds further Linkage objects
 * of the same type, and each of those can have extras of its own. The class implements
 * Serializable, and Event, EventCim and SoftLinkage all reach it through the JSON key
 * stream-push-info.
 */
package com.welnonor.smartalarm.frame.service.entity.message;

import java.io.Serializable;
import java.util.ArrayList;

public class Linkage implements Serializable {

    private String netif;
    private String server;
    private String fid;
    private String tid;
    /**
     * Starts at 1 rather than 0. Gson keeps this value when the JSON has no ch key, because the
     * class has a no-argument constructor and its field initializers run.
     */
    private int ch = 1;
    private String stream;
    /**
     * The accessors do not follow the field name: getStreamReal reads it and setStream_real writes
     * it, and t_alarm likewise pairs getTimeAlarm with setT_alarm. The JSON keys stay stream_real
     * and t_alarm, since Gson maps by field name.
     */
    private String stream_real;
    private String token;
    private int duration;
    private int start;
    private String eid;
    private String t_alarm;
    private String deviceName;
    private String channelName;
    private boolean online; //在线状态
    /**
     * Null unless set or present in the JSON. getExtras returns the stored list itself, so changes
     * made through it alter this object.
     */
    private ArrayList<Linkage> extras;
    private String content; //推送展示用的内容
    private long tag;

    public int getCh() {
        return ch;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getContent() {
        return content;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDuration() {
        return duration;
    }

    public String getEid() {
        return eid;
    }

    public ArrayList<Linkage> getExtras() {
        return extras;
    }

    public String getFid() {
        return fid;
    }

    public String getNetif() {
        return netif;
    }

    public String getServer() {
        return server;
    }

    public int getStart() {
        return start;
    }

    public String getStream() {
        return stream;
    }

    public String getStreamReal() {
        return stream_real;
    }

    public long getTag() {
        return tag;
    }

    public String getTid() {
        return tid;
    }

    public String getTimeAlarm() {
        return t_alarm;
    }

    public String getToken() {
        return token;
    }

    public boolean isOnline() {
        return online;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setExtras(ArrayList<Linkage> extras) {
        this.extras = extras;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setNetif(String netif) {
        this.netif = netif;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setStream_real(String stream_real) {
        this.stream_real = stream_real;
    }

    public void setT_alarm(String t_alarm) {
        this.t_alarm = t_alarm;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "Linkage{" +
                "netif='" + netif + '\'' +
                ", ch=" + ch +
                ", stream='" + stream + '\'' +
                ", stream_real='" + stream_real + '\'' +
                ", fid='" + fid + '\'' +
                ", eid='" + eid + '\'' +
                ", start=" + start +
                ", duration=" + duration +
                ", t_alarm='" + t_alarm + '\'' +
                ", extras=" + extras +
                ", server='" + server + '\'' +
                ", token='" + token + '\'' +
                ", tid='" + tid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", channelName='" + channelName + '\'' +
                ", content='" + content + '\'' +
                ", tag=" + tag +
                '}';
    }
}
