/*
 * Wraps a detector message in four parts: a Usr with identifiers and two alarm time strings, a Msg
 * holding a single dat string, an ext DetectorBody, and a flag string. Msg and Usr here have the
 * same shape as DetectorBody's inner classes of those names, but they are distinct types, so an
 * instance of one cannot be assigned to the other. Accessors only store and return values.
 */
package com.welnonor.smartalarm.entity.detector;

import java.io.Serializable;

public class DetectorMsg implements Serializable {

    private DetectorBody ext;
    private String flag;
    private Msg msg;
    private Usr usr;

    public DetectorBody getExt() {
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

    public void setExt(DetectorBody ext) {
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
     * Nests ext through DetectorBody.toString. usr and msg have no toString of their own, so they
     * print as class name and hash code.
     */
    @Override
    public String toString() {
        return "DetectorMsg{" +
                "usr=" + usr +
                ", msg=" + msg +
                ", ext=" + ext +
                ", flag='" + flag + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so each Msg keeps a reference to its enclosing DetectorMsg and must
     * be created through one.
     */
    public class Msg implements Serializable {

        private String dat;

        public String getDat() {
            return dat;
        }

        public void setDat(String dat) {
            this.dat = dat;
        }
    }

    public class Usr implements Serializable {

        private String uid;
        private String alarmTime;
        private String pnlAlarmTime;
        private String cid;
        private String eid;
        private String fr;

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
