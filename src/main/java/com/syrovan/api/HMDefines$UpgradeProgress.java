package com.syrovan.api;

/**
 * 升级进度
 */
public final class HMDefines$UpgradeProgress {
}
