/*
 * Groups the HM SDK's parameter and result holders as static nested classes, so each can be
 * created without an HMDefines instance and filled field by field. None has a constructor,
 * validation or methods: every field is public and mutable, and a field left unset reads 0 for
 * numbers and null for Strings. Several holders declare no fields at all.
 */
package com.syrovan.api;

/**
 * Parameter and result types of the HM device SDK (HMJniInterface).
 */
public final class HMDefines {

    /**
     * Private and not called here, so HMDefines serves only as a namespace for the holders.
     */
    private HMDefines() {
    }

    /**
     * APK升级信息
     */
    public static final class APKUpgradeInfo {
    }

    /**
     * 报警历史记录参数
     */
    public static final class AlarmHistoryInfo {
    }

    /**
     * A plain holder like the others: three ints, each 0 until set.
     */
    public static final class ChannelCapacity {
  public int a;
  public int b;
  public int c;
    }

    /**
     * 通道信息参数
     */
    public static final class ChannelInfo {
    }

    /**
     * 设备信息参数
     */
    public static final class DeviceInfo {
    }

    /**
     * 设备系统信息
     */
    public static final class DeviceSystemInfo {
    }

    /**
     * 设备TOKEN
     */
    public static final class DeviceToken {
    }

    /**
     * 下载HMV文件参数
     */
    public static final class DownloadHmvParam {
    }

    /**
     * 下载HMV文件结果
     */
    public static final class DownloadHmvRes {
    }

    /**
     * 局域网搜索参数
     */
    public static final class LanSearchParam {
    }

    /**
     * 实时播放设备信息
     */
    public static final class LiveDeviceInfo {
    }

    /**
     * 本地回放响应
     */
    public static final class LocalPlaybackRes {
    public int a;
    }

    /**
     * 登录服务器参数
     */
    public static final class LoginServerInfo {
    public String a;
    /**
     * A short holds -32768 to 32767; an int cast into it above that range wraps, e.g. 40000
     * becomes -25536.
     */
    public short b;
    public String c;
    public String d;
    public String e;
    public String f;
    }

    /**
     * 节点数量
     */
    public static final class NodeCount {
    }

    /**
     * 开启音频参数
     */
    public static final class OpenAudioParam {
    public int a;
    }

    /**
     * 开启音频结果
     */
    public static final class OpenAudioRes {
    }

    /**
     * 开启对讲参数
     */
    public static final class OpenTalkParam {
    public int a;
    public int b;
    public int c;
    public int d;
    }

    /**
     * 开启视频参数
     */
    public static final class OpenVideoParam {
    public int a;
    public int b;
    public int c;
    }

    /**
     * 开启视频结果
     */
    public static final class OpenVideoRes {
    }

    /**
     * 文件详情
     */
    public static final class RemoteFileInfo {
    public String a;
    public String b;
    public String c;
    public int d;
    }

    /**
     * 查找文件参数
     */
    public static final class RemoteFindFileParam {
    public String a;
    public String b;
    public String c;
    public int d;
    public int e;
    public int f;
    }

    /**
     * 远程回放参数
     */
    public static final class RemotePlaybackParm {
    public String a;
    public String b;
    public int c;
    public int d;
    public int e;
    /**
     * Unlike the int fields before them, f and g hold 64-bit values, so they take numbers beyond
     * 2147483647 without wrapping.
     */
    public long f;
    public long g;
    }

    /**
     * 远程回放响应
     */
    public static final class RemotePlaybackRes {
    public int a;
    }

    /**
     * 分享设备信息
     */
    public static final class ShareDeviceInfo {
    }

    /**
     * 系统通知信息参数
     */
    public static final class SysNotificationInfo {
    }

    /**
     * 升级进度
     */
    public static final class UpgradeProgress {
    }

    /**
     * 升级系统信息
     */
    public static final class UpgradeSystemInfo {
    }

    /**
     * A single int field, 0 until the caller sets it.
     */
    public static final class UserInfo {
  public int a;
    }

    public static final class WifiConfig {
    }
}
