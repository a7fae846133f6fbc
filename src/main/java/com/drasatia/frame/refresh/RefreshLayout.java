/*
 * Extends SwipeRefreshLayout so the superclass still runs the pull-down gesture, while
 * dispatchTouchEvent sees every touch first to detect a pull-up at the list's end. Three flags
 * carry that state: pullingUp for an upward drag in progress, released for having passed the
 * footer height, and loadingMore to block a second load until finishLoadMore. findParts caches the
 * header, footer and scroll target when they are first needed. The listener has to call
 * finishRefresh after onRefresh and finishLoadMore after onLoadMore, or the header stays shown and
 * no further load can start.
 */
package com.drasatia.frame.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh and load-more container. Like SwipeRefreshLayout it lays out one content
 * child; the list inside it (the first AbsListView, RecyclerView or scroll view found) decides
 * when the content is at its top or end. Pulling down starts onRefresh, only when the content
 * holds a HeaderLayout. Pulling up at the end of the list past the footer's height starts
 * onLoadMore and drives the RefreshFooter found in the content (FooterLayout).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * finishLoadMore shows onFinish, and resetFooter runs this many milliseconds later.
     */
    private static final long FINISH_SHOW_MILLIS = 800;

    private OnRefreshListener listener;
    private HeaderLayout header;
    private RefreshFooter footer;
    private View scrollTarget;

    private final int touchSlop;
    /**
     * Pull distance while the footer has no height: 48 dp, e.g. 144 px at density 3.
     */
    private final int defaultPullHeight;
    private float startY;
    private boolean pullingUp;
    private boolean released;
    private boolean loadingMore;

    /**
     * Skipped when a new load started during the delay, so the footer keeps showing onLoading.
     */
    private final Runnable resetFooter = new Runnable() {
        @Override
        public void run() {
            if (!loadingMore && footer != null) {
                footer.onReset();
            }
        }
    };

    public RefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public RefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultPullHeight = (int) (48 * getResources().getDisplayMetrics().density);
        // The superclass calls this on a pull-down; it shows the header, then forwards to the
        // nested listener.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                findParts();
                if (header != null) {
                    header.onRefreshing();
                }
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
        // Without a header nothing would end a refresh, so the pull-down gesture is off.
        setEnabled(header != null);
    }

    /**
     * An overload for the nested listener type; the inherited setter would replace the internal
     * listener registered in the constructor.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        findParts();
        if (footer != null) {
            footer.onReset();
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
        if (header != null) {
            header.onReset();
        }
    }

    /**
     * loadingMore is cleared first so resetFooter does not skip; removing pending callbacks keeps
     * only one reset scheduled if this is called twice.
     */
    public void finishLoadMore() {
        loadingMore = false;
        if (footer != null) {
            footer.onFinish();
            removeCallbacks(resetFooter);
            postDelayed(resetFooter, FINISH_SHOW_MILLIS);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // Asks the found list rather than the direct child, so a list nested in other layouts
        // blocks the pull-down until it is at its top.
        findParts();
        if (scrollTarget != null) {
            return scrollTarget.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pullingUp) {
                    if (canLoadMore()) {
                        // Measured from where the list reached its end.
                        if (startY - ev.getY() > touchSlop) {
                            pullingUp = true;
                            released = false;
                        }
                    } else {
                        startY = ev.getY();
                    }
                }
                if (pullingUp) {
                    // Clamped at 0, so moving back below the start reports no negative offset.
                    onPullUp(Math.max(0, startY - ev.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingUp) {
                    pullingUp = false;
                    // Only a lift past the threshold loads; a cancel or a short lift resets the
                    // footer.
                    if (released && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else if (footer != null) {
                        footer.onReset();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        findParts();
        return listener != null && !loadingMore && !isRefreshing()
                && scrollTarget != null && !scrollTarget.canScrollVertically(1);
    }

    /**
     * Example with a 60 px footer: offset 30 reports 0.5 only; offset 75 reports 1.25 and
     * onRelease once; back at 50 it sends onReset.
     */
    private void onPullUp(float offset) {
        int height = pullHeight();
        boolean over = offset >= height;
        if (footer != null) {
            footer.onPulling(offset / height, offset, height, height);
            if (over && !released) {
                footer.onRelease();
            } else if (!over && released) {
                footer.onReset();
            }
        }
        released = over;
    }

    private int pullHeight() {
        // A footer that is not a View, or not yet laid out, uses defaultPullHeight, which also
        // keeps onPullUp from dividing by 0.
        if (footer instanceof View && ((View) footer).getHeight() > 0) {
            return ((View) footer).getHeight();
        }
        return defaultPullHeight;
    }

    private void startLoadMore() {
        // Set before onLoadMore, so a finishLoadMore called from inside it still clears the flag;
        // listener was non-null when canLoadMore allowed the pull.
        loadingMore = true;
        removeCallbacks(resetFooter);
        if (footer != null) {
            footer.onLoading();
        }
        listener.onLoadMore();
    }

    private void findParts() {
        if (header == null) {
            header = find(this, HeaderLayout.class);
        }
        if (footer == null) {
            footer = find(this, RefreshFooter.class);
        }
        // Searched again once detached, so a replaced list is picked up.
        if (scrollTarget == null || scrollTarget.getParent() == null) {
            scrollTarget = findScrollTarget(this);
        }
    }

    private static <V> V find(ViewGroup group, Class<V> type) {
        // Depth-first in child order: a match inside an earlier child's subtree wins over later
        // siblings; the layout itself is not tested.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                V found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findScrollTarget(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView || child instanceof RecyclerView
                    || child instanceof ScrollView || child instanceof NestedScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findScrollTarget((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
