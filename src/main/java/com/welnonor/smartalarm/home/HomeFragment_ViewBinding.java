/*
 * Binds HomeFragment's search field, search and scan icons, slide view, function grid and hot list
 * from the inflated layout. Each icon gets a click listener, forwarding to searchUserInfo or scan,
 * and a touch listener forwarding to onTouch. searchView and scanView keep those icons so unbind
 * can detach their listeners. unbind throws on a repeat call; otherwise it nulls the fragment's
 * six view fields and removes the listeners.
 */
package com.welnonor.smartalarm.home;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.drasatia.frame.slide.SlideView;
import com.drasatia.frame.widget.scroll.ScrollGridView;
import com.drasatia.frame.widget.scroll.ScrollListView;

@SuppressLint("ClickableViewAccessibility")
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View searchView;

  private View scanView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when its id is missing. A failure partway leaves the fields assigned so
    // far set and the rest unset.
    target.mSearchET = Utils.findRequiredViewAsType(source, R.id.et_home_search, "field 'mSearchET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_home_search, "field 'mSearchIV', method 'searchUserInfo', and method 'onTouch'");
    target.mSearchIV = Utils.castView(view, R.id.iv_home_search, "field 'mSearchIV'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchUserInfo();
      }
    });
    // If target.onTouch returns true for an event, Android skips the icon's own touch handling and
    // the click forwarding to searchUserInfo does not fire.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_home_scan, "field 'mScanIV', method 'scan', and method 'onTouch'");
    target.mScanIV = Utils.castView(view, R.id.iv_home_scan, "field 'mScanIV'", ImageView.class);
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Clicks on the scan icon call scan with no arguments, while touches on it share the same
        // onTouch handler as the search icon.
        target.scan();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // The slide view, grid and list are only located and typed. No listeners or adapters are set
    // on them here.
    target.mSlideView = Utils.findRequiredViewAsType(source, R.id.sv_home, "field 'mSlideView'", SlideView.class);
    target.mFunctionGV = Utils.findRequiredViewAsType(source, R.id.gv_home_function, "field 'mFunctionGV'", ScrollGridView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_home_hot, "field 'mListView'", ScrollListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchET = null;
    target.mSearchIV = null;
    target.mScanIV = null;
    target.mSlideView = null;
    target.mFunctionGV = null;
    target.mListView = null;

    // Both icons had click and touch listeners, so both are cleared. Nulling the fields afterwards
    // drops this binder's last hold on the views.
    searchView.setOnClickListener(null);
    searchView.setOnTouchListener(null);
    searchView = null;
    scanView.setOnClickListener(null);
    scanView.setOnTouchListener(null);
    scanView = null;
  }
}
