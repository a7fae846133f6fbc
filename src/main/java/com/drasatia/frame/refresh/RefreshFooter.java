package com.drasatia.frame.refresh;

/**
 * The load-more footer that RefreshLayout drives while the list is pulled up past its end.
 */
public interface RefreshFooter {

    void onReset();

    void onRelease();

    void onLoading();

    void onPulling(float percent, float offset, int height, int extendHeight);

    void onFinish();
}
