package com.drasatia.frame.refresh;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Supplies the views FooterLayout updates. Implementers override one getter of each kind (the
 * text, the progress bar and the arrow); the others pass on to them.
 */
public interface FooterPresenter {

    default TextView getTitleView() {
        return getTextView();
    }

    default View getProgressView() {
        return getProgressBar();
    }

    default ImageView getIconView() {
        return getArrowView();
    }

    default TextView getTextView() {
        return getLoadMoreTextView();
    }

    default TextView getLoadMoreTextView() {
        return null;
    }

    default ProgressBar getProgressBar() {
        return getLoadMoreProgressBar();
    }

    default ProgressBar getLoadMoreProgressBar() {
        return null;
    }

    default ImageView getArrowView() {
        return getLoadMoreImageView();
    }

    default ImageView getLoadMoreImageView() {
        return null;
    }
}
