/*
 * Connects the statistics fragment's layout to its view fields, and sends taps on five views to
 * the fragment's expand handlers. The constructor takes the fragment and the root view of its
 * layout. It looks up every id under that root, stores each match in a fragment field, and puts a
 * debounced click listener on the five expandable views. The five listener-carrying views are also
 * kept in private fields, so that unbind can later remove their listeners and clear every fragment
 * field. The binding works once: after the first unbind, a second call throws.
 */
package com.welnonor.smartalarm.statistics;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * One instance belongs to one fragment and one view hierarchy; calling unbind ends the link
 * between them.
 */
public class StatisticsAnalysisFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first thing in unbind; a null value is how unbind detects
   * that it has already run.
   */
  private StatisticsAnalysisFragment target;

  /**
   * This field and the four below are held only so unbind can take the click listeners off the
   * same view objects that received them.
   */
  private View startAndroidSpreadView;

  private View startIosSpreadView;

  private View versionAndroidView;

  private View versionIosView;

  private View phoneBrandSpreadView;

  @UiThread
  public StatisticsAnalysisFragment_ViewBinding(final StatisticsAnalysisFragment target,
      View source) {
    this.target = target;

    // Temporary variable reused for each clickable view, because the same view is both cast into a
    // fragment field and given a listener.
    View view;
    // Each required lookup fails at once if the id is missing under source or the view has the
    // wrong type, and the quoted description names the field in the error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_statistics_analysis, "field 'mToolbar'", BaseToolBar.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_time, "field 'mTimeTV'", TextView.class);
    target.mUserActivationTotalTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_activation_total, "field 'mUserActivationTotalTV'", TextView.class);
    target.mUserActivationAndroidTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_activation_android, "field 'mUserActivationAndroidTV'", TextView.class);
    target.mUserActivationAndroidPercentTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_activation_android_percent, "field 'mUserActivationAndroidPercentTV'", TextView.class);
    target.mUserActivationIOSTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_activation_ios, "field 'mUserActivationIOSTV'", TextView.class);
    target.mUserActivationIOSPercentTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_activation_ios_percent, "field 'mUserActivationIOSPercentTV'", TextView.class);
    target.mUserStartTotalTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_start_total, "field 'mUserStartTotalTV'", TextView.class);
    target.mUserStartAndroidTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_start_android, "field 'mUserStartAndroidTV'", TextView.class);
    target.mUserStartAndroidPercentTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_start_android_percent, "field 'mUserStartAndroidPercentTV'", TextView.class);
    // Clickable views use a two-step lookup: the first description names both the field and the
    // handler method, and castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_statistics_user_start_android_spread, "field 'mUserStartAndroidIV' and method 'spreadStartAndroid'");
    target.mUserStartAndroidIV = Utils.castView(view, R.id.iv_statistics_user_start_android_spread, "field 'mUserStartAndroidIV'", ImageView.class);
    startAndroidSpreadView = view;
    // ButterKnife's debouncing listener drops a second tap that arrives before the first tap's
    // handling has been reset, so rapid taps do not call spreadStartAndroid twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spreadStartAndroid();
      }
    });
    target.mUserStartAndroidListView = Utils.findRequiredViewAsType(source, R.id.lv_statistics_user_start_android, "field 'mUserStartAndroidListView'", ListView.class);
    target.mUserStartIOSTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_start_ios, "field 'mUserStartIOSTV'", TextView.class);
    target.mUserStartIOSPercentTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_start_ios_percent, "field 'mUserStartIOSPercentTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_statistics_user_start_ios_spread, "field 'mUserStartIOSIV' and method 'spreadStartIOS'");
    target.mUserStartIOSIV = Utils.castView(view, R.id.iv_statistics_user_start_ios_spread, "field 'mUserStartIOSIV'", ImageView.class);
    startIosSpreadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spreadStartIOS();
      }
    });
    target.mUserStartIOSListView = Utils.findRequiredViewAsType(source, R.id.lv_statistics_user_start_ios, "field 'mUserStartIOSListView'", ListView.class);
    target.mUserDurationTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_duration_total, "field 'mUserDurationTV'", TextView.class);
    target.mUserDurationAndroidTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_duration_android, "field 'mUserDurationAndroidTV'", TextView.class);
    target.mUserDurationAndroidMaxTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_duration_android_max, "field 'mUserDurationAndroidMaxTV'", TextView.class);
    target.mUserDurationIOSTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_duration_ios, "field 'mUserDurationIOSTV'", TextView.class);
    target.mUserDurationIOSMaxTV = Utils.findRequiredViewAsType(source, R.id.tv_statistics_user_duration_ios_max, "field 'mUserDurationIOSMaxTV'", TextView.class);
    // For version data the tappable view is the TextView itself, not a separate ImageView as in
    // the start-count sections.
    view = Utils.findRequiredView(source, R.id.tv_statistics_user_version_android, "field 'mUserVersionAndroidTV' and method 'spreadVersionAndroid'");
    target.mUserVersionAndroidTV = Utils.castView(view, R.id.tv_statistics_user_version_android, "field 'mUserVersionAndroidTV'", TextView.class);
    versionAndroidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spreadVersionAndroid();
      }
    });
    target.mUserVersionAndroidListView = Utils.findRequiredViewAsType(source, R.id.lv_statistics_user_version_android, "field 'mUserVersionAndroidListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_statistics_user_version_ios, "field 'mUserVersionIOSTV' and method 'spreadVersionIos'");
    target.mUserVersionIOSTV = Utils.castView(view, R.id.tv_statistics_user_version_ios, "field 'mUserVersionIOSTV'", TextView.class);
    versionIosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spreadVersionIos();
      }
    });
    target.mUserVersionIOSListView = Utils.findRequiredViewAsType(source, R.id.lv_statistics_user_version_ios, "field 'mUserVersionIOSListView'", ListView.class);
    // The phone-brand list is bound before its expand icon, the reverse of the start-count
    // sections; the order here does not matter, because each lookup is independent.
    target.mUserPhoneBrandListView = Utils.findRequiredViewAsType(source, R.id.lv_statistics_user_phone_brand, "field 'mUserPhoneBrandListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.iv_statistics_user_phone_brand_spread, "field 'mUserPhoneBrandIV' and method 'spreadPhoneBrand'");
    target.mUserPhoneBrandIV = Utils.castView(view, R.id.iv_statistics_user_phone_brand_spread, "field 'mUserPhoneBrandIV'", ImageView.class);
    phoneBrandSpreadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.spreadPhoneBrand();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied into a local and nulled before anything else, so a repeated call finds
    // null and throws instead of clearing twice.
    StatisticsAnalysisFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the old view hierarchy; any later
    // use of them before a new binding would throw NullPointerException.
    target.mToolbar = null;
    target.mTimeTV = null;
    target.mUserActivationTotalTV = null;
    target.mUserActivationAndroidTV = null;
    target.mUserActivationAndroidPercentTV = null;
    target.mUserActivationIOSTV = null;
    target.mUserActivationIOSPercentTV = null;
    target.mUserStartTotalTV = null;
    target.mUserStartAndroidTV = null;
    target.mUserStartAndroidPercentTV = null;
    target.mUserStartAndroidIV = null;
    target.mUserStartAndroidListView = null;
    target.mUserStartIOSTV = null;
    target.mUserStartIOSPercentTV = null;
    target.mUserStartIOSIV = null;
    target.mUserStartIOSListView = null;
    target.mUserDurationTV = null;
    target.mUserDurationAndroidTV = null;
    target.mUserDurationAndroidMaxTV = null;
    target.mUserDurationIOSTV = null;
    target.mUserDurationIOSMaxTV = null;
    target.mUserVersionAndroidTV = null;
    target.mUserVersionAndroidListView = null;
    target.mUserVersionIOSTV = null;
    target.mUserVersionIOSListView = null;
    target.mUserPhoneBrandListView = null;
    target.mUserPhoneBrandIV = null;

    // Each anonymous listener captures target, so removing it also stops the view from keeping the
    // fragment reachable.
    startAndroidSpreadView.setOnClickListener(null);
    startAndroidSpreadView = null;
    startIosSpreadView.setOnClickListener(null);
    startIosSpreadView = null;
    versionAndroidView.setOnClickListener(null);
    versionAndroidView = null;
    versionIosView.setOnClickListener(null);
    versionIosView = null;
    phoneBrandSpreadView.setOnClickListener(null);
    phoneBrandSpreadView = null;
  }
}
