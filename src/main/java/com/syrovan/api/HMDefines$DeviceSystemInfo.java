package com.syrovan.api;

/**
 * 设备系统信息
 */
public final class HMDefines$DeviceSystemInfo {
}
