package com.syrovan.api;

/**
 * NativeCrash回调接口
 */
public interface HMCallback$NativeCrashCallback {
}
