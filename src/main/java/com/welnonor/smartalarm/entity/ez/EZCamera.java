/*
 * Holds one camera channel's details as a mutable bean, with a getter and a setter for each field
 * and a readable toString. No method checks or converts a value, so an unset String field stays
 * null and an unset int stays 0.
 */
package com.welnonor.smartalarm.entity.ez;

public class EZCamera {
    private String deviceSerial;
    private int channelNo;
    private String channelName;
    private int status;
    /**
     * Kept as a String while isEncrypt is an int, so callers must compare it as text, not as a
     * number.
     */
    private String isShared;
    private String picUrl;
    private int isEncrypt;
    private int videoLevel;

    public String getChannelName() {
        return channelName;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public String getIsShared() {
        return isShared;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setIsShared(String isShared) {
        this.isShared = isShared;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    @Override
    public String toString() {
        // Wraps each String field in single quotes and leaves ints bare, so an unset String prints
        // as 'null' while an unset int prints as 0.
        return "EZCamera{" +
                "deviceSerial='" + deviceSerial + '\'' +
                ", channelNo=" + channelNo +
                ", channelName='" + channelName + '\'' +
                ", status=" + status +
                ", isShared='" + isShared + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", isEncrypt=" + isEncrypt +
                ", videoLevel=" + videoLevel +
                '}';
    }
}
