package com.syrovan.api;

/**
 * 通道信息参数
 */
public final class HMDefines$ChannelInfo {
}
