/*
 * Connects ConfigDeviceFragment's toolbar, pager and tab indicator fields to views in the inflated
 * layout. unbind sets those fields back to null. A second unbind call throws, because the fragment
 * reference is cleared first.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabIndicatorView;

public class ConfigDeviceFragment_ViewBinding implements Unbinder {
  private ConfigDeviceFragment target;

  @UiThread
  public ConfigDeviceFragment_ViewBinding(ConfigDeviceFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_config_device, "field 'mToolbar'", BaseToolBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_config_device, "field 'mViewPager'", ViewPager2.class);
    // The lookup fails with an error naming the field if the id is missing or the view is not a
    // TabIndicatorView.
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_config_device, "field 'mTabIndicatorView'", TabIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigDeviceFragment target = this.target;
    // Refuses a second unbind, because the fragment reference was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mViewPager = null;
    target.mTabIndicatorView = null;
  }
}
