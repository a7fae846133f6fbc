/*
 * Connects the record list fragment to its layout. The constructor sets the toolbar and list view
 * fields from the inflated view and fails if either id is missing or of another type; unbind nulls
 * them again.
 */
package com.welnonor.smartalarm.detector;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class DetectorRecordFragment_ViewBinding implements Unbinder {
  private DetectorRecordFragment target;

  @UiThread
  public DetectorRecordFragment_ViewBinding(DetectorRecordFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_detector_record_list, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_detector_record_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectorRecordFragment target = this.target;
    // Unbinding a second time throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
  }
}
