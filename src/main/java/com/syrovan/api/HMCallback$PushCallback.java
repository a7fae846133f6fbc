package com.syrovan.api;

/**
 * 推送消息回调接口
 */
public interface HMCallback$PushCallback {
}
