package com.syrovan.api;

/**
 * 设备信息参数
 */
public final class HMDefines$DeviceInfo {
}
