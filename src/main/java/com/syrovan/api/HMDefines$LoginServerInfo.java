package com.syrovan.api;

/**
 * 登录服务器参数
 */
public final class HMDefines$LoginServerInfo {
    public String a;
    public short b;
    public String c;
    public String d;
    public String e;
    public String f;
}
