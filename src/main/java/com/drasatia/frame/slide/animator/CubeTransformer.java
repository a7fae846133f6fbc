/*
 * Turns pages like faces of a cube. A page left of centre pivots on its right edge, and one right
 * of centre on its left edge. Rotation is 90 degrees per page of offset, for example -45 at -0.5;
 * pages beyond +1 are left untouched.
 */
package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position <= 0) {
            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(position * 90);
        } else if (position <= 1) {
            view.setPivotX(0);
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(position * 90);
        }
    }

}
