/*
 * Channel record with id, name, online flag, alarm status, picture URL, share flag, cloud storage
 * status and ability text, set and read through plain accessors with no validation. toString
 * prints each field except channelAbility.
 */
package com.welnonor.smartalarm.entity.lc;

/**
 * 通道信息
 */
public class LCChannel {
    /**
     * The int fields default to 0 and the booleans to false until set, so an unset channel reads
     * as id 0, offline and not shared.
     */
    private int channelId;          // 通道id
    private String channelName;     // 通道名称
    private boolean channelOnline;  // 通道在线与否
    private int alarmStatus;        // 报警状态
    private String channelPicUrl;   // 通道图片
    private boolean shareStatus;    // 分享状态
    private int csStatus;           // 云存储状态
    private String channelAbility;  // 通道能力信息

    public LCChannel() {

    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelPicUrl() {
        return channelPicUrl;
    }

    public int getCsStatus() {
        return csStatus;
    }

    public boolean isChannelOnline() {
        return channelOnline;
    }

    public boolean isShareStatus() {
        return shareStatus;
    }

    public void setAlarmStatus(int alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelOnline(boolean channelOnline) {
        this.channelOnline = channelOnline;
    }

    public void setChannelPicUrl(String channelPicUrl) {
        this.channelPicUrl = channelPicUrl;
    }

    public void setCsStatus(int csStatus) {
        this.csStatus = csStatus;
    }

    public void setShareStatus(boolean shareStatus) {
        this.shareStatus = shareStatus;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null name prints as 'null' inside
        // quotes, while numbers and flags print bare.
        return "LCChannel{" +
            "channelId=" + channelId +
            ", channelName='" + channelName + '\'' +
            ", channelOnline=" + channelOnline +
            ", alarmStatus=" + alarmStatus +
            ", channelPicUrl='" + channelPicUrl + '\'' +
            ", shareStatus=" + shareStatus +
            ", csStatus=" + csStatus +
            '}';
    }
}
