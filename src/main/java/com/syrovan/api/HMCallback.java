package com.syrovan.api;

/**
 * Callback interfaces of the HM device SDK (HMJniInterface).
 */
public final class HMCallback {

    private HMCallback() {
    }

    /**
     * 告警回调接口
     */
    public interface AlarmCallback {
    }

    /**
     * HMV 下载回调接口
     */
    public interface HMVDownloadCallback {
    }

    /**
     * 局域网搜索回调接口
     */
    public interface LanSearchCallback {
    }

    /**
     * NativeCrash回调接口
     */
    public interface NativeCrashCallback {
    }

    /**
     * 网络状态回调接口
     */
    public interface NetworkCallback {
    }

    /**
     * OSD叠加回调接口
     */
    public interface OSDCallback {
    }

    /**
     * 推送消息回调接口
     */
    public interface PushCallback {
    }

    /**
     * 渲染内容回调接口
     */
    public interface RenderCallback {
        /** A decoded frame is ready to be drawn (gLRender). */
        void onFrameReady();
    }
}
