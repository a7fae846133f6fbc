/*
 * Connects DeviceSettingFragment to its inflated layout: each annotated field is found by id and
 * assigned, and listeners that forward to the fragment's onTouch and onClick are attached. The
 * name, id and version views get touch listeners only; restart, clear and confirm get both click
 * and touch listeners. The six views that carry listeners are kept in fields so unbind can detach
 * them. unbind nulls every view field of the fragment and may run only once per binding.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class DeviceSettingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private DeviceSettingFragment target;

  private View viewClear;

  private View viewName;

  private View viewTid;

  private View viewVersion;

  private View viewRestart;

  private View viewConfirm;

  /**
   * Touch listeners are set on views that also handle clicks, hence the accessibility lint
   * suppression.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public DeviceSettingFragment_ViewBinding(final DeviceSettingFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type fails here with an error that names the field in
    // the description string.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_device_setting, "field 'mToolbar'", BaseToolBar.class);
    // The view is found once, cast for the field, and kept in viewName so its listener can be
    // removed on unbind.
    view = Utils.findRequiredView(source, R.id.tv_device_setting_name, "field 'mNameTV' and method 'onTouch'");
    target.mNameTV = Utils.castView(view, R.id.tv_device_setting_name, "field 'mNameTV'", TextView.class);
    viewName = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_device_setting_tid, "field 'mTidTV' and method 'onTouch'");
    target.mTidTV = Utils.castView(view, R.id.tv_device_setting_tid, "field 'mTidTV'", TextView.class);
    viewTid = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_device_setting_version, "field 'mVersionTV' and method 'onTouch'");
    target.mVersionTV = Utils.castView(view, R.id.tv_device_setting_version, "field 'mVersionTV'", TextView.class);
    viewVersion = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // The EditText gets no listener, so no reference to it is kept for unbind.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_device_setting_custom, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_device_setting_restart_tip, "field 'mRestartTV', method 'onClick', and method 'onTouch'");
    target.mRestartTV = Utils.castView(view, R.id.tv_device_setting_restart_tip, "field 'mRestartTV'", TextView.class);
    viewRestart = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before forwarding to the
    // fragment's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The touch listener is added alongside the click listener; because the fragment's onTouch
    // returns false, the click is still delivered.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_device_setting_clear_tip, "field 'mClearTV', method 'onClick', and method 'onTouch'");
    target.mClearTV = Utils.castView(view, R.id.tv_device_setting_clear_tip, "field 'mClearTV'", TextView.class);
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_device_setting_confirm, "field 'mConfirmTV', method 'onClick', and method 'onTouch'");
    target.mConfirmTV = Utils.castView(view, R.id.tv_device_setting_confirm, "field 'mConfirmTV'", TextView.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
  }

  /**
   * Nulls the fragment's view fields so they no longer point at a torn-down layout, then removes
   * each listener so the views stop referring to the fragment through the anonymous classes.
   */
  @Override
  @CallSuper
  public void unbind() {
    DeviceSettingFragment target = this.target;
    // A second call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mNameTV = null;
    target.mTidTV = null;
    target.mVersionTV = null;
    target.mEditText = null;
    target.mRestartTV = null;
    target.mClearTV = null;
    target.mConfirmTV = null;

    // The stored views are used here because the fragment fields were already nulled above.
    viewName.setOnTouchListener(null);
    viewName = null;
    viewTid.setOnTouchListener(null);
    viewTid = null;
    viewVersion.setOnTouchListener(null);
    viewVersion = null;
    viewRestart.setOnClickListener(null);
    viewRestart.setOnTouchListener(null);
    viewRestart = null;
    viewClear.setOnClickListener(null);
    viewClear.setOnTouchListener(null);
    viewClear = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm.setOnTouchListener(null);
    viewConfirm = null;
  }
}
