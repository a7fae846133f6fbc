/*
 * Looks up each bound view of EvaluateFragment by id in the inflated layout, fails if one is
 * missing or of the wrong type, and assigns it to the fragment's fields. The signature image's
 * click calls target.signature() through a debouncing listener. unbind nulls every field and
 * removes that listener, and may run only once.
 */
package com.welnonor.smartalarm.evaluate;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabLayout;

public class EvaluateFragment_ViewBinding implements Unbinder {
  private EvaluateFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View signatureView;

  @UiThread
  public EvaluateFragment_ViewBinding(final EvaluateFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_evaluate, "field 'mToolbar'", BaseToolBar.class);
    target.mQualityRB = Utils.findRequiredViewAsType(source, R.id.rb_evaluate_quality, "field 'mQualityRB'", RatingBar.class);
    target.mAttitudeRB = Utils.findRequiredViewAsType(source, R.id.rb_evaluate_attitude, "field 'mAttitudeRB'", RatingBar.class);
    target.mSpeedRB = Utils.findRequiredViewAsType(source, R.id.rb_evaluate_speed, "field 'mSpeedRB'", RatingBar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tbl_evaluate, "field 'mTabLayout'", TabLayout.class);
    target.mContentET = Utils.findRequiredViewAsType(source, R.id.et_evaluate_content, "field 'mContentET'", EditText.class);
    // One lookup serves both the field and the click handler; the description names both for the
    // error message on failure.
    view = Utils.findRequiredView(source, R.id.iv_evaluate_signature, "field 'mSignatureIV' and method 'signature'");
    target.mSignatureIV = Utils.castView(view, R.id.iv_evaluate_signature, "field 'mSignatureIV'", ImageView.class);
    signatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signature();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EvaluateFragment target = this.target;
    // target is nulled below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mQualityRB = null;
    target.mAttitudeRB = null;
    target.mSpeedRB = null;
    target.mTabLayout = null;
    target.mContentET = null;
    target.mSignatureIV = null;

    signatureView.setOnClickListener(null);
    signatureView = null;
  }
}
