/*
 * Binds a LoginActivity's views and click handlers from a source view through ButterKnife, then
 * undoes that binding in unbind. The constructor finds each required view by id, stores it in the
 * activity's fields and attaches debouncing listeners that call addAccount and moreClick. The two
 * clickable views are also kept here so unbind can detach their listeners. Call unbind once, after
 * binding.
 */
package com.welnonor.smartalarm;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Activity that receives the views; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private LoginActivity target;

    private View viewAddAccount;

    private View viewMore;

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing or the view has the wrong type, so a
        // layout without one of these ids fails at bind time.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.login_root, "field 'rootView'", ConstraintLayout.class);
        View view;
        target.addAccountTV = Utils.findRequiredViewAsType(source, R.id.tv_login_add_account_tip, "field 'addAccountTV'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_login_add, "method 'addAccount'");
        viewAddAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addAccount();
            }
        });
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_login, "field 'mViewPager'", ViewPager.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_login_list, "field 'mListView'", ListView.class);
        // The more icon is both a field and a click target, so it is found once and then cast into
        // mMoreIV.
        view = Utils.findRequiredView(source, R.id.iv_login_more, "field 'mMoreIV' and method 'moreClick'");
        target.mMoreIV = Utils.castView(view, R.id.iv_login_more, "field 'mMoreIV'", ImageView.class);
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.moreClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws here instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.addAccountTV = null;
        target.mViewPager = null;
        target.mListView = null;
        target.mMoreIV = null;

        // Detaching the listeners drops the anonymous handlers, which capture the activity, from
        // the views.
        viewAddAccount.setOnClickListener(null);
        viewAddAccount = null;
        viewMore.setOnClickListener(null);
        viewMore = null;
    }
}
