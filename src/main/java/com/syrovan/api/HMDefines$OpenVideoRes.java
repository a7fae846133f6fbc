package com.syrovan.api;

/**
 * 开启视频结果
 */
public final class HMDefines$OpenVideoRes {
}
