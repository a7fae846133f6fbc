/*
 * Declares the Java entry points of the hmsdk native library. A static initializer loads the
 * library when the class is first initialized, and every method is a native instance method with
 * no Java body, so the class holds no state and any instance reaches the same native code. Many
 * calls take an int first argument such as lVideo, pos or clientHandler, come in start/stop or
 * open/close pairs, or hand an HMCallback object to native code.
 */
package com.syrovan.api;

import android.util.Log;

public class HMJniInterface {

    static {
        try {
            System.loadLibrary("hmsdk");
        } catch (UnsatisfiedLinkError e) {
            // Only UnsatisfiedLinkError is caught, and logging it lets class initialization
            // finish; a failed load then shows up as an UnsatisfiedLinkError from the first native
            // method invoked.
            Log.e("HMJNI", "Couldn't load libhmsdk.so - " + e.getMessage());
        }
    }

    /**
     * Nothing on the Java side records whether init has run, so the ordering of init, the other
     * calls and uninit is left to callers and the native library.
     */
    public native int init();

    public native int uninit();

    /**
     * This and the other set...Callback methods pass the HMCallback object straight to native
     * code; this class keeps no reference to it.
     */
    public native int setNetworkCallback(int clientHandler, HMCallback.NetworkCallback obj);

    /**
     * countryCode is a Java short, so values above 32767 cannot be passed. login takes no handle
     * argument, while logout takes clientHandler.
     */
    public native int login(String userName, short countryCode, String password, String cookie,
            String nickName);

    public native int logout(int clientHandler);

    public native int loginEx(int lVideo, int uMuxMode);

    public native int disconnectServer(int lVideo);

    /**
     * error is a mutable StringBuilder, so native code can write text into the caller's buffer in
     * addition to returning the int result; connectServerSSL takes the same arguments.
     */
    public native int connectServer(HMDefines.LoginServerInfo param, StringBuilder error);

    public native int connectServerSSL(HMDefines.LoginServerInfo param, StringBuilder error);

    public native int setWifiConfig(int lVideo, HMDefines.WifiConfig wificonfg);

    public native HMDefines.WifiConfig getWifiConfig(int lVideo);

    public native int getTransferInfo(int lVideo);

    public native int getDeviceList(int lVideo);

    public native void setOSDCallback(HMCallback.OSDCallback obj);

    public native int forceIFrame(int lVideo);

    /**
     * paramIn and paramOut are caller-created objects passed as references, so native code can
     * read one and set fields on the other; startAudio and switchHDSD follow the same pattern.
     */
    public native int startVideo(int lVideo, HMDefines.OpenVideoParam paramIn,
            HMDefines.OpenVideoRes paramOut);

    public native int stopVideo(int lVideo);

    public native int startAudio(int lVideo, HMDefines.OpenAudioParam paramIn,
            HMDefines.OpenAudioRes paramOut);

    public native int stopAudio(int lVideo);

    public native int startTalk(int lVideo, HMDefines.OpenTalkParam paramIn);

    public native int stopTalk(int lVideo);

    public native void setRenderCallback(HMCallback.RenderCallback obj);

    /**
     * None of the gL methods takes lVideo, so from the Java side they select no stream.
     */
    public native void gLInit();

    public native void gLUninit();

    public native void gLResize(int iWidth, int iHeight);

    public native void gLResizeMaritx(float[] matrixtex);

    public native void gLRender();

    public native void gLClear();

    /**
     * localCapture returns a byte array instead of an int status, unlike the record calls that
     * follow.
     */
    public native byte[] localCapture(int lVideo);

    public native int startLocalRecord(int lVideo, String filePath);

    public native int stopLocalRecord(int lVideo);

    public native int getLocalRecordTime(int lVideo);

    public native HMDefines.ChannelInfo getChannelInfo(int lVideo);

    /**
     * getChannelCapacity returns an array of ChannelCapacity objects, where the neighbouring
     * getters return a single object.
     */
    public native HMDefines.ChannelCapacity[] getChannelCapacity(int lVideo);

    public native HMDefines.DeviceInfo getDeviceInfo(int lVideo);

    public native HMDefines.UserInfo getUserInfo(int lVideo);

    public native HMDefines.DeviceSystemInfo getDeviceSystemInfo(int lVideo);

    public native boolean isUserExist(String userName, short countryCode, String userGUID);

    public native boolean isNickNameExist(String userName, short countryCode, String nickName);

    public native int requestCaptcha(String userName, short countryCode, String userGUID, String lang);

    public native int requestAuthCaptcha(String authUserName, short countryCode, String authGUID, String lang);

    public native int registerByEmail(String userName, short countryCode, String password,
            String cookie, String strCaptcha);

    public native int registerByMobile(String userName, short countryCode, String password,
            String cookie, String strAuthCode, String strCaptcha);

    public native int registerByMobileOnly(String userName, short countryCode, String password,
            String cookie, String strAuthCode, String strCaptcha);

    public native int upgradeUserName(int lVideo, String oldUserName, String newUserName);

