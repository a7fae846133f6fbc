/*
 * Connects AboutFragment's annotated fields and handlers to views found in the inflated layout,
 * and undoes that wiring on unbind. The constructor looks up each required view and assigns it to
 * the fragment's field. It also installs click and touch listeners that forward to the fragment's
 * methods. It keeps its own references to the listened views, so unbind can remove the listeners
 * after the fragment's fields are cleared.
 */
package com.welnonor.smartalarm.personal;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View aboutIconView;

  private View updateView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, if the id is absent or the view has
    // another type, so a layout mismatch shows up at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_about_version, "field 'mToolbar'", BaseToolBar.class);
    target.mVersionTV = Utils.findRequiredViewAsType(source, R.id.tv_about_version, "field 'mVersionTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_about_update, "field 'mUpdateTV', method 'checkAppUpdate', and method 'onTouch'");
    target.mUpdateTV = Utils.castView(view, R.id.tv_about_update, "field 'mUpdateTV'", TextView.class);
    updateView = view;
    // The debouncing listener ignores clicks that follow too closely on the previous one, so a
    // fast double tap does not start two update checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkAppUpdate();
      }
    });
    // Returns whatever target.onTouch returns; since that is false, the click listener above still
    // fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_about, "method 'clickCount'");
    aboutIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCount();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // Calling unbind a second time throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mVersionTV = null;
    target.mUpdateTV = null;

    updateView.setOnClickListener(null);
    updateView.setOnTouchListener(null);
    updateView = null;
    aboutIconView.setOnClickListener(null);
    aboutIconView = null;
  }
}
