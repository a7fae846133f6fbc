/*
 * Serializable device record built either field by field through setters or in one step from an
 * LCDevice, whose values the copying constructor takes over while turning the ability text into an
 * int bit mask via stringToAbility. The channel list is the LCDevice's own list reference, so a
 * change made through either object shows in both.
 */
package com.welnonor.smartalarm.entity.lc;

import com.welnonor.smartalarm.lc.model.ChannelInfo;

import java.io.Serializable;
import java.util.List;

public class DeviceInfo implements Serializable {
    private String brand;           //品牌
    private String baseline;        //内核固件版本
    private String appId;
    private String deviceModel;
    private String deviceId;        //设备ID
    private String version;
    /**
     * Bit mask produced by stringToAbility, or set directly through setAbility, which bypasses
     * that conversion.
     */
    private int ability;            //能力类型
    private boolean canBeUpgrade;
    private int status;
    private int encryptMode;        //加密类型
    private String deviceCatalog;   //设备类型
    private String name;
    private List<ChannelInfo> channels;

    public DeviceInfo() {
    }

    //ability字段string类型转为int
    public static int stringToAbility(String ability) {
        // Null input gives 0, the same result as text containing none of the known keywords.
        if (ability == null) {
            return 0;
        }
        // Each keyword found anywhere in the text ORs in its own bit, so order and separators
        // don't matter and a repeated keyword sets its bit only once; for example "WLAN,PTZ" gives
        // 0x01 | 0x40 = 0x41. Matching is by substring, so a longer word that contains a keyword
        // also sets that bit. None of these checks sets 0x04 or 0x20.
        int abilityInt = 0;
        if (ability.contains("WLAN")) abilityInt |= 0x00000001;			//无线连接
        if (ability.contains("AlarmPIR")) abilityInt |= 0x00000002;		//红外报警
        if (ability.contains("AudioTalk")) abilityInt |= 0x00000008;	//双向语音
        if (ability.contains("VVP2P")) abilityInt |= 0x00000010;		//VVP2P
        if (ability.contains("PTZ")) abilityInt |= 0x00000040;			//云台控制
        if (ability.contains("HSEncrypt")) abilityInt |= 0x00000080;	//硬件级加密
        if (ability.contains("CloudStorage")) abilityInt |= 0x00000100;	//cs功能
        return abilityInt;
    }

    //lc的设备对象转DeviceInfo对象
    public DeviceInfo(LCDevice lc) {
        // lc must not be null, since every value here is read from it.
        brand = lc.getBrand();
        baseline = lc.getBaseline();
        appId = lc.getAppId();
        deviceModel = lc.getDeviceModel();
        deviceId = lc.getDeviceId();
        // Only the ability value is converted; the other values are copied unchanged.
        ability = stringToAbility(lc.getAbility());
        canBeUpgrade = lc.isCanBeUpgrade();
        status = lc.getStatus();
        encryptMode = lc.getEncryptMode();
        deviceCatalog = lc.getDeviceCatalog();
        name = lc.getName();
        // Shares the list reference rather than copying the list.
        channels = lc.getChannels();
    }

    public int getAbility() {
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

    public void setAbility(int ability) {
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
