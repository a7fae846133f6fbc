package com.syrovan.api;

/**
 * 渲染内容回调接口
 */
public interface HMCallback$RenderCallback {
}
