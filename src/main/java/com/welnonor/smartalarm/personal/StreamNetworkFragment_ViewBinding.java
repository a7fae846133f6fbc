/*
 * Connects the stream-network fragment to its layout. The toolbar and six image views are looked
 * up as required fields, and the six text rows are stored into fields and given click listeners
 * that forward to the fragment's onClick. Each clickable view is also kept in a field of this
 * class so unbind() can remove its listener after nulling the fragment's fields. The constructor
 * has to run before the fragment touches any of these fields, and unbind() succeeds only once.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class StreamNetworkFragment_ViewBinding implements Unbinder {
  private StreamNetworkFragment target;

  /**
   * These views are held only so unbind can detach their listeners. The fragment's own TextView
   * fields are nulled first and cannot be used for that.
   */
  private View cwTransferView;
  private View cwP2pView;
  private View dhDirectView;
  private View dhP2pView;
  private View intranetView;
  private View outNetView;

  @UiThread
  public StreamNetworkFragment_ViewBinding(StreamNetworkFragment target, View source) {
    this.target = target;

    // The toolbar has no click binding, so it is looked up and cast in one step.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_stream_network, "field 'mToolbar'", BaseToolBar.class);
    // One local is reused for each clickable row. findRequiredView fetches the view untyped so the
    // error message can name both the field and onClick, and castView then checks that it is a
    // TextView.
    View view;
    view  = Utils.findRequiredView(source, R.id.tv_stream_network_transfer_cw, "field 'mCWTransferTV' and method 'onClick'");
    target.mCWTransferTV = Utils.castView(view, R.id.tv_stream_network_transfer_cw, "field 'mCWTransferTV'", TextView.class);
    cwTransferView = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable, posted to the main
    // thread, has run, so a quick double tap reaches onClick once. Every row calls the same
    // method, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mCWTransferIV = Utils.findRequiredViewAsType(source, R.id.iv_stream_network_transfer_cw, "field 'mCWTransferIV'", ImageView.class);
    view  = Utils.findRequiredView(source, R.id.tv_stream_network_p2p_cw, "field 'mCWP2pTV' and method 'onClick'");
    target.mCWP2pTV = Utils.castView(view, R.id.tv_stream_network_p2p_cw, "field 'mCWP2pTV'", TextView.class);
    cwP2pView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mCWP2pIV = Utils.findRequiredViewAsType(source, R.id.iv_stream_network_p2p_cw, "field 'mCWP2pIV'", ImageView.class);
    view  = Utils.findRequiredView(source, R.id.tv_stream_network_direct_dh, "field 'mDHDirectTV' and method 'onClick'");
    target.mDHDirectTV = Utils.castView(view, R.id.tv_stream_network_direct_dh, "field 'mDHDirectTV'", TextView.class);
    dhDirectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mDHDirectIV = Utils.findRequiredViewAsType(source, R.id.iv_stream_network_direct_dh, "field 'mDHDirectIV'", ImageView.class);
    view  = Utils.findRequiredView(source, R.id.tv_stream_network_p2p_dh, "field 'mDHP2pTV' and method 'onClick'");
    target.mDHP2pTV = Utils.castView(view, R.id.tv_stream_network_p2p_dh, "field 'mDHP2pTV'", TextView.class);
    dhP2pView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mDHP2pIV = Utils.findRequiredViewAsType(source, R.id.iv_stream_network_p2p_dh, "field 'mDHP2pIV'", ImageView.class);
    view  = Utils.findRequiredView(source, R.id.tv_stream_network_intranet, "field 'mIntranetTV' and method 'onClick'");
    target.mIntranetTV = Utils.castView(view, R.id.tv_stream_network_intranet, "field 'mIntranetTV'", TextView.class);
    intranetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIntranetIV = Utils.findRequiredViewAsType(source, R.id.iv_stream_network_intranet, "field 'mIntranetIV'", ImageView.class);
    view  = Utils.findRequiredView(source, R.id.tv_stream_network_out_net, "field 'mOutNetTV' and method 'onClick'");
    target.mOutNetTV = Utils.castView(view, R.id.tv_stream_network_out_net, "field 'mOutNetTV'", TextView.class);
    outNetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mOutNetIV = Utils.findRequiredViewAsType(source, R.id.iv_stream_network_out_net, "field 'mOutNetIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamNetworkFragment target = this.target;
    // The null check makes a second unbind throw before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCWTransferTV = null;
    target.mCWTransferIV = null;
    target.mCWP2pTV = null;
    target.mCWP2pIV = null;
    target.mDHDirectTV = null;
    target.mDHDirectIV = null;
    target.mDHP2pTV = null;
    target.mDHP2pIV = null;
    target.mIntranetTV = null;
    target.mIntranetIV = null;
    target.mOutNetTV = null;
    target.mOutNetIV = null;

    // Removing the listeners stops a later tap on a view that is still alive from calling onClick
    // on a fragment whose fields are now null.
    cwTransferView.setOnClickListener(null);
    cwTransferView = null;
    cwP2pView.setOnClickListener(null);
    cwP2pView = null;
    dhDirectView.setOnClickListener(null);
    dhDirectView = null;
    dhP2pView.setOnClickListener(null);
    dhP2pView = null;
    intranetView.setOnClickListener(null);
    intranetView = null;
    outNetView.setOnClickListener(null);
    outNetView = null;
  }
}
