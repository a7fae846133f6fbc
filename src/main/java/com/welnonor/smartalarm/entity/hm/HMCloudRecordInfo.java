/*
 * Describes one recorded file on a device channel by joining the caller's user, device, channel
 * and serial identifiers with timing, name and type taken from an HMDefines.RemoteFileInfo. The
 * full constructor fills every field in one step, while the no-argument constructor and the
 * setters let it be built field by field. It implements Serializable so an instance can go through
 * Java serialization, and every field is an int or a String.
 */
package com.welnonor.smartalarm.entity.hm;

import com.syrovan.api.HMDefines;

import java.io.Serializable;

public class HMCloudRecordInfo implements Serializable {
    private int userId;
    private int deviceId;

    private int channelIndex;
    private String deviceSn;
    /**
     * Start and stop times are kept as Strings exactly as received, with no parsing and no check
     * that stop comes after start.
     */
    private String startTime;
    private String stopTime;
    private String fileName;
    private int recordType;

    public HMCloudRecordInfo() {
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "HMCloudRecordInfo{" +
                "userId=" + userId +
                ", deviceId=" + deviceId +
                ", channelIndex=" + channelIndex +
                ", deviceSn='" + deviceSn + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", fileName='" + fileName + '\'' +
                ", recordType=" + recordType +
                '}';
    }

    /**
     * Copies info.a, info.b, info.c and info.d into startTime, stopTime, fileName and recordType
     * in that order, with no conversion; info must not be null because its fields are read
     * directly.
     */
    public HMCloudRecordInfo(int userId, int deviceId, int channelIndex, String deviceSn,
                             HMDefines.RemoteFileInfo info) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.channelIndex = channelIndex;
        this.deviceSn = deviceSn;

        this.startTime = info.a;
        this.stopTime = info.b;
        this.fileName = info.c;
        this.recordType = info.d;
    }
}
