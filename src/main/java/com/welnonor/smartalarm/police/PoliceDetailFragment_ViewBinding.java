/*
 * Looks up the views that the police detail fragment uses from its inflated layout and stores each
 * one in the matching fragment field. It also routes clicks and touches on seven action views back
 * to the fragment's onClick and onTouch. The constructor must run on the UI thread after the
 * layout exists, and a missing id or a wrong view type stops it with an exception. unbind undoes
 * this work once: it nulls the fragment fields and detaches every listener, and the fragment
 * reference kept here is what lets a second call be detected.
 */
package com.welnonor.smartalarm.police;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.MapConstraintLayout;
import com.drasatia.frame.widget.TabIndicatorView;
import com.drasatia.frame.widget.scroll.ScrollGridView;
import com.drasatia.frame.widget.scroll.ScrollListView;

public class PoliceDetailFragment_ViewBinding implements Unbinder {

	/**
	 * Held only so unbind can find the fragment to clear; it becomes null in unbind, which is how
	 * a repeated unbind is detected.
	 */
	private PoliceDetailFragment fragment;
	/**
	 * Views that receive listeners are kept here apart from the fragment fields, because unbind
	 * must still detach their listeners after those fields are nulled, and the navigate icon has
	 * no fragment field at all.
	 */
	private View evaluateView;
	private View acceptView;
	private View arriveView;
	private View transferView;
	private View finishView;
	private View previewView;
	private View navigateView;

