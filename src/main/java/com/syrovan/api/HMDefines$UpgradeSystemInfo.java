package com.syrovan.api;

/**
 * 升级系统信息
 */
public final class HMDefines$UpgradeSystemInfo {
}
