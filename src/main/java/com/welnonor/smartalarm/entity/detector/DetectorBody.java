/*
 * Models a detector payload whose stream-push-info key maps onto a Linkage through Gson's
 * SerializedName, alongside a Desc that holds Msg and Usr parts. The only logic is in setDesc,
 * which copies the message's dat string into the Linkage's content. The copy happens only if the
 * Linkage is already set, so setStreamPushInfo has to be called first. Desc, Msg and Usr are
 * non-static inner classes, so each instance holds a reference to its enclosing DetectorBody.
 */
package com.welnonor.smartalarm.entity.detector;

import com.welnonor.smartalarm.frame.service.entity.message.Linkage;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetectorBody implements Serializable {


    @SerializedName("stream-push-info")
    private Linkage streamPushInfo;
    private Desc desc;

    public DetectorBody() {
    }

    public Desc getDesc() {
        return desc;
    }

    public Linkage getStreamPushInfo() {
        return streamPushInfo;
    }

    public void setDesc(Desc desc) {
        this.desc = desc;
        // Each check guards a case: a null desc, a desc without msg, or no Linkage yet leaves
        // content untouched rather than throwing. For example, calling setDesc before
        // setStreamPushInfo skips the copy, and nothing redoes it later.
        if (desc != null && desc.getMsg() != null && this.streamPushInfo != null) {
            this.streamPushInfo.setContent(desc.getMsg().getDat());
        }
    }

    public void setStreamPushInfo(Linkage streamPushInfo) {
        this.streamPushInfo = streamPushInfo;
    }

    @Override
    public String toString() {
        return "DetectorBody{" +
                "streamPushInfo=" + streamPushInfo +
                ", desc=" + desc +
                '}';
    }

    /**
     * Because Desc is an inner class, Java serialization of a Desc also writes out its enclosing
     * DetectorBody.
     */
    public class Desc implements Serializable{
        private Msg msg;
        private Usr usr;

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


    }
    public class Msg implements Serializable{

        private String dat;

        public String getDat() {
            return dat;
        }

        public void setDat(String dat) {
            this.dat = dat;
        }
    }
    public class Usr implements Serializable{

        private String uid;
        private String alarmTime;
        private String pnlAlarmTime;
        private String cid;
        private String eid;
        private String fr;

        public String getUid() {
            return uid;
        }

        public String getAlarmTime() {
            return alarmTime;
        }

        public String getPnlAlarmTime() {
            return pnlAlarmTime;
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

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setAlarmTime(String alarmTime) {
            this.alarmTime = alarmTime;
        }

        public void setPnlAlarmTime(String pnlAlarmTime) {
            this.pnlAlarmTime = pnlAlarmTime;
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
    }
}
