package com.syrovan.api;

/**
 * HMV 下载回调接口
 */
public interface HMCallback$HMVDownloadCallback {
}