    public native int modifyPassword(int lVideo, String oldPassword, String newPassword);

    public native int resetPasswordByEmail(String userName, short countryCode, String emailAdd,
            String newPassword);

    public native int resetPasswordByMobile(String userName, short countryCode, String cookie,
            String strAuthCode, String strCaptcha, String newPassword);

    public native int isUpgrade(int lVideo);

    public native HMDefines.UpgradeSystemInfo getUpgradeSystemInfo(int lVideo);

    public native int startUpgradeDevice(int lVideo);

    public native int stopUpgradeDevice(int lVideo);

    public native HMDefines.UpgradeProgress getUpgradeProgress(int lVideo);

    /**
     * The two error queries differ: getLastErrorDes takes lVideo and returns text, while
     * getLastSDKError takes no argument and returns an int.
     */
    public native String getLastErrorDes(int lVideo);

    public native int getLastSDKError();

    public native String getCurrVersion(int lVideo);

    public native String getSDKVersion();

    public native String getSnapshotUrl(int lVideo);

    public native int getDeviceId(int lVideo);

    public native String getDeviceSn(int lVideo);

    /**
     * result is a caller-created NodeCount passed as a reference, which native code can fill
     * alongside the int return.
     */
    public native int getOnlineCount(int lVideo, HMDefines.NodeCount result);

    public native int getParentId(int lVideo);

    public native int getLeftTime(int lVideo);

    public native String getCookie(int lVideo);

    public native double getDeviceLat(int lVideo);

    public native double getDeviceLng(int lVideo);

    public native int getDevicePower(int lVideo);

    public native int findDeviceBySn(int lVideo, String deviceSn);

    public native int shareDevice(int lVideo, HMDefines.ShareDeviceInfo info, int channel);

    public native int getShareDeviceStatus(int lVideo);

    public native String getShareDeviceDescription(int lVideo);

    public native int getAllDeviceCount(int lVideo);

    public native int getAllDeviceAt(int lVideo, int lIdx);

    public native int sortTree(int lVideo);

    public native int filterTree(int lVideo, int lType, String strName);

    public native int getTree(int lVideo);

    public native int releaseTree(int lVideo);

    /**
     * The node calls that follow take an int lParam instead of lVideo; getRoot and getChildAt
     * return plain ints, the same type those calls accept.
     */
    public native int getRoot(int lVideo);

    public native int getChildrenCount(int lParam);

    public native int getChildAt(int lParam, int pos);

    public native int getNodeType(int lParam);

    public native String getNodeGUID(int lParam);

    public native String getNodeName(int lParam);

    public native String getNodeUrl(int lParam);

    public native void setNativeCrashCallback(HMCallback.NativeCrashCallback obj);

    public native boolean isOnline(int lVideo);

    public native int startRemotePlayback(int lVideo, HMDefines.RemotePlaybackParm paramIn,
            HMDefines.RemotePlaybackRes paramOut);

    /**
     * getRemoteCurrentTime and getRemoteStartPlayTime take no argument and return long, so they do
     * not pick a playback by lVideo.
     */
    public native long getRemoteCurrentTime();

    public native int pauseRemotePlayback(int lVideo);

    public native int resumeRemotePlayback(int lVideo);

    public native int stopRemotePlayback(int lVideo);

    public native int stepRemotePlayback(int lVideo);

    public native long getRemoteStartPlayTime();

    public native int setServerPrivacy(int lVideo, String pass, int type);

    public native int getServerPrivacy(int lVideo);

    public native int setDevicePrivacy(int lVideo, int type);

    public native int loginWithStat(int lVideo, String userName, String password);

    public native int feedBack(int lVideo, String productId, String uid, String content);

    public native int runLanSearch(int lVideo);

    public native int saveToken(int lVideo, HMDefines.DeviceToken token);

    /**
     * pushPort is a short, so a port above 32767 must be cast and is negative as a Java value:
     * 40000 becomes -25536.
     */
    public native int startPush(String pushIp, short pushPort, String pushId);

    public native int stopPush(int lVideo);

    public native int setPushDataCallback(int lVideo, HMCallback.PushCallback obj);

    public native int openLiveDeviceList(String strPlate, int lPageIndex, int lPageSize,
            String strSn, boolean bTrans);

    public native int getLiveDeviceListCount(int lIndex);

    /**
     * getLiveDeviceInfo takes both a page index and an item index, while getLiveDeviceListCount
     * takes one index.
     */
    public native HMDefines.LiveDeviceInfo getLiveDeviceInfo(int lPageIndex, int lIndex);

    public native int closeLiveDeviceList(int lIndex);

    // 远程文件查找
    public native int OpenFindRemoteFile(int clientHandler, HMDefines.RemoteFindFileParam params);

    /**
     * findRemoteNextFile takes only pos and returns one RemoteFileInfo per call, while the open
     * and close calls around it take clientHandler.
     */
    public native HMDefines.RemoteFileInfo findRemoteNextFile(int pos);

    public native int CloseFindRemoteFile(int clientHandler);