	/**
	 * Each lookup throws IllegalStateException quoting the field or method text if the id is
	 * absent from the layout, so a layout change that drops one of these ids fails here rather
	 * than later as a null field. The lint suppression covers the touch listeners, which pass
	 * events on without calling performClick.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@UiThread
	public PoliceDetailFragment_ViewBinding(PoliceDetailFragment fragment, View view) {
		this.fragment = fragment;
		// findRequiredViewAsType also casts the view to the given class and throws if the layout
		// holds a view of another type under that id, for example one that is not a BaseToolBar.
		fragment.mToolBar = Utils.findRequiredViewAsType(view, R.id.tb_police_detail, "field 'mToolBar'", BaseToolBar.class);
		fragment.mScrollView = Utils.findRequiredViewAsType(view, R.id.sl_police_detail, "field 'mScrollView'", ScrollView.class);
		fragment.mCaseIdTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_id, "field 'mCaseIdTV'", TextView.class);
		fragment.mStatusTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_status, "field 'mStatusTV'", TextView.class);
		fragment.mTitleTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_title, "field 'mTitleTV'", TextView.class);
		fragment.mTimeTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_time, "field 'mTimeTV'", TextView.class);
		fragment.mChargeNameTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_charge_name, "field 'mChargeNameTV'", TextView.class);
		fragment.mAssignTimeTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_assign_time, "field 'mAssignTimeTV'", TextView.class);
		fragment.mAcceptTimeTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_accept_time, "field 'mAcceptTimeTV'", TextView.class);
		fragment.mArriveTimeTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_arrive_time, "field 'mArriveTimeTV'", TextView.class);
		fragment.mCloseTimeTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_close_time, "field 'mCloseTimeTV'", TextView.class);
		fragment.mContentTV = Utils.findRequiredViewAsType(view, R.id.tv_police_detail_content, "field 'mContentTV'", TextView.class);
		fragment.mCheckLayout = Utils.findRequiredViewAsType(view, R.id.cl_police_detail_check, "field 'mCheckLayout'", ConstraintLayout.class);
		fragment.mTabIndicatorView = Utils.findRequiredViewAsType(view, R.id.tbv_police_detail_check, "field 'mTabIndicatorView'", TabIndicatorView.class);
		fragment.mCheckListView = Utils.findRequiredViewAsType(view, R.id.lv_police_detail_check, "field 'mCheckListView'", ScrollListView.class);
		fragment.mResultLayout = Utils.findRequiredViewAsType(view, R.id.cl_police_detail_result, "field 'mResultLayout'", ConstraintLayout.class);
		fragment.mImageLayout = Utils.findRequiredViewAsType(view, R.id.cl_police_detail_image, "field 'mImageLayout'", ConstraintLayout.class);
		fragment.mGridView = Utils.findRequiredViewAsType(view, R.id.gv_police_detail_image, "field 'mGridView'", ScrollGridView.class);
		fragment.mSwitchCompat = Utils.findRequiredViewAsType(view, R.id.sc_police_detail_compress, "field 'mSwitchCompat'", SwitchCompat.class);
		fragment.mResultET = Utils.findRequiredViewAsType(view, R.id.et_police_detail_result, "field 'mResultET'", EditText.class);
		fragment.mListView = Utils.findRequiredViewAsType(view, R.id.lv_police_detail_video, "field 'mListView'", ScrollListView.class);
		fragment.mMapLayout = Utils.findRequiredViewAsType(view, R.id.cl_police_detail_map, "field 'mMapLayout'", MapConstraintLayout.class);
		fragment.mMapView = Utils.findRequiredViewAsType(view, R.id.mv_police_detail_map, "field 'mMapView'", MapView.class);
		// Views that carry listeners are looked up once without a type, then cast for the fragment
		// field, so the same lookup serves both the field and the listener registration.
		View evaluateTarget = Utils.findRequiredView(view, R.id.tv_police_detail_evaluate, "field 'mEvaluateTV' and method 'onClick'");
		fragment.mEvaluateTV = Utils.castView(evaluateTarget, R.id.tv_police_detail_evaluate, "field 'mEvaluateTV'", TextView.class);
		evaluateView = evaluateTarget;
		// The debouncing listener drops a click that follows another click before the main thread
		// gets back to its queue, so a double tap cannot run onClick twice; the guard is shared
		// across these listeners, so a tap on one view also briefly blocks the others.
		evaluateTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				// Inside the constructor, fragment is the parameter and not the field, so each
				// listener keeps its own hold on the fragment until unbind detaches it.
				fragment.onClick(v);
			}
		});
		// The evaluation views are bound as plain fields with no listeners attached here.
		fragment.mEvaluateLayout = Utils.findRequiredViewAsType(view, R.id.cl_evaluate, "field 'mEvaluateLayout'", ConstraintLayout.class);
		fragment.mQualityRbr = Utils.findRequiredViewAsType(view, R.id.rb_evaluate_quality, "field 'mQualityRbr'", RatingBar.class);
		fragment.mAttitudeRbr = Utils.findRequiredViewAsType(view, R.id.rb_evaluate_attitude, "field 'mAttitudeRbr'", RatingBar.class);
		fragment.mSpeedRbr = Utils.findRequiredViewAsType(view, R.id.rb_evaluate_speed, "field 'mSpeedRbr'", RatingBar.class);
		fragment.mEvaluateEt = Utils.findRequiredViewAsType(view, R.id.et_evaluate_content, "field 'mEvaluateEt'", EditText.class);
		fragment.mEvaluateIV = Utils.findRequiredViewAsType(view, R.id.iv_evaluate_signature, "field 'mEvaluateIV'", ImageView.class);
		View acceptTarget = Utils.findRequiredView(view, R.id.tv_police_detail_accept, "field 'mAcceptTV', method 'onClick', and method 'onTouch'");
		fragment.mAcceptTV = Utils.castView(acceptTarget, R.id.tv_police_detail_accept, "field 'mAcceptTV'", TextView.class);
		acceptView = acceptTarget;
		acceptTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.onClick(v);
			}
		});
		// The fragment's onTouch result goes straight back to the view. A true return consumes the
		// event, the view then skips its own click handling, and onClick does not fire for that
		// gesture.
		acceptTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return fragment.onTouch(v, event);
			}
		});
		View arriveTarget = Utils.findRequiredView(view, R.id.tv_police_detail_arrive, "field 'mArriveTV', method 'onClick', and method 'onTouch'");
		fragment.mArriveTV = Utils.castView(arriveTarget, R.id.tv_police_detail_arrive, "field 'mArriveTV'", TextView.class);
		arriveView = arriveTarget;
		arriveTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.onClick(v);
			}
		});
		arriveTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return fragment.onTouch(v, event);
			}
		});
		View transferTarget = Utils.findRequiredView(view, R.id.tv_police_detail_transfer, "field 'mTransferTV', method 'onClick', and method 'onTouch'");
		fragment.mTransferTV = Utils.castView(transferTarget, R.id.tv_police_detail_transfer, "field 'mTransferTV'", TextView.class);
		transferView = transferTarget;
		transferTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.onClick(v);
			}
		});
		transferTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return fragment.onTouch(v, event);
			}
		});
		View finishTarget = Utils.findRequiredView(view, R.id.tv_police_detail_finish, "field 'mFinishTV', method 'onClick', and method 'onTouch'");
		fragment.mFinishTV = Utils.castView(finishTarget, R.id.tv_police_detail_finish, "field 'mFinishTV'", TextView.class);
		finishView = finishTarget;
		finishTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.onClick(v);
			}
		});
		finishTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return fragment.onTouch(v, event);
			}
		});
		// The preview image gets a click listener only, with no touch listener, unlike the four
		// action buttons above.
		View previewTarget = Utils.findRequiredView(view, R.id.iv_police_detail_preview, "field 'mPreviewIV' and method 'onClick'");
		fragment.mPreviewIV = Utils.castView(previewTarget, R.id.iv_police_detail_preview, "field 'mPreviewIV'", ImageView.class);
		previewView = previewTarget;
		previewTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.onClick(v);
			}
		});
		// The navigate icon is bound for its listeners only and gets no fragment field, so the
		// fragment reaches it only through the view passed to onClick and onTouch.
		View navigateTarget = Utils.findRequiredView(view, R.id.iv_police_detail_navigate, "method 'onClick' and method 'onTouch'");
		navigateView = navigateTarget;
		navigateTarget.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				fragment.onClick(v);
			}
		});
		navigateTarget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return fragment.onTouch(v, event);
			}
		});
	}

	/**
	 * Subclasses that override unbind must call this version. Each binding can be unbound once:
	 * the fragment is read and cleared before anything else, so a second call finds it null and
	 * throws IllegalStateException without changing anything.
	 */
	@CallSuper
	@Override
	public void unbind() {
		PoliceDetailFragment target = fragment;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		fragment = null;

		// Nulling the fields keeps the fragment from holding its views after they are torn down;
		// fragment code that reads these fields after unbind will see null.
		target.mToolBar = null;
		target.mScrollView = null;
		target.mCaseIdTV = null;
		target.mStatusTV = null;
		target.mTitleTV = null;
		target.mTimeTV = null;
		target.mChargeNameTV = null;
		target.mAssignTimeTV = null;
		target.mAcceptTimeTV = null;
		target.mArriveTimeTV = null;
		target.mCloseTimeTV = null;
		target.mContentTV = null;
		target.mCheckLayout = null;
		target.mTabIndicatorView = null;
		target.mCheckListView = null;
		target.mResultLayout = null;
		target.mImageLayout = null;
		target.mGridView = null;
		target.mSwitchCompat = null;
		target.mResultET = null;
		target.mListView = null;
		target.mMapLayout = null;
		target.mMapView = null;
		target.mEvaluateTV = null;
		target.mEvaluateLayout = null;
		target.mQualityRbr = null;
		target.mAttitudeRbr = null;
		target.mSpeedRbr = null;
		target.mEvaluateEt = null;
		target.mEvaluateIV = null;
		target.mAcceptTV = null;
		target.mArriveTV = null;
		target.mTransferTV = null;
		target.mFinishTV = null;
		target.mPreviewIV = null;

		// Listeners are cleared through the kept view references, because the fragment fields are
		// already null at this point. Removing the listeners also drops their hold on the
		// fragment, and views that had both kinds of listener need both cleared.
		evaluateView.setOnClickListener(null);
		evaluateView = null;
		acceptView.setOnClickListener(null);
		acceptView.setOnTouchListener(null);
		acceptView = null;
		arriveView.setOnClickListener(null);
		arriveView.setOnTouchListener(null);
		arriveView = null;
		transferView.setOnClickListener(null);
		transferView.setOnTouchListener(null);
		transferView = null;
		finishView.setOnClickListener(null);
		finishView.setOnTouchListener(null);
		finishView = null;
		previewView.setOnClickListener(null);
		previewView = null;
		// navigateView has no fragment field, so this is the only place where its click and touch
		// listeners are removed.
		navigateView.setOnClickListener(null);
		navigateView.setOnTouchListener(null);
		navigateView = null;
	}
}
