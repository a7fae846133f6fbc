/*
 * Binds the views of a LAN device info screen to a LANInfoFragment and routes eight button clicks
 * to its handler methods. The constructor looks up each view by id inside the given root view,
 * stores the needed ones on the fragment, and attaches click listeners. It also keeps a reference
 * to each clickable view so that unbind can later detach the listeners and clear every stored
 * reference. Call unbind once, when the fragment's view goes away.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.scroll.ScrollListView;

public class LANInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind, so a null value means the bindings are
   * already cleared.
   */
  private LANInfoFragment target;

  /**
   * The eight click views are kept here only so that unbind can remove their listeners. Several of
   * them have no field on the fragment at all.
   */
  private View viewAdd;

  private View viewRemove;

  private View viewNetworkUpdate;

  private View viewConfig;

  private View viewReboot;

  private View viewReset;

  private View viewVideo;

  private View viewRecord;

  @UiThread
  public LANInfoFragment_ViewBinding(final LANInfoFragment target, View source) {
    this.target = target;

    View view;
    // The description string appears only in the error raised when the id is missing from the
    // source view or the view has the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_lan_info, "field 'mToolbar'", BaseToolBar.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_lan_info_detail, "field 'mLinearLayout'", LinearLayout.class);
    // This view is both a fragment field and a click target, so it is looked up once and then
    // cast. The uncast reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_lan_info_add, "field 'mAddTV' and method 'addDevice'");
    target.mAddTV = Utils.castView(view, R.id.tv_lan_info_add, "field 'mAddTV'", TextView.class);
    viewAdd = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_info_remove, "field 'mRemoveTV' and method 'removeDeviceClick'");
    target.mRemoveTV = Utils.castView(view, R.id.tv_lan_info_remove, "field 'mRemoveTV'", TextView.class);
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeDeviceClick();
      }
    });
    target.mBasicListView = Utils.findRequiredViewAsType(source, R.id.lv_lan_info_basic, "field 'mBasicListView'", ScrollListView.class);
    target.mNetworkListView = Utils.findRequiredViewAsType(source, R.id.lv_lan_info_network, "field 'mNetworkListView'", ScrollListView.class);
    // The update view gets a click handler but no field on the fragment, so viewNetworkUpdate is
    // its only reference.
    view = Utils.findRequiredView(source, R.id.tv_lan_info_network_update, "method 'updateIP'");
    viewNetworkUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateIP();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_info_config, "method 'configWebClick'");
    viewConfig = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.configWebClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_info_reboot, "method 'rebootClick'");
    viewReboot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rebootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_info_reset, "method 'resetClick'");
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_info_video, "method 'onVideoClick'");
    viewVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_info_record, "method 'onRecordClick'");
    viewRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before any other work, so a second
    // call throws instead of clearing twice.
    LANInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mLinearLayout = null;
    target.mAddTV = null;
    target.mRemoveTV = null;
    target.mBasicListView = null;
    target.mNetworkListView = null;

    // Each anonymous listener captures the fragment. Removing the listeners stops the views from
    // keeping the fragment reachable after unbind.
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
    viewNetworkUpdate.setOnClickListener(null);
    viewNetworkUpdate = null;
    viewConfig.setOnClickListener(null);
    viewConfig = null;
    viewReboot.setOnClickListener(null);
    viewReboot = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewRecord.setOnClickListener(null);
    viewRecord = null;
  }
}
