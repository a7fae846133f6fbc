/*
 * Message envelope made of a flag string and three parts: Msg with a format and a data string, Usr
 * with identifiers and alarm times, and Ext holding a Linkage. The Gson annotation shows that
 * instances are filled from JSON, where field names serve as keys and the Ext field is read from
 * the key stream-push-info. The outer class and every nested part implement Serializable, so a
 * whole event, including its Linkage, can go through Java serialization.
 */
package com.welnonor.smartalarm.frame.service.entity.message;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Event implements Serializable {

    private String flag;
    private Msg msg;
    private Usr usr;
    private Ext ext;

    public Ext getExt() {
        return ext;
    }

    public String getFlag() {
        return flag;
    }

    public Msg getMsg() {
        return msg;
    }

    public Usr getUsr() {
        return usr;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public void setUsr(Usr usr) {
        this.usr = usr;
    }

    /**
     * Msg is a non-static inner class, as are Usr and Ext, so creating one in code needs an Event
     * instance, written as event.new Msg().
     */
    public class Msg implements Serializable {
        private String fmt;
        /**
         * Holds the payload as a raw String; EventCim types the same position as a structured Dat
         * object instead.
         */
        private String dat;

        public String getDat() {
            return dat;
        }

        public String getFmt() {
            return fmt;
        }

        public void setDat(String dat) {
            this.dat = dat;
        }

        public void setFmt(String fmt) {
            this.fmt = fmt;
        }
    }

    public class Usr implements Serializable {
        private String uid;
        private String cid;
        private String eid;
        private String tid;
        private String fr;
        private String alarmTime;
        /**
         * Both alarm times are kept as Strings, with no parsing or format check.
         */
        private String pnlAlarmTime;

        public String getAlarmTime() {
            return alarmTime;
        }

        public String getCid() {
            return cid;
        }

        public String getEid() {
            return eid;
        }

        public String getFr() {
            return fr;
        }

        public String getPnlAlarmTime() {
            return pnlAlarmTime;
        }

        public String getTid() {
            return tid;
        }

        public String getUid() {
            return uid;
        }

        public void setAlarmTime(String alarmTime) {
            this.alarmTime = alarmTime;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public void setFr(String fr) {
            this.fr = fr;
        }

        public void setPnlAlarmTime(String pnlAlarmTime) {
            this.pnlAlarmTime = pnlAlarmTime;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    public class Ext implements Serializable {
        /**
         * Gson maps the JSON key stream-push-info onto this field. The accessors are named
         * getLinkage and setLinkage rather than after the field.
         */
        @SerializedName("stream-push-info")
        private Linkage streamPushInfo;

        public Linkage getLinkage() {
            return streamPushInfo;
        }

        public void setLinkage(Linkage streamPushInfo) {
            this.streamPushInfo = streamPushInfo;
        }
    }
}
