package com.syrovan.api;

/**
 * 下载HMV文件参数
 */
public final class HMDefines$DownloadHmvParam {
}
