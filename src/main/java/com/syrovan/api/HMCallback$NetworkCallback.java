package com.syrovan.api;

/**
 * 网络状态回调接口
 */
public interface HMCallback$NetworkCallback {
}
