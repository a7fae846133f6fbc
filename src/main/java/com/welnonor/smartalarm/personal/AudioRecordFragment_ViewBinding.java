/*
 * Wires AudioRecordFragment's annotated fields and handlers to the views of its inflated layout,
 * and undoes that wiring on unbind. The record text and the audition image each get a debounced
 * click listener that forwards to onClick and a touch listener that forwards to onTouch. Both
 * handlers receive the view, so the fragment tells the two apart by id. The other fields are plain
 * lookups. The binding keeps its own references to the two listened views, so unbind can remove
 * their listeners after nulling the fragment's fields.
 */
package com.welnonor.smartalarm.personal;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class AudioRecordFragment_ViewBinding implements Unbinder {
  private AudioRecordFragment target;

  private View recordView;

  private View auditionView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public AudioRecordFragment_ViewBinding(final AudioRecordFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_audio_record, "field 'mToolbar'", BaseToolBar.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_audio_record, "field 'mRadioGroup'", RadioGroup.class);
    // findRequiredView throws with the quoted description if the layout lacks this id, so a
    // missing view fails at bind time rather than at first use.
    view = Utils.findRequiredView(source, R.id.tv_audio_record, "field 'mRecordTV', method 'onClick', and method 'onTouch'");
    // castView reuses the view already found and checks that it is a TextView before assigning it
    // to the field.
    target.mRecordTV = Utils.castView(view, R.id.tv_audio_record, "field 'mRecordTV'", TextView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0 through lets the fragment's single onClick switch on the view id.
        target.onClick(p0);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Returns the fragment's result unchanged; since onTouch returns false, the click listener
        // still runs after the press animation.
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_audio_record_audition, "field 'mAuditionTV', method 'onClick', and method 'onTouch'");
    target.mAuditionTV = Utils.castView(view, R.id.iv_audio_record_audition, "field 'mAuditionTV'", ImageView.class);
    auditionView = view;
    // The audition image gets the same pair of listeners, so onClick and onTouch serve both
    // controls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.mSimpleDraweeView = Utils.findRequiredViewAsType(source, R.id.iv_audio_record, "field 'mSimpleDraweeView'", SimpleDraweeView.class);
    target.mRecordTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_audio_record_time, "field 'mRecordTimeTV'", TextView.class);
    target.mFileTV = Utils.findRequiredViewAsType(source, R.id.tv_audio_record_file, "field 'mFileTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRecordFragment target = this.target;
    // A second unbind throws, because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRadioGroup = null;
    target.mRecordTV = null;
    target.mAuditionTV = null;
    target.mSimpleDraweeView = null;
    target.mRecordTimeTV = null;
    target.mFileTV = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the old views
    // no longer refer to it.
    recordView.setOnClickListener(null);
    recordView.setOnTouchListener(null);
    recordView = null;
    auditionView.setOnClickListener(null);
    auditionView.setOnTouchListener(null);
    auditionView = null;
  }
}
