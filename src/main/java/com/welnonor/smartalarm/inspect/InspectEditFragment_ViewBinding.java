/*
 * Connects the inspection edit screen's layout to InspectEditFragment. The constructor looks up
 * twenty-one views by ID in source, stores each one in a fragment field, and forwards clicks on
 * five views and touches on four of them to the fragment's onClick and onTouch. It keeps those
 * five views in its own fields so that unbind can detach their listeners. The constructor runs
 * once after the layout exists, and unbind runs once afterwards; a second unbind throws.
 */
package com.welnonor.smartalarm.inspect;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.scroll.ScrollGridView;

public class InspectEditFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled. It is non-null from construction until unbind, and
   * unbind uses its null state to detect a repeated call.
   */
  private InspectEditFragment target;

  /**
   * These five View fields each hold a view that was given listeners, so that unbind can remove
   * them.
   */
  private View endTimeView;

  private View scanView;

  private View searchView;

  private View previewView;

  private View startTimeView;

  /**
   * The lint suppression covers setting touch listeners that never call performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public InspectEditFragment_ViewBinding(final InspectEditFragment target, View source) {
    this.target = target;

    // Reused holder for each view that needs listeners. The view is looked up as a plain View and
    // then cast for the fragment field, so the same object can receive listeners.
    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_inspect_edit, "field 'mToolbar'", BaseToolBar.class);
    target.mUserIdTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_edit_user_id, "field 'mUserIdTV'", TextView.class);
    target.mUserIdET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_user_id, "field 'mUserIdET'", EditText.class);
    // ButterKnife puts this description in the exception it throws when the ID is absent from
    // source. A layout edit that drops this ID therefore fails here, at binding time.
    view = Utils.findRequiredView(source, R.id.iv_inspect_edit_scan, "field 'mScanIV', method 'onClick', and method 'onTouch'");
    target.mScanIV = Utils.castView(view, R.id.iv_inspect_edit_scan, "field 'mScanIV'", ImageView.class);
    scanView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double tap
    // on the scan icon reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's return value decides whether the touch is consumed. If onTouch returns
        // true for the press, the view's own handling is skipped and the click listener above does
        // not fire.
        return target.onTouch(v, event);
      }
    });
    // Search is bound the same way as scan. All forwarded views share the fragment's single
    // onClick and onTouch, which must tell them apart by the View argument.
    view = Utils.findRequiredView(source, R.id.tv_inspect_edit_search, "field 'mSearchTV', method 'onClick', and method 'onTouch'");
    target.mSearchTV = Utils.castView(view, R.id.tv_inspect_edit_search, "field 'mSearchTV'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // Plain lookups with no listeners follow. Each still throws if its ID is missing or the view
    // is not of the stated class.
    target.mNameET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_name, "field 'mNameET'", EditText.class);
    target.mAddressET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_address, "field 'mAddressET'", EditText.class);
    target.mDutyET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_duty, "field 'mDutyET'", EditText.class);
    target.mDutyTelET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_duty_tel, "field 'mDutyTelET'", EditText.class);
    target.mTroubleTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_edit_trouble, "field 'mTroubleTV'", TextView.class);
    target.mTroubleET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_trouble, "field 'mTroubleET'", EditText.class);
    target.mTroubleTelTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_edit_trouble_tel, "field 'mTroubleTelTV'", TextView.class);
    target.mTroubleTelET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_trouble_tel, "field 'mTroubleTelET'", EditText.class);
    target.mStartTimeTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_edit_start_time_title, "field 'mStartTimeTitleTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_inspect_edit_start_time, "field 'mStartTimeTV', method 'onClick', and method 'onTouch'");
    target.mStartTimeTV = Utils.castView(view, R.id.tv_inspect_edit_start_time, "field 'mStartTimeTV'", TextView.class);
    startTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    target.mEndTimeTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_edit_end_time_title, "field 'mEndTimeTitleTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_inspect_edit_end_time, "field 'mEndTimeTV', method 'onClick', and method 'onTouch'");
    target.mEndTimeTV = Utils.castView(view, R.id.tv_inspect_edit_end_time, "field 'mEndTimeTV'", TextView.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    target.mCompressSC = Utils.findRequiredViewAsType(source, R.id.sc_inspect_edit_compress, "field 'mCompressSC'", SwitchCompat.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_inspect_edit_image, "field 'mGridView'", ScrollGridView.class);
    target.mContentET = Utils.findRequiredViewAsType(source, R.id.et_inspect_edit_content, "field 'mContentET'", EditText.class);
    // The preview view gets only a click listener, so unbind clears only its click listener.
    view = Utils.findRequiredView(source, R.id.iv_inspect_edit_preview, "field 'mPreviewIV' and method 'onClick'");
    target.mPreviewIV = Utils.castView(view, R.id.iv_inspect_edit_preview, "field 'mPreviewIV'", ImageView.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * After this call the fragment's bound fields are null and no listener here refers to the
   * fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    InspectEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call hit the guard above.
    this.target = null;

    // Nulling these fields drops the fragment's references to views. Fragment code that runs after
    // unbind must not use them.
    target.mToolbar = null;
    target.mUserIdTV = null;
    target.mUserIdET = null;
    target.mScanIV = null;
    target.mSearchTV = null;
    target.mNameET = null;
    target.mAddressET = null;
    target.mDutyET = null;
    target.mDutyTelET = null;
    target.mTroubleTV = null;
    target.mTroubleET = null;
    target.mTroubleTelTV = null;
    target.mTroubleTelET = null;
    target.mStartTimeTitleTV = null;
    target.mStartTimeTV = null;
    target.mEndTimeTitleTV = null;
    target.mEndTimeTV = null;
    target.mCompressSC = null;
    target.mGridView = null;
    target.mContentET = null;
    target.mPreviewIV = null;

    // The anonymous listeners capture the fragment, so detaching them from the kept views releases
    // those references. Nulling the fields afterwards leaves this object holding no views.
    scanView.setOnClickListener(null);
    scanView.setOnTouchListener(null);
    scanView = null;
    searchView.setOnClickListener(null);
    searchView.setOnTouchListener(null);
    searchView = null;
    startTimeView.setOnClickListener(null);
    startTimeView.setOnTouchListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView.setOnTouchListener(null);
    endTimeView = null;
    previewView.setOnClickListener(null);
    previewView = null;
  }
}
