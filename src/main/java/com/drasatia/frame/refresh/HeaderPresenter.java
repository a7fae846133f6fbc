/*
 * HeaderLayout.onRefreshing sets the tip text, hides the arrow and shows the progress bar through
 * these, unchecked for null.
 */
package com.drasatia.frame.refresh;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Supplies the views HeaderLayout updates.
 */
public interface HeaderPresenter {

    TextView getTipTextView();

    ImageView getRefreshArrowView();

    ProgressBar getProgressBar();
}
