/*
 * JSON shape pairing a Desc with a Linkage read from the key stream-push-info. Desc nests a Usr
 * and a Msg. The Usr has every field of Event.Usr except tid. The Msg holds only a data string,
 * with no format field, and the outer class has no flag. Unlike Event, neither this class nor its
 * nested types implements Serializable.
 */
package com.welnonor.smartalarm.frame.service.entity.message;

import com.google.gson.annotations.SerializedName;

public class SoftLinkage {
    private Desc desc;

    /**
     * The annotated field sits directly on the outer object here, whereas Event and EventCim place
     * it one level down, inside Ext.
     */
    @SerializedName("stream-push-info")
    private Linkage linkage;

    public Desc getDesc() {
        return desc;
    }

    public Linkage getLinkage() {
        return linkage;
    }

    public void setDesc(Desc desc) {
        this.desc = desc;
    }

    public void setLinkage(Linkage linkage) {
        this.linkage = linkage;
    }

    public class Desc {
        private Usr usr;
        private Msg msg;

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

    public class Msg {
        /**
         * Kept as a raw String. There is no fmt field, so Gson ignores a fmt key in the JSON.
         */
        private String dat;

        public String getDat() {
            return dat;
        }

        public void setDat(String dat) {
            this.dat = dat;
        }
    }

    public class Usr {
        private String uid;
        private String cid;
        private String eid;
        private String fr;
        private String alarmTime;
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

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
