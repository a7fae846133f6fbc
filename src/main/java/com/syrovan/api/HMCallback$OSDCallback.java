package com.syrovan.api;

/**
 * OSD叠加回调接口
 */
public interface HMCallback$OSDCallback {
}
