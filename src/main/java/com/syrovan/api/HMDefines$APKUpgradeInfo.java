package com.syrovan.api;

/**
 * APK升级信息
 */
public final class HMDefines$APKUpgradeInfo {
}
