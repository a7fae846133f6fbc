/*
 * Mutable record of one linkage setting: which channel an event code drives, its recording and
 * snapshot timings, and the identifiers of the resulting video. Each field holds whatever its
 * setter receives. Nothing here validates ranges, relates the main-stream and sub-stream pairs, or
 * keeps eventcode and eventtext in step.
 */
package com.welnonor.smartalarm.frame.service.entity.linkage;

public class LinkageRule {

    /**
     * Stays 0 until set_id is called, and both accessors keep the leading underscore in their
     * names.
     */
    private int _id;                                        //数据库主键

    /**
     * The sub-stream pair (beforesec, aftersec) and the main-stream pair (beforesecEx, aftersecEx)
     * are separate fields. Setting one pair leaves the other at its previous value, which is 0 by
     * default.
     */
    private int aftersec;                                   //触发事件后延时录像子码流的时间（单位为秒）
    private int beforesec;                                  //触发事件前延时录像子码流的时间（单位为秒）

    private int aftersecEx;                                 //触发事件后延时录像主码流的时间（单位为秒）
    private int beforesecEx;                                //触发事件前延时录像主码流的时间（单位为秒）

    /**
     * Only the sub-stream has a snapshot delay; there is no main-stream counterpart like the Ex
     * recording fields.
     */
    private int delay;                                      //触发事件后的延时抓拍子码流的时间（单位为秒）

    private int channel;                                    //需要联动的通道的编号

    /**
     * Set and read separately from channel; nothing in this class derives one from the other.
     */
    private int mainchannel;

    private String channelname;                             //通道名称

    private String clientid;

    private String eventcode;                               //所设置联动项的事件码

    private String eventtext;                               //所设置联动项的事件名称，和事件码对应

    private String videoname;                               //视频文件名
    private String videotid;                                //视频文件的TID

    public int getAftersec() {
        return aftersec;
    }

    public int getAftersecEx() {
        return aftersecEx;
    }

    public int getBeforesec() {
        return beforesec;
    }

    public int getBeforesecEx() {
        return beforesecEx;
    }

    public int getChannel() {
        return channel;
    }

    public String getChannelname() {
        return channelname;
    }

    public String getClientid() {
        return clientid;
    }

    public int getDelay() {
        return delay;
    }

    public String getEventcode() {
        return eventcode;
    }

    public String getEventtext() {
        return eventtext;
    }

    public int getMainchannel() {
        return mainchannel;
    }

    public String getVideoname() {
        return videoname;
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

    public void setAftersecEx(int aftersecEx) {
        this.aftersecEx = aftersecEx;
    }

    public void setBeforesec(int beforesec) {
        this.beforesec = beforesec;
    }

    public void setBeforesecEx(int beforesecEx) {
        this.beforesecEx = beforesecEx;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelname(String channelname) {
        this.channelname = channelname;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }

    public void setEventtext(String eventtext) {
        this.eventtext = eventtext;
    }

    public void setMainchannel(int mainchannel) {
        this.mainchannel = mainchannel;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public void setVideotid(String videotid) {
        this.videotid = videotid;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
