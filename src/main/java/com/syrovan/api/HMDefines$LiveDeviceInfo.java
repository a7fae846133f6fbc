package com.syrovan.api;

/**
 * 实时播放设备信息
 */
public final class HMDefines$LiveDeviceInfo {
}
