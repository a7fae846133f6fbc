package com.syrovan.api;

/**
 * 分享设备信息
 */
public final class HMDefines$ShareDeviceInfo {
}
