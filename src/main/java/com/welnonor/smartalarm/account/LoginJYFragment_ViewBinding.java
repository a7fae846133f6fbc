/*
 * ButterKnife binding for LoginJYFragment: the constructor finds each required view in the
 * inflated layout, writes it into the fragment's fields, and routes clicks and touches on the two
 * buttons to the fragment's handlers. unbind reverses this and may be called only once.
 */
package com.welnonor.smartalarm.account;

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

public class LoginJYFragment_ViewBinding implements Unbinder {
  private LoginJYFragment target;

  /**
   * The two button views are kept here so unbind can detach their listeners after the fragment's
   * fields are nulled; the login button has no field in the fragment.
   */
  private View viewGetCode;

  private View viewLogin;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public LoginJYFragment_ViewBinding(final LoginJYFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout, with the quoted text naming the
    // field in the message.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_register, "field 'mToolBar'", BaseToolBar.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.et_register_phone, "field 'mPhoneEt'", EditText.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.et_register_name, "field 'mNameEt'", EditText.class);
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.et_register_code, "field 'mCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register_get_code, "field 'mGetCodeTV', method 'getVerifyCode', and method 'onTouch'");
    target.mGetCodeTV = Utils.castView(view, R.id.tv_register_get_code, "field 'mGetCodeTV'", TextView.class);
    viewGetCode = view;
    // DebouncingOnClickListener drops clicks arriving in quick succession, so a fast double tap
    // calls getVerifyCode once; the isRequesting flag covers later taps while the request runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getVerifyCode();
      }
    });
    // The fragment's onTouch returns false, so touches are not consumed and the click listener
    // above still fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_login, "method 'login' and method 'onTouch'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginJYFragment target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mPhoneEt = null;
    target.mNameEt = null;
    target.mCodeEt = null;
    target.mGetCodeTV = null;

    viewGetCode.setOnClickListener(null);
    viewGetCode.setOnTouchListener(null);
    viewGetCode = null;
    viewLogin.setOnClickListener(null);
    viewLogin.setOnTouchListener(null);
    viewLogin = null;
  }
}
