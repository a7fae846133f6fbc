package com.syrovan.api;

/**
 * 文件详情
 */
public final class HMDefines$RemoteFileInfo {
    public String a;
    public String b;
    public String c;
    public int d;
}
