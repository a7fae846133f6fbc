package com.syrovan.api;

/**
 * 开启音频参数
 */
public final class HMDefines$OpenAudioParam {
    public int a;
}
