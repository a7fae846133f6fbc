/*
 * Binds the five views of the image fragment's layout to its fields by id, and clears them again
 * on unbind. Each lookup throws if the id is missing from source or the view has another type.
 */
package com.welnonor.smartalarm.detector;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.picture.DialogViewPage;

public class DetectorImageFragment_ViewBinding implements Unbinder {
  private DetectorImageFragment target;

  @UiThread
  public DetectorImageFragment_ViewBinding(DetectorImageFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_detector_image, "field 'mToolbar'", BaseToolBar.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_image_title, "field 'mTitleTV'", TextView.class);
    target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_image_tip, "field 'mTipTV'", TextView.class);
    target.mViewPage = Utils.findRequiredViewAsType(source, R.id.pv_detector_image, "field 'mViewPage'", DialogViewPage.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_detector_image_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectorImageFragment target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these view references keeps the fragment from holding on to a destroyed view
    // hierarchy.
    target.mToolbar = null;
    target.mTitleTV = null;
    target.mTipTV = null;
    target.mViewPage = null;
    target.mRecyclerView = null;
  }
}
