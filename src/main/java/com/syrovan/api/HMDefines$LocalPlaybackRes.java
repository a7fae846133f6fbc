package com.syrovan.api;

/**
 * 本地回放响应
 */
public final class HMDefines$LocalPlaybackRes {
    public int a;
}
