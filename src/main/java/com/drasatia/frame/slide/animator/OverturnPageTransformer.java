/*
 * Flips pages in place around their vertical centre line. The translation cancels the pager's
 * sliding, and Y rotation is 180 degrees times the offset. A page shows only while it is within
 * about half a page of centre: at 0.3 it is rotated 54 degrees and visible, and at 0.7 it is
 * rotated 126 degrees and hidden. Pages beyond one page are hidden.
 */
package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class OverturnPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int width = view.getWidth();
        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 1) {
            view.setTranslationX(-position * width);
            // 调整透明度
            if (position < 0) {

                if (position <= -0.5) {
                    view.setAlpha(0);
                } else {
                    view.setAlpha(1);
                }
                float rotation = 180f * position;
                view.setPivotX(width * 0.5f);
                view.setRotationY(rotation);
            } else {
                if (0 <= position && position <= 0.5) {
                    view.setAlpha(1);
                } else {
                    view.setAlpha(0);
                }
                float rotation = 180f * position;
                view.setPivotX(width * 0.5f);
                view.setRotationY(rotation);
            }
        } else {
            view.setAlpha(0);
        }
    }
}
