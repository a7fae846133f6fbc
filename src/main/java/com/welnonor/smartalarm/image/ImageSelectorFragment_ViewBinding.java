/*
 * Binds the toolbar, the image grid, the folder label, the preview button and the popup anchor
 * from the source view into ImageSelectorFragment's fields. Each lookup is required, and
 * ButterKnife throws when an id is missing. The anchor is fetched as a plain View because its
 * field has that type. unbind clears all five fields and drops the target, so calling it twice
 * throws.
 */
package com.welnonor.smartalarm.image;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class ImageSelectorFragment_ViewBinding implements Unbinder {
  private ImageSelectorFragment target;

  @UiThread
  public ImageSelectorFragment_ViewBinding(ImageSelectorFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_image_select, "field 'mToolbar'", BaseToolBar.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_image_select, "field 'mGridView'", GridView.class);
    target.mCategoryText = Utils.findRequiredViewAsType(source, R.id.btn_category_image_select, "field 'mCategoryText'", TextView.class);
    target.mPreviewBtn = Utils.findRequiredViewAsType(source, R.id.btn_image_select_preview, "field 'mPreviewBtn'", Button.class);
    // Unlike the other lookups, this one casts to no view subclass, because the anchor field is a
    // plain View.
    target.mPopupAnchorView = Utils.findRequiredView(source, R.id.footer_image_select, "field 'mPopupAnchorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageSelectorFragment target = this.target;
    // A null target means unbind already ran, so a repeat call fails here instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mGridView = null;
    target.mCategoryText = null;
    target.mPreviewBtn = null;
    target.mPopupAnchorView = null;
  }
}
