package com.syrovan.api;

/**
 * 开启视频参数
 */
public final class HMDefines$OpenVideoParam {
    public int a;
    public int b;
    public int c;
}
