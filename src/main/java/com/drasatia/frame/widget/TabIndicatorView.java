/*
 * Builds one TextView per tab inside TabStrip, a horizontal LinearLayout. The checked index is
 * shared by updateTabs, which colours the labels, and TabStrip.dispatchDraw, which draws the
 * underline under that child. setTabs and setOnItemClickListener both rebuild every tab view,
 * while setChecked only recolours, redraws and scrolls the tab to the middle after the next layout
 * pass.
 */
package com.drasatia.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs with a line under the checked one. It scrolls sideways when the tabs do not fit.
 * Labels come from the listener (getTabText and its variants); a tap checks the tab and reports
 * it through onTabSelected. setChecked only moves the check.
 *
 * @param <T> tab model type
 */
public class TabIndicatorView<T> extends HorizontalScrollView {

    /**
     * A copy of the caller's list, so later changes to that list do not show until setTabs is
     * called again.
     */
    private final List<T> tabs = new ArrayList<>();
    private final TabStrip strip;
    private OnTabSelectListener<T> listener;
    private int checked;
    /**
     * The theme's colorAccent when it resolves, otherwise a fixed fallback; used for the checked
     * label and the underline.
     */
    private final int checkedColor;
    private final int normalColor = 0xFF666666;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill viewport the strip is stretched to this view's width when the tabs are
        // narrower, and their weight of 1 shares the spare width among them.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        TypedValue value = new TypedValue();
        checkedColor = context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)
                ? value.data : 0xFF1E88E5;
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabs(List<T> tabs) {
        this.tabs.clear();
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
        buildTabs();
    }

    public void setChecked(int position) {
        // Negative positions are ignored; a position past the last tab is stored but colours no
        // label and draws no underline.
        if (position < 0) {
            return;
        }
        // Kept even before the tabs are set, which then open on it.
        checked = position;
        updateTabs();
        final View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Posted so the tab's left and width are read after layout. Example: a tab at left 400
        // with width 100, in a view 300 wide, scrolls to 300, showing 300 to 600 with the tab at
        // 400 to 500 in the middle.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    public void setOnItemClickListener(OnTabSelectListener<T> listener) {
        this.listener = listener;
        // Labels come from the listener, so tabs set before it are labelled again.
        buildTabs();
    }

    private void buildTabs() {
        strip.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int paddingH = (int) (12 * density);
        int paddingV = (int) (10 * density);
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            final T tab = tabs.get(i);
            TextView tv = new TextView(getContext());
            // Without a listener the label is String.valueOf(tab), so a null tab reads "null".
            tv.setText(listener != null ? listener.getTabText(tab) : String.valueOf(tab));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the tab before reporting it, so the listener already sees the new
                    // checked state.
                    setChecked(position);
                    if (listener != null) {
                        listener.onTabSelected(position, tab);
                    }
                }
            });
            strip.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /**
     * The cast holds because buildTabs adds only TextViews to the strip; invalidate makes
     * dispatchDraw move the underline.
     */
    private void updateTabs() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(i == checked ? checkedColor : normalColor);
        }
        strip.invalidate();
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int lineHeight;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            lineHeight = (int) (2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            View tab = getChildAt(checked);
            if (tab != null) {
                paint.setColor(checkedColor);
                // A bar lineHeight (2 dp) tall along the strip's bottom edge, spanning the checked
                // tab from its left to its right.
                canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), paint);
            }
        }
    }

    /**
     * Tab callbacks. Override one label getter and one selection method; each default passes on
     * to the next variant, and the last label default is String.valueOf.
     */
    public interface OnTabSelectListener<T> {

        /**
         * A tap calls this, which falls through onItemClick to onTabClick unless one of them is
         * overridden.
         */
        default void onTabSelected(int position, T item) {
            onItemClick(position, item);
        }

        default void onItemClick(int position, T item) {
            onTabClick(position, item);
        }

        /**
         * End of the selection chain: with nothing overridden, a tap only moves the check.
         */
        default void onTabClick(int position, T item) {
        }

        default String getTabText(T item) {
            return getItemText(item);
        }

        default String getItemText(T item) {
            return getTabTitle(item);
        }

        default String getTabTitle(T item) {
            return getText(item);
        }

        default String getText(T item) {
            return getTitle(item);
        }

        default String getTitle(T item) {
            return toLabel(item);
        }

        /**
         * End of the label chain, reached from getTabText when no getter in between is overridden.
         */
        default String toLabel(T item) {
            return String.valueOf(item);
        }
    }
}
