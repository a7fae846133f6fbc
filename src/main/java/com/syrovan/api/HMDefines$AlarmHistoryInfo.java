package com.syrovan.api;

/**
 * 报警历史记录参数
 */
public final class HMDefines$AlarmHistoryInfo {
}
