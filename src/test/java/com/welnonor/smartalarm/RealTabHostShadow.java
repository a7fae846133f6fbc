package com.welnonor.smartalarm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test environment only: Robolectric's own TabHost shadow keeps the tabs in a list and never adds
 * their indicator views to the TabWidget, so MainActivity's tab badges (getChildTabViewAt) find
 * nothing. These empty shadows, registered in robolectric.properties, take the place of
 * Robolectric's TabHost and TabSpec shadows and let the real classes run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
