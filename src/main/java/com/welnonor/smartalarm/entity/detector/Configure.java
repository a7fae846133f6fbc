/*
 * Holds one linkage setting: a record _id, client and video identifiers, an event code, a channel,
 * a remark, two image strings, and beforesec and aftersec counts. LinkageConfigure groups lists of
 * these under string keys. Accessors only store and return values. toString prints every field in
 * a fixed order that differs from the declaration order.
 */
package com.welnonor.smartalarm.entity.detector;

import java.io.Serializable;

public class Configure implements Serializable {


    /**
     * The leading underscore carries into the accessor names get_id and set_id, so code looking
     * for getId will not find it.
     */
    private int _id;
    /**
     * Plain ints with no range check: unset values read as 0, and negative values are accepted
     * unchanged.
     */
    private int aftersec;
    private String awayimage;
    private int beforesec;
    private int channel;
    private String clientid;
    private String eventcode;
    private String installimage;
    private String remark;
    private String videotid;

    public int getAftersec() {
        return aftersec;
    }

    public String getAwayimage() {
        return awayimage;
    }

    public int getBeforesec() {
        return beforesec;
    }

    public int getChannel() {
        return channel;
    }

    public String getClientid() {
        return clientid;
    }

    public String getEventcode() {
        return eventcode;
    }

    public String getInstallimage() {
        return installimage;
    }

    public String getRemark() {
        return remark;
    }

    public String getVideotid() {
        return videotid;
    }


    public int get_id() {
        return _id;
    }

    public void setAftersec(int aftersec) {
        this.aftersec = aftersec;
    }

    public void setAwayimage(String awayimage) {
        this.awayimage = awayimage;
    }

    public void setBeforesec(int beforesec) {
        this.beforesec = beforesec;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }

    public void setInstallimage(String installimage) {
        this.installimage = installimage;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVideotid(String videotid) {
        this.videotid = videotid;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Prints _id, clientid, eventcode and videotid first, then channel, remark, the two image
     * strings, and finally the beforesec and aftersec values.
     */
    @Override
    public String toString() {
        return "Configure{" +
                "_id=" + _id +
                ", clientid='" + clientid + '\'' +
                ", eventcode='" + eventcode + '\'' +
                ", videotid='" + videotid + '\'' +
                ", channel=" + channel +
                ", remark='" + remark + '\'' +
                ", installimage='" + installimage + '\'' +
                ", awayimage='" + awayimage + '\'' +
                ", beforesec=" + beforesec +
                ", aftersec=" + aftersec +
                '}';
    }
}
