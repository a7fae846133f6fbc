package com.syrovan.api;

/**
 * 节点数量
 */
public final class HMDefines$NodeCount {
}
