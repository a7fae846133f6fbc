/*
 * Holds one message record: mid, type, code, a raw body string, a DetectorMessage, format, time,
 * and sender and receiver fields. It has only accessors, with no toString. Nothing ties body to
 * detectorMessage, so a caller that fills one must fill the other itself.
 */
package com.welnonor.smartalarm.entity.detector;

public class Record {

    private String mid;
    private String type;
    private int code;
    private String body;
    private DetectorMessage detectorMessage;
    private String format;
    private String time;
    private String from;
    private String from_name;
    private String to;
    /**
     * Typed Object, unlike from_name, so callers must check its type before casting; it may hold a
     * string or any other value.
     */
    private Object to_name;

    /**
     * Leaves every field at its default: null references and code 0.
     */
    public Record() {
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public DetectorMessage getDetectorMessage() {
        return detectorMessage;
    }

    public String getFormat() {
        return format;
    }

    public String getFrom() {
        return from;
    }

    public String getFrom_name() {
        return from_name;
    }

    public String getMid() {
        return mid;
    }

    public String getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public Object getTo_name() {
        return to_name;
    }

    public String getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDetectorMessage(DetectorMessage detectorMessage) {
        this.detectorMessage = detectorMessage;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTo_name(Object to_name) {
        this.to_name = to_name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
