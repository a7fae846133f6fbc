package com.syrovan.api;

/**
 * 远程回放参数
 */
public final class HMDefines$RemotePlaybackParm {
    public String a;
    public String b;
    public int c;
    public int d;
    public int e;
    public long f;
    public long g;
}
