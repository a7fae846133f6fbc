package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Pages at or left of centre pass the measured width, and pages to the right pass 0. Pages
        // beyond +1 are left unchanged.
        if (position <= 0) {
            a.j.a.a_2.a(view, view.getMeasuredWidth());
            a.j.a.a_2.b(view, view.getMeasuredHeight() * 0.5f);
            // Example: position -0.5 passes -45.
            a.j.a.a_2.d(view, position * 90);
        } else if (position <= 1) {
            a.j.a.a_2.a(view, 0);
            a.j.a.a_2.b(view, view.getMeasuredHeight() * 0.5f);
            a.j.a.a_2.d(view, position * 90);
        }
    }

}
