package com.syrovan.api;

/**
 * 局域网搜索参数
 */
public final class HMDefines$LanSearchParam {
}
