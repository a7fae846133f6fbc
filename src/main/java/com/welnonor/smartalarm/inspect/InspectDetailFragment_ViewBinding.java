/*
 * Binds the view fields of InspectDetailFragment from its layout and routes clicks on nine of
 * those views, and touches on six of them, to the fragment's onClick and onTouch. The constructor
 * looks up each view by id and fails if one is missing or has the wrong type. It also keeps each
 * view that gets a listener in its own private field. unbind sets all of the fragment's view
 * fields to null, then removes the listeners through those stored views. unbind must follow the
 * constructor and may run only once.
 */
package com.welnonor.smartalarm.inspect;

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
import androidx.recyclerview.widget.RecyclerView;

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

public class InspectDetailFragment_ViewBinding implements Unbinder {

    /**
     * Held only until unbind, where null marks the bindings as cleared.
     */
    private InspectDetailFragment fragment;

    /**
     * Lint's ClickableViewAccessibility check warns when a touch listener is attached; the
     * annotation suppresses that warning for this constructor.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public InspectDetailFragment_ViewBinding(InspectDetailFragment fragment, View source) {
        this.fragment = fragment;
        // Reused for each view that gets listeners: it is looked up untyped, cast for the fragment
        // field, then stored as a plain View for unbind.
        View view;
        fragment.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_inspect_detail, "field 'mToolbar'", BaseToolBar.class);
        fragment.mScrollView = Utils.findRequiredViewAsType(source, R.id.sl_inspect_detail, "field 'mScrollView'", ScrollView.class);
        fragment.mTaskIdTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_id, "field 'mTaskIdTV'", TextView.class);
        fragment.mStatusTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_status, "field 'mStatusTV'", TextView.class);
        fragment.mProgressTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_progress, "field 'mProgressTV'", TextView.class);
        fragment.mContentTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_content, "field 'mContentTV'", TextView.class);
        fragment.mProcessCL = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_process, "field 'mProcessCL'", ConstraintLayout.class);
        // The cast requires the layout to use these scroll widget classes or their subclasses; a
        // plain ListView or GridView here would fail the binding.
        fragment.mProcessListView = Utils.findRequiredViewAsType(source, R.id.lv_inspect_detail_process, "field 'mProcessListView'", ScrollListView.class);
        fragment.mPictureRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_inspect_detail_picture, "field 'mPictureRecyclerView'", RecyclerView.class);
        fragment.mRequestCL = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_request, "field 'mRequestCL'", ConstraintLayout.class);
        fragment.mRequestTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_request_title, "field 'mRequestTitleTV'", TextView.class);
        // The description names the field and both methods, so the error for a missing view says
        // what depended on it.
        view = Utils.findRequiredView(source, R.id.tv_inspect_detail_request_user_info, "field 'mRequestUserInfoTV', method 'onClick', and method 'onTouch'");
        fragment.mRequestUserInfoTV = Utils.castView(view, R.id.tv_inspect_detail_request_user_info, "field 'mRequestUserInfoTV'", TextView.class);
        requestUserInfoView = view;
        // DebouncingOnClickListener ignores a click that arrives before the reset from the
        // previous click has run, so a fast double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener captures the constructor's fragment parameter, not the field.
                // Setting the field to null in unbind does not detach it, so unbind has to remove
                // the listener itself.
                fragment.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If fragment.onTouch returns true, the event is consumed and the view's own touch
                // handling does not run for it. The click listener above then does not fire for
                // that gesture.
                return fragment.onTouch(v, event);
            }
        });
        fragment.mRequestContentTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_request_content, "field 'mRequestContentTV'", TextView.class);
        fragment.mCheckLayout = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_check, "field 'mCheckLayout'", ConstraintLayout.class);
        fragment.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tbv_inspect_detail_check, "field 'mTabIndicatorView'", TabIndicatorView.class);
        fragment.mCheckListView = Utils.findRequiredViewAsType(source, R.id.lv_inspect_detail_check, "field 'mCheckListView'", ScrollListView.class);
        fragment.mImageLayout = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_image, "field 'mImageLayout'", ConstraintLayout.class);
        fragment.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_inspect_detail_image, "field 'mGridView'", ScrollGridView.class);
        fragment.mSwitchCompat = Utils.findRequiredViewAsType(source, R.id.sc_inspect_detail_compress, "field 'mSwitchCompat'", SwitchCompat.class);
        fragment.mSignatureCL = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_signature, "field 'mSignatureCL'", ConstraintLayout.class);
        // This view gets only a click listener, so unbind clears no touch listener for it.
        view = Utils.findRequiredView(source, R.id.iv_inspect_detail_signature, "field 'mSignatureIV' and method 'onClick'");
        fragment.mSignatureIV = Utils.castView(view, R.id.iv_inspect_detail_signature, "field 'mSignatureIV'", ImageView.class);
        signatureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        fragment.mResultCL = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_result, "field 'mResultCL'", ConstraintLayout.class);
        fragment.mPassResultTV = Utils.findRequiredViewAsType(source, R.id.tv_inspect_detail_result_survey, "field 'mPassResultTV'", TextView.class);
        fragment.mPassSC = Utils.findRequiredViewAsType(source, R.id.sc_inspect_detail_result_survey, "field 'mPassSC'", SwitchCompat.class);
        fragment.mResultET = Utils.findRequiredViewAsType(source, R.id.et_inspect_detail_result, "field 'mResultET'", EditText.class);
        fragment.mListView = Utils.findRequiredViewAsType(source, R.id.lv_inspect_detail_video, "field 'mListView'", ScrollListView.class);
        fragment.mMapLayout = Utils.findRequiredViewAsType(source, R.id.cl_inspect_detail_map, "field 'mMapLayout'", MapConstraintLayout.class);
        // The map view and its container are bound without listeners; any interaction with them is
        // set up outside this class.
        fragment.mMapView = Utils.findRequiredViewAsType(source, R.id.mv_inspect_detail_map, "field 'mMapView'", MapView.class);
        // Same click and touch pair as the user info view. All of these views share the fragment's
        // onClick and onTouch, which must tell the views apart by the View argument.
        view = Utils.findRequiredView(source, R.id.iv_inspect_detail_navigate, "field 'mNavigateIV', method 'onClick', and method 'onTouch'");
        fragment.mNavigateIV = Utils.castView(view, R.id.iv_inspect_detail_navigate, "field 'mNavigateIV'", ImageView.class);
        navigateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fragment.onTouch(v, event);
            }
        });
        // Click only, like the signature and preview views.
        view = Utils.findRequiredView(source, R.id.tv_inspect_detail_evaluate, "field 'mEvaluateTV' and method 'onClick'");
        fragment.mEvaluateTV = Utils.castView(view, R.id.tv_inspect_detail_evaluate, "field 'mEvaluateTV'", TextView.class);
        evaluateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        fragment.mEvaluateLayout = Utils.findRequiredViewAsType(source, R.id.cl_evaluate, "field 'mEvaluateLayout'", ConstraintLayout.class);
        // The three rating bars, the evaluation text and the signature image are bound without
        // listeners here.
        fragment.mQualityRbr = Utils.findRequiredViewAsType(source, R.id.rb_evaluate_quality, "field 'mQualityRbr'", RatingBar.class);
        fragment.mAttitudeRbr = Utils.findRequiredViewAsType(source, R.id.rb_evaluate_attitude, "field 'mAttitudeRbr'", RatingBar.class);
        fragment.mSpeedRbr = Utils.findRequiredViewAsType(source, R.id.rb_evaluate_speed, "field 'mSpeedRbr'", RatingBar.class);
        fragment.mEvaluateEt = Utils.findRequiredViewAsType(source, R.id.et_evaluate_content, "field 'mEvaluateEt'", EditText.class);
        fragment.mEvaluateIV = Utils.findRequiredViewAsType(source, R.id.iv_evaluate_signature, "field 'mEvaluateIV'", ImageView.class);
        // The accept, arrive, transfer and finish views each get both listeners in this pattern.
        // For each of them, a click reaches onClick only when onTouch returned false for that
        // gesture.
        view = Utils.findRequiredView(source, R.id.tv_inspect_detail_accept, "field 'mAcceptTV', method 'onClick', and method 'onTouch'");
        fragment.mAcceptTV = Utils.castView(view, R.id.tv_inspect_detail_accept, "field 'mAcceptTV'", TextView.class);
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fragment.onTouch(v, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_inspect_detail_arrive, "field 'mArriveTV', method 'onClick', and method 'onTouch'");
        fragment.mArriveTV = Utils.castView(view, R.id.tv_inspect_detail_arrive, "field 'mArriveTV'", TextView.class);
        arriveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fragment.onTouch(v, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_inspect_detail_transfer, "field 'mTransferTV', method 'onClick', and method 'onTouch'");
        fragment.mTransferTV = Utils.castView(view, R.id.tv_inspect_detail_transfer, "field 'mTransferTV'", TextView.class);
        transferView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fragment.onTouch(v, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_inspect_detail_finish, "field 'mFinishTV', method 'onClick', and method 'onTouch'");
        fragment.mFinishTV = Utils.castView(view, R.id.tv_inspect_detail_finish, "field 'mFinishTV'", TextView.class);
        finishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fragment.onTouch(v, event);
            }
        });
        // Any view added to the layout and the fragment needs a lookup here and a matching null
        // assignment in unbind.
        view = Utils.findRequiredView(source, R.id.iv_inspect_detail_preview, "field 'mPreviewIV' and method 'onClick'");
        fragment.mPreviewIV = Utils.castView(view, R.id.iv_inspect_detail_preview, "field 'mPreviewIV'", ImageView.class);
        previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the field into a local before setting it to null, so the rest of unbind can still
        // reach the fragment.
        InspectDetailFragment fragment = this.fragment;
        // Checked before anything is cleared, so a repeated call throws and leaves everything
        // unchanged.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;
        // Sets every bound field to null so the fragment holds no views after its view hierarchy
        // is gone; a field added to the constructor needs a line here too.
        fragment.mToolbar = null;
        fragment.mScrollView = null;
        fragment.mTaskIdTV = null;
        fragment.mStatusTV = null;
        fragment.mProgressTV = null;
        fragment.mContentTV = null;
        fragment.mProcessCL = null;
        fragment.mProcessListView = null;
        fragment.mPictureRecyclerView = null;
        fragment.mRequestCL = null;
        fragment.mRequestTitleTV = null;
        fragment.mRequestUserInfoTV = null;
        fragment.mRequestContentTV = null;
        fragment.mCheckLayout = null;
        fragment.mTabIndicatorView = null;
        fragment.mCheckListView = null;
        fragment.mImageLayout = null;
        fragment.mGridView = null;
        fragment.mSwitchCompat = null;
        fragment.mSignatureCL = null;
        fragment.mSignatureIV = null;

        fragment.mResultCL = null;
        fragment.mPassResultTV = null;
        fragment.mPassSC = null;
        fragment.mResultET = null;
        fragment.mListView = null;
        fragment.mMapLayout = null;
        fragment.mMapView = null;
        fragment.mNavigateIV = null;

        fragment.mEvaluateTV = null;
        fragment.mEvaluateLayout = null;
        fragment.mQualityRbr = null;
        fragment.mAttitudeRbr = null;
        fragment.mSpeedRbr = null;
        fragment.mEvaluateEt = null;
        fragment.mEvaluateIV = null;

        fragment.mAcceptTV = null;
        fragment.mArriveTV = null;
        fragment.mTransferTV = null;
        fragment.mFinishTV = null;
        fragment.mPreviewIV = null;

        // Listeners are removed through the stored views because the fragment's fields are already
        // null at this point. Views that got only a click listener have only that one cleared.
        requestUserInfoView.setOnClickListener(null);
        requestUserInfoView.setOnTouchListener(null);
        requestUserInfoView = null;

        // Removing the listener releases the fragment reference it captured.
        signatureView.setOnClickListener(null);
        signatureView = null;

        navigateView.setOnClickListener(null);
        navigateView.setOnTouchListener(null);
        navigateView = null;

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

        // Last of the nine stored views; after this every listener set in the constructor has been
        // removed.
        previewView.setOnClickListener(null);
        previewView = null;
    }

    /**
     * Kept only so unbind can remove listeners. They are set in the constructor and set to null in
     * unbind, so they are null whenever no binding is active.
     */
    private View requestUserInfoView;
    private View signatureView;
    private View navigateView;
    private View evaluateView;
    private View acceptView;
    private View arriveView;
    private View transferView;
    private View finishView;
    private View previewView;
}
