package com.syrovan.api;

/**
 * 局域网搜索回调接口
 */
public interface HMCallback$LanSearchCallback {
}
