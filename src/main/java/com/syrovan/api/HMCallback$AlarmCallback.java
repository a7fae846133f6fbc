package com.syrovan.api;

/**
 * 告警回调接口
 */
public interface HMCallback$AlarmCallback {
}
