/*
 * Binds ConfigWifiFragment's list view and empty view and sends clicks on the custom entry to
 * custom(); unbind clears them again.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class ConfigWifiFragment_ViewBinding implements Unbinder {
  private ConfigWifiFragment target;

  private View customView;

  @UiThread
  public ConfigWifiFragment_ViewBinding(final ConfigWifiFragment target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_config_wifi, "field 'mListView'", ListView.class);
    // The empty view is found without a type check because the field is a plain View, but a
    // missing id still throws.
    target.mEmptyView = Utils.findRequiredView(source, R.id.view_config_wifi_empty, "field 'mEmptyView'");
    view = Utils.findRequiredView(source, R.id.tv_config_wifi_custom, "method 'custom'");
    customView = view;
    // Rapid repeat clicks are dropped, so a double tap opens one custom dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.custom();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigWifiFragment target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEmptyView = null;

    customView.setOnClickListener(null);
    customView = null;
  }
}
