/*
 * Binds the QR code fragment's toolbar and drawee image view from its inflated layout into the
 * fragment's fields, and unbind() nulls them again so the fragment keeps no views after teardown.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class QRCodeFragment_ViewBinding implements Unbinder {
  private QRCodeFragment target;

  @UiThread
  public QRCodeFragment_ViewBinding(QRCodeFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_qr_code, "field 'mToolbar'", BaseToolBar.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.sv_qr_code, "field 'mImageView'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeFragment target = this.target;
    // Once cleared, target stays null, so a second unbind throws instead of clearing twice without
    // notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mImageView = null;
  }
}
