/*
 * Tilts pages about their vertical centre axis by up to 30 degrees. A page left of centre turns by
 * +30 times its offset and one right of centre by -30 times, for example 15 at -0.5 and -15 at
 * 0.5. The pivot uses integer halves of the measured size, and pages beyond one page get alpha 1.
 */
package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TabletPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        if (position < -1) {
            view.setAlpha(1);
        } else if (position <= 1) {
            if (position < 0) {
                float rotation = 30 * Math.abs(position);
                view.setPivotX(width / 2);
                view.setPivotY(height / 2);
                view.setRotationY(rotation);
            } else {
                float rotation = -30 * Math.abs(position);
                view.setPivotX(width / 2);
                view.setPivotY(height / 2);
                view.setRotationY(rotation);
            }
        } else {
            view.setAlpha(1);
        }
    }
}
