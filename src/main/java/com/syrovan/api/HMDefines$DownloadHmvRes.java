package com.syrovan.api;

/**
 * 下载HMV文件结果
 */
public final class HMDefines$DownloadHmvRes {
}
