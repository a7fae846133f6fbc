package com.syrovan.api;

/**
 * 开启音频结果
 */
public final class HMDefines$OpenAudioRes {
}
