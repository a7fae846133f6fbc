/*
 * RecyclerView whose height is always measured with an AT_MOST bound of Integer.MAX_VALUE >> 2,
 * letting it grow to fit its content while the incoming width spec is kept.
 */
package com.drasatia.frame.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollRecyclerView extends RecyclerView {
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // The parent's height spec is discarded, so its height limit never reaches RecyclerView's
        // own measuring.
        super.onMeasure(widthSpec, expandSpec);
    }

    protected ScrollRecyclerView() {
        super(null);
    }

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
