package com.syrovan.api;

/**
 * 开启对讲参数
 */
public final class HMDefines$OpenTalkParam {
    public int a;
    public int b;
    public int c;
    public int d;
}
