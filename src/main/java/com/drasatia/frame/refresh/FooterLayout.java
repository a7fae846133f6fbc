/*
 * Footer view for pull-up loading that shows a title, a progress view and an icon across four
 * states: reset, release, loading and finish. Texts and images are read once from layout
 * attributes in the constructor, and missing texts fall back to string resources. Each state
 * callback goes to the status listener if one is set. Otherwise it updates the views supplied by
 * the presenter, and it does nothing when neither is set. Pull progress reaches only the pulling
 * listener.
 */
package com.drasatia.frame.refresh;

import com.welnonor.smartalarm.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 上拉加载更多的通用FooterView
 */
public class FooterLayout extends RelativeLayout implements RefreshFooter {

    private OnPullingListener pullingListener;
    private OnStatusListener statusListener;
    /**
     * Supplies the title, progress and icon views; it must be set before the state callbacks for
     * the built-in display to show anything.
     */
    private FooterPresenter presenter;

    private String idleText;
    private String releaseText;
    private String loadingText;

    /**
     * Resource ids default to 0 when the attribute is absent, and are passed to setImageResource
     * unchanged.
     */
    private int idleImageRes;
    private int releaseImageRes;

    private String finishText;

    public FooterLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Every read must happen before recycle() at the end, because the array cannot be used
        // after that.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FooterLayout, 0, 0);

        idleText = typedArray.getString(R.styleable.FooterLayout_idleText);
        releaseText = typedArray.getString(R.styleable.FooterLayout_releaseText);
        loadingText = typedArray.getString(R.styleable.FooterLayout_loadingText);
        finishText = typedArray.getString(R.styleable.FooterLayout_finishText);

        idleImageRes = typedArray.getResourceId(R.styleable.FooterLayout_idleImage, 0);
        releaseImageRes = typedArray.getResourceId(R.styleable.FooterLayout_releaseImage, 0);

        // fall back to the default texts when the layout does not set them
        if (TextUtils.isEmpty(idleText)) {
            // isEmpty treats both a missing attribute (null) and an explicit empty string as
            // unset.
            idleText = getResources().getString(R.string.footer_idle_text);
        }
        if (TextUtils.isEmpty(releaseText)) {
            releaseText = getResources().getString(R.string.footer_release_text);
        }
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = getResources().getString(R.string.footer_loading_text);
        }
        if (TextUtils.isEmpty(finishText)) {
            finishText = getResources().getString(R.string.footer_finish_text);
        }

        typedArray.recycle();
    }

    @Override
    public void onReset() {
        // A status listener replaces the built-in display completely, so the presenter's views are
        // not touched for this state.
        if (statusListener == null) {
            if (presenter != null) {
                presenter.getTitleView().setText(idleText);
                presenter.getProgressView().setVisibility(INVISIBLE);
                presenter.getIconView().setVisibility(VISIBLE);
                // Reset hides progress and shows the idle icon, undoing the visibility swap made
                // by onLoading.
                presenter.getIconView().setImageResource(idleImageRes);
            }
        } else {
            statusListener.onReset();
        }
    }

    @Override
    public void onRelease() {
        if (statusListener == null) {
            if (presenter != null) {
                presenter.getTitleView().setText(releaseText);
                // Only text and image change here; visibility stays as the previous state left it.
                presenter.getIconView().setImageResource(releaseImageRes);
            }
        } else {
            statusListener.onRelease();
        }
    }

    @Override
    public void onLoading() {
        if (statusListener == null) {
            if (presenter != null) {
                presenter.getTitleView().setText(loadingText);
                // Loading swaps the two views: progress becomes visible and the icon is hidden.
                presenter.getProgressView().setVisibility(VISIBLE);
                presenter.getIconView().setVisibility(INVISIBLE);
            }
        } else {
            statusListener.onLoading();
        }
    }

    @Override
    public void onPulling(float percent, float offset, int height, int extendHeight) {
        // Without a listener, pull events are dropped; there is no presenter fallback.
        if (pullingListener != null) {
            pullingListener.onPulling(percent, offset, height, extendHeight);
        }
    }

    @Override
    public void onFinish() {
        if (statusListener == null) {
            if (presenter != null) {
                // Uses the same view setup as reset, differing only in the finish text.
                presenter.getTitleView().setText(finishText);
                presenter.getProgressView().setVisibility(INVISIBLE);
                presenter.getIconView().setVisibility(VISIBLE);
                presenter.getIconView().setImageResource(idleImageRes);
            }
        } else {
            statusListener.onFinish();
        }
    }

    public void setOnPullingListener(OnPullingListener listener) {
        this.pullingListener = listener;
    }

    /**
     * Passing null restores the built-in presenter display for all four states.
     */
    public void setOnStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    public void setPresenter(FooterPresenter presenter) {
        this.presenter = presenter;
    }

    public interface OnPullingListener {
        void onPulling(float percent, float offset, int height, int extendHeight);
    }

    /**
     * An implementation takes over all four state displays together; pull progress is delivered
     * separately through OnPullingListener.
     */
    public interface OnStatusListener {
        void onReset();

        void onRelease();

        void onLoading();

        void onFinish();
    }
}
