package com.syrovan.api;

/**
 * 设备TOKEN
 */
public final class HMDefines$DeviceToken {
}
