package com.syrovan.api;

/**
 * 系统通知信息参数
 */
public final class HMDefines$SysNotificationInfo {
}
