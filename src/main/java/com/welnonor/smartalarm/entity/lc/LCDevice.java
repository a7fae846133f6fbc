/*
 * Device record in the form DeviceInfo's copying constructor converts from: ability is kept as
 * text and there is an online flag, whereas DeviceInfo stores ability as an int mask. That
 * constructor reads this object only through its getters, so changing a getter's name or type here
 * changes the conversion. The channel list is handed out by reference, not copied.
 */
package com.welnonor.smartalarm.entity.lc;

import com.welnonor.smartalarm.lc.model.ChannelInfo;

import java.util.List;

public class LCDevice {
    private String version;
    private String name;
    private String brand;
    private String baseline;
    private String appId;
    private String deviceModel;
    private String deviceId;
    private String deviceCatalog;
    /**
     * Free text whose keywords DeviceInfo.stringToAbility turns into bits; null is accepted there
     * and maps to 0.
     */
    private String ability;
    private boolean canBeUpgrade;
    /**
     * Not read by DeviceInfo's copying constructor; only isOnline in this class exposes it.
     */
    private boolean online;
    private int encryptMode;
    /**
     * Copied as is into DeviceInfo's status; this class gives the value no meaning of its own.
     */
    private int status;
    private List<ChannelInfo> channels;

    public LCDevice() {
    }

    public String getAbility() {
        return ability;
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseline() {
        return baseline;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also modifies this device and
     * any DeviceInfo built from it.
     */
    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public String getDeviceCatalog() {
        return deviceCatalog;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCanBeUpgrade() {
        return canBeUpgrade;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBaseline(String baseline) {
        this.baseline = baseline;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCanBeUpgrade(boolean canBeUpgrade) {
        this.canBeUpgrade = canBeUpgrade;
    }

    public void setChannels(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    public void setDeviceCatalog(String deviceCatalog) {
        this.deviceCatalog = deviceCatalog;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
