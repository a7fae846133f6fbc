/*
 * ButterKnife binding for ContactFragment that only fills view fields: toolbar, search input and
 * icon, root layout, radio group and recycler view. It sets no listeners, so unbind has nothing to
 * detach and just nulls the fields.
 */
package com.welnonor.smartalarm.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class ContactFragment_ViewBinding implements Unbinder {
  private ContactFragment target;

  @UiThread
  public ContactFragment_ViewBinding(ContactFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field in that message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_contact, "field 'mToolbar'", BaseToolBar.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_contact_search, "field 'mEditText'", EditText.class);
    target.mSearchIV = Utils.findRequiredViewAsType(source, R.id.iv_contact_search, "field 'mSearchIV'", ImageView.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.root_contact_layout, "field 'mConstraintLayout'", ConstraintLayout.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rg_contact, "field 'mRadioGroup'", RadioGroup.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_contact, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactFragment target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the bound views.
    target.mToolbar = null;
    target.mEditText = null;
    target.mSearchIV = null;
    target.mConstraintLayout = null;
    target.mRadioGroup = null;
    target.mRecyclerView = null;
  }
}
