/*
 * Binds IoTWebFragment's progress bar and WebView by id from the inflated layout, and clears both
 * on unbind; a second unbind throws.
 */
package com.welnonor.smartalarm.js;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class IoTWebFragment_ViewBinding implements Unbinder {
  private IoTWebFragment target;

  @UiThread
  public IoTWebFragment_ViewBinding(IoTWebFragment target, View source) {
    this.target = target;

    // Each lookup fails immediately if its id is absent from the layout or names a view of another
    // type.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_iot_web, "field 'mProgressBar'", ProgressBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_iot_web, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IoTWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mWebView = null;
  }
}
