/*
 * Binds NewsFragment's toolbar and list view fields to views looked up by id in the fragment's
 * root view, and sets them back to null on unbind.
 */
package com.welnonor.smartalarm.home;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  /**
   * Throws if either id is missing or belongs to a view of another type, naming the field in the
   * message.
   */
  @UiThread
  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_news_list, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_news_list, "field 'mListView'", ListView.class);
  }

  /**
   * A second unbind throws IllegalStateException because the target is cleared before the fields.
   */
  @CallSuper
  @Override
  public void unbind() {
    NewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
  }
}
