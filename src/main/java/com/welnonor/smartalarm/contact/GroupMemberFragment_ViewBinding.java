/*
 * Binds GroupMemberFragment's toolbar and list view from the inflated layout and clears them
 * again. The constructor fails through findRequiredViewAsType if either view is absent or of
 * another type; unbind nulls both fields and throws IllegalStateException on a second call,
 * because target is cleared on the first.
 */
package com.welnonor.smartalarm.contact;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class GroupMemberFragment_ViewBinding implements Unbinder {
  private GroupMemberFragment target;

  @UiThread
  public GroupMemberFragment_ViewBinding(GroupMemberFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_group_member, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_group_member, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
  }
}
