/*
 * Binds AlarmFragment's toolbar, text field and submit button from the inflated layout. It wires
 * the button so clicks call checkInput and touches call onTouch. submitView keeps the button so
 * unbind can remove both listeners. unbind also nulls the three fragment fields and throws if
 * called a second time.
 */
package com.welnonor.smartalarm.home;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

@SuppressLint("ClickableViewAccessibility")
public class AlarmFragment_ViewBinding implements Unbinder {
  private AlarmFragment target;

  private View submitView;

  @UiThread
  public AlarmFragment_ViewBinding(final AlarmFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_alarm, "field 'mToolbar'", BaseToolBar.class);
    target.mContentEt = Utils.findRequiredViewAsType(source, R.id.et_alarm_content, "field 'mContentEt'", EditText.class);
    // Throws if btn_alarm_submit is missing. The toolbar and text field are already assigned by
    // then, so the fragment would be left partly bound.
    view = Utils.findRequiredView(source, R.id.btn_alarm_submit, "field 'mSubmitBtn', method 'checkInput', and method 'onTouch'");
    target.mSubmitBtn = Utils.castView(view, R.id.btn_alarm_submit, "field 'mSubmitBtn'", Button.class);
    submitView = view;
    // The click calls checkInput with no arguments to match its signature, so the clicked view is
    // not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkInput();
      }
    });
    // The touch listener sees events before the click. AlarmFragment.onTouch returns false, so the
    // click still reaches checkInput.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    AlarmFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mContentEt = null;
    target.mSubmitBtn = null;

    // Both listeners captured target, so removing them stops the button from keeping the fragment
    // reachable.
    submitView.setOnClickListener(null);
    submitView.setOnTouchListener(null);
    submitView = null;
  }
}
