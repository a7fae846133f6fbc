/*
 * Carries one detector alarm message: network interface, stream and real-stream names, event id,
 * start and duration ints, alarm time, server, tid, sid, content and a linkage type. Accessors
 * pass values through unchanged, and toString prints all twelve fields. Two accessor pairs have
 * names that differ from their fields. Code keyed on field names sees t_alarm and stream_real,
 * while code using accessors sees AlarmTime and StreamReal.
 */
package com.welnonor.smartalarm.entity.detector;

import java.io.Serializable;

public class DetectorMessage implements Serializable {

    /**
     * Plain int constants. Nothing here restricts linkageType to them, and a fresh object reads
     * linkageType as 0, which matches neither.
     */
    public static final int SOFT = 1;
    public static final int HARD = 2;

    private String netif;
    private String stream;
    private String stream_real;
    private String eid;
    /**
     * Both are plain ints stored as given, with no check that duration is non-negative.
     */
    private int start;
    private int duration;
    private String t_alarm;
    private String server;
    private String tid;
    private String sid;
    private String content;
    private int linkageType;

    /**
     * Returns the t_alarm field, which setAlarmTime writes.
     */
    public String getAlarmTime() {
        return t_alarm;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getEid() {
        return eid;
    }

    public int getLinkageType() {
        return linkageType;
    }

    public String getNetif() {
        return netif;
    }

    public String getServer() {
        return server;
    }

    public String getSid() {
        return sid;
    }

    public int getStart() {
        return start;
    }

    public String getStream() {
        return stream;
    }

    /**
     * Returns stream_real, which setStreamReal writes and which is kept apart from stream.
     */
    public String getStreamReal() {
        return stream_real;
    }

    public String getTid() {
        return tid;
    }

    public void setAlarmTime(String t_alarm) {
        this.t_alarm = t_alarm;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setLinkageType(int linkageType) {
        this.linkageType = linkageType;
    }

    public void setNetif(String netif) {
        this.netif = netif;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setStreamReal(String stream_real) {
        this.stream_real = stream_real;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        return "DetectorMessage{" +
                "netif='" + netif + '\'' +
                ", stream='" + stream + '\'' +
                ", stream_real='" + stream_real + '\'' +
                ", eid='" + eid + '\'' +
                ", start=" + start +
                ", duration=" + duration +
                ", t_alarm='" + t_alarm + '\'' +
                ", server='" + server + '\'' +
                ", tid='" + tid + '\'' +
                ", sid='" + sid + '\'' +
                ", content='" + content + '\'' +
                ", linkageType=" + linkageType +
                '}';
    }
}
