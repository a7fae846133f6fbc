/*
 * Connects PoliceFragment's three @BindView fields to views in the inflated layout and releases
 * them again. The constructor looks each id up under the source view and casts it, failing when a
 * view is missing or of another type; unbind nulls the fields and the stored target.
 */
package com.welnonor.smartalarm.police;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabIndicatorView;

public class PoliceFragment_ViewBinding implements Unbinder {
  private PoliceFragment target;

  @UiThread
  public PoliceFragment_ViewBinding(PoliceFragment target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_police, "field 'mToolBar'", BaseToolBar.class);
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_police, "field 'mTabIndicatorView'", TabIndicatorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_police, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PoliceFragment target = this.target;
    // The target is nulled below, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mTabIndicatorView = null;
    target.mListView = null;
  }
}
