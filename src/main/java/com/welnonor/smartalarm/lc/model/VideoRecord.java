package com.welnonor.smartalarm.lc.model;

import java.io.Serializable;

/**
 * One LeChange recording: its time span (ms), where it is stored, and the id to play it by
 * (cloudRecordId for cloud recordings, deviceRecordId for card ones).
 */
public class VideoRecord implements Serializable {

    public enum StorageType {
        PublicCloud, Local
    }

    private long beginTime;
    private long endTime;
    private StorageType storageType = StorageType.Local;
    private String cloudRecordId;
    private String deviceRecordId;

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public String getCloudRecordId() {
        return cloudRecordId;
    }

    public void setCloudRecordId(String cloudRecordId) {
        this.cloudRecordId = cloudRecordId;
    }

    public String getDeviceRecordId() {
        return deviceRecordId;
    }

    public void setDeviceRecordId(String deviceRecordId) {
        this.deviceRecordId = deviceRecordId;
    }
}