    // 设备转移
    public native int updateShareDeviceInfo(int lVideo, HMDefines.ShareDeviceInfo info, int channel);

    public native int unShareDevice(int pos, String devcieSN);

    // 获取历史报警信息列表
    public native int getAlarmHistoryList(int pos, String alarmId, String alarmTime, int type);

    // 获取历史报警信息列表中数目
    public native int getAlarmHistoryCount(int pos);

    // 获取历史报警信息列表中报警信息
    public native HMDefines.AlarmHistoryInfo getAlarmHistoryAt(int pos, int attentionFlag);

    // 设置报警声音开关
    public native boolean setAlarmSoundEnable(int pos, boolean bAttentionFlag);

    /**
     * getAlarmSoundEnable returns an int, although setAlarmSoundEnable takes and returns a
     * boolean.
     */
    public native int getAlarmSoundEnable(int pos);

    // 获取报警信息中未读数目
    public native int getAlarmHistoryUnreadCount(int pos);

    // 标记已读消息
    public native int markAlarmHistoryRead(int pos, String strAlarmId);

    // 标记所有消息为已读
    public native int markAllAlarmHistoryRead(int pos);

    // 删除报警信息
    public native int deleteAlarmMessage(int pos, String strAlarmId);

    // 发送命令给当前通道
    public native int sendCmd2PU(int pos, int puId, String cmd, StringBuilder respDescription);

    // 发送命令给服务器
    public native int sendCmd2Server(int pos, String cmdType, String cmd, StringBuilder respDescription);

    // 速度云台控制
    public native int ptzControl(int pos, int channelId, int cmdId, int speed);

    // 打开手机搜索设备的通道
    public native int openLanSearch(HMDefines.LanSearchParam pSearchParam,
            HMCallback.LanSearchCallback obj);

    // 关闭手机搜索设备通道
    public native int closeLanSearch(int pos);

    // 告警
    public native int startAlarm(int pos, HMCallback.AlarmCallback obj);

    /**
     * stopAlarm takes only pos; the callback given to startAlarm is not passed again.
     */
    public native int stopAlarm(int pos);

    // 布防/撤防
    public native int arming(int lIndex, int lChannelId, String strAreaInfo);

    public native int disarming(int lIndex, int lChannelId, String strAreaInfo);

    /**
     * getArmingState takes only lIdx with no channel argument, though arming and disarming take a
     * channel id.
     */
    public native boolean getArmingState(int lIdx);

    public native int switchHDSD(int lVideo, int channel, HMDefines.OpenVideoParam paramIn,
            HMDefines.OpenVideoRes paramOut);

    // 同步设备时间
    public native int syncTime(int lVideo, int utc);

    // 系统通知信息
    public native int getSysNotifyList(int lVideo, String NoticeId, String ntfTime);

    public native int getSysNotifyCount(int lVideo);

    public native HMDefines.SysNotificationInfo getSysNotifyAt(int lVideo, int pos);

    // 获取连接模式
    public native int getConnectMode(int lVideo);

    // 播放本地视频
    public native int startLocalPlayback(String filePath, HMDefines.LocalPlaybackRes paramOut);

    /**
     * startLocalPlayback takes only a path and a result object, yet stop, pause and resume
     * identify the playback by lVideo.
     */
    public native int stopLocalPlayback(int lVideo);

    public native int pauseLocalPlayback(int lVideo);

    public native int resumeLocalPlayback(int lVideo);

    // 获取当前播放的位置
    public native double getLocalPlaybackpostion(int lVideo);

    // 设置播放位置
    public native int setLocalPlaybackpostion(int lVideo, double playPos);

    // 播放速度
    public native int setLocalPlaybackRate(int lVideo, int playRate);

    /**
     * The playback rate is an int in both directions, while the playback position uses double.
     */
    public native int getLocalPlaybackRate(int lVideo);

    /**
     * getAPKUpgradeInfo takes no lVideo and returns an object rather than a status code.
     */
    public native HMDefines.APKUpgradeInfo getAPKUpgradeInfo(String oldToken, short countryCode,
            String newToken);

    public native int updateDevice(int lVideo, int lunreadMsgNum);

    /**
     * The Wi-Fi and audio bind calls each start from a single string, iJson, and stop with no
     * arguments.
     */
    public native int startBindByWifi(String iJson);

    public native int stopBindByWifi();

    public native int startBindByAudio(String iJson);

    public native int stopBindByAudio();

    public native int bindDevice(int lVideo, String deviceSn, String code);

    /**
     * unbindDevice selects by index, while bindDevice takes a serial and a code.
     */
    public native int unbindDevice(int lVideo, int index);

    // 开始HMV文件下载
    public native int startDownloadHMVFile(int lVideo, HMDefines.DownloadHmvParam pDownloadParam,
            HMDefines.DownloadHmvRes pDownloadRes, String pFileNamePath,
            HMCallback.HMVDownloadCallback obj);

    // 停止HMV文件下载
    public native int stopDownloadHMVFile(int lVideo);

    // 修改设备名称
    public native int modifyDeviceName(int lVideo, int deviceId, String deviceName);
}
