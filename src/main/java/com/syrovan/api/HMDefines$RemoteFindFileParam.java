package com.syrovan.api;

/**
 * 查找文件参数
 */
public final class HMDefines$RemoteFindFileParam {
    public String a;
    public String b;
    public String c;
    public int d;
    public int e;
    public int f;
}
