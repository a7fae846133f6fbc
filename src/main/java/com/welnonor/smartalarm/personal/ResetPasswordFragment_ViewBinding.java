/*
 * Looks up the reset-password toolbar, three password fields and commit button by id and stores
 * them into the fragment's fields; unbind() clears every one of them. Each lookup is required, so
 * a layout that lacks one of these ids, or holds another view type under it, fails at bind time
 * rather than later.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  @UiThread
  public ResetPasswordFragment_ViewBinding(ResetPasswordFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_reset_password, "field 'mToolbar'", BaseToolBar.class);
    target.mOldEd = Utils.findRequiredViewAsType(source, R.id.ed_reset_password_old, "field 'mOldEd'", EditText.class);
    target.mNewEd = Utils.findRequiredViewAsType(source, R.id.ed_reset_password_new, "field 'mNewEd'", EditText.class);
    target.mNewTwoEd = Utils.findRequiredViewAsType(source, R.id.ed_reset_password_new_two, "field 'mNewTwoEd'", EditText.class);
    target.mCommitBtn = Utils.findRequiredViewAsType(source, R.id.btn_reset_password_commit, "field 'mCommitBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // After the first unbind, target is null, so calling unbind again throws rather than returning
    // quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mOldEd = null;
    target.mNewEd = null;
    target.mNewTwoEd = null;
    target.mCommitBtn = null;
  }
}
