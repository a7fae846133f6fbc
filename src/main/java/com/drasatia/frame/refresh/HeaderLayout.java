package com.drasatia.frame.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnonor.smartalarm.R;

/**
 * Pull-to-refresh header inside a RefreshLayout. It stays hidden and is shown, with the
 * presenter's progress bar and tip text, while a refresh runs.
 */
public class HeaderLayout extends RelativeLayout {

    private HeaderPresenter presenter;

    public HeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setPresenter(HeaderPresenter presenter) {
        this.presenter = presenter;
    }

    void onRefreshing() {
        setVisibility(VISIBLE);
        if (presenter != null) {
            presenter.getTipTextView().setText(getResources().getString(R.string.header_refreshing_text));
            presenter.getRefreshArrowView().setVisibility(INVISIBLE);
            presenter.getProgressBar().setVisibility(VISIBLE);
        }
    }

    void onReset() {
        setVisibility(GONE);
    }
}
