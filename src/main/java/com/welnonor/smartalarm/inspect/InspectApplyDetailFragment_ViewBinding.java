/*
 * Connects InspectApplyDetailFragment's view fields to views in its layout and later releases
 * them. The constructor looks up each view by id in source and assigns it to the matching field.
 * unbind nulls those fields and forgets the target, and it may be called only once.
 */
package com.welnonor.smartalarm.inspect;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.scroll.ScrollListView;

public class InspectApplyDetailFragment_ViewBinding implements Unbinder {
  private InspectApplyDetailFragment target;

  @UiThread
  public InspectApplyDetailFragment_ViewBinding(InspectApplyDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type; the
    // quoted field description names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_inspect_apply_detail, "field 'mToolbar'", BaseToolBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_inspect_apply_detail, "field 'mScrollView'", ScrollView.class);
    target.mTaskIdTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_apply_detail_id, "field 'mTaskIdTV'", TextView.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_apply_detail_status, "field 'mStatusTV'", TextView.class);
    target.mContentTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_apply_detail_content, "field 'mContentTV'", TextView.class);
    target.mRequestTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_apply_detail_request_title, "field 'mRequestTitleTV'", TextView.class);
    target.mRequestContentTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_apply_detail_request_content, "field 'mRequestContentTV'", TextView.class);
    target.mPictureRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_inspect_apply_detail_picture, "field 'mPictureRecyclerView'", RecyclerView.class);
    target.mProcessListView = Utils.findRequiredViewAsType(source, R.id.lv_inspect_apply_detail_process, "field 'mProcessListView'", ScrollListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InspectApplyDetailFragment target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding on to views after its layout is gone.
    target.mToolbar = null;
    target.mScrollView = null;
    target.mTaskIdTV = null;
    target.mStatusTV = null;
    target.mContentTV = null;
    target.mRequestTitleTV = null;
    target.mRequestContentTV = null;
    target.mPictureRecyclerView = null;
    target.mProcessListView = null;
  }
}
