/*
 * Holds an alarm report made of a message part and a user part, and turns it into a request body
 * string for sending. Msg carries a format, data text and an optional Geo, Usr carries two ids,
 * and AlarmReport ties one of each together. Msg, Usr and Geo are non-static inner classes, so
 * each instance must be made through an existing AlarmReport, as in report.new Msg(fmt, dat).
 * getRequestBody reads the current field values, so the parts should be set before it is called.
 */
package com.welnonor.smartalarm.entity;

import com.google.gson.Gson;

import java.io.Serializable;

public class AlarmReport implements Serializable {
    private Msg msg;
    private Usr usr;

    /**
     * Gson serializes this object's fields to JSON, and the fixed prefix "8," is put in front.
     * Fields that are still null, such as a Geo that was never set, are left out, because Gson
     * skips null fields by default.
     */
    public String getRequestBody() {
        return "8," + new Gson().toJson(this);
    }

    public Msg getMsg() {
        return msg;
    }

    public Usr getUsr() {
        return usr;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public void setUsr(Usr usr) {
        this.usr = usr;
    }

    public class Usr {
        private String cid;
        private String eid;

        public Usr() {

        }

        public Usr(String cid, String eid) {
            this.cid = cid;
            this.eid = eid;
        }

        public String getCid() {
            return cid;
        }

        public String getEid() {
            return eid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }
    }

    public class Msg {
        private String dat;
        private String fmt;                     //消息格式
        private Geo geo;

        public Msg() {

        }

        public Msg(String fmt, String dat) {
            this.fmt = fmt;
            this.dat = dat;
        }

        public Msg(String fmt, String dat, Geo geo) {
            this.fmt = fmt;
            this.dat = dat;
            this.geo = geo;
        }

        public String getDat() {
            return dat;
        }

        public String getFmt() {
            return fmt;
        }

        public Geo getGeo() {
            return geo;
        }

        public void setDat(String dat) {
            this.dat = dat;
        }

        public void setFmt(String fmt) {
            this.fmt = fmt;
        }

        public void setGeo(Geo geo) {
            this.geo = geo;
        }
    }

    /**
     * lat, lon and precision are held as plain strings, so no number parsing or range check
     * happens here.
     */
    public class Geo {
        private String lat;
        private String lon;
        private String precision;

        public Geo() {

        }

        public Geo(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public Geo(String lat, String lon, String precision) {
            this.lat = lat;
            this.lon = lon;
            this.precision = precision;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getPrecision() {
            return precision;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public void setPrecision(String precision) {
            this.precision = precision;
        }
    }
}
