package com.syrovan.api;

/**
 * 远程回放响应
 */
public final class HMDefines$RemotePlaybackRes {
    public int a;
}
