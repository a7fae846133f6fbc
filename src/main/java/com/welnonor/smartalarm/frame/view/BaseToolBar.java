/*
 * A toolbar that fills itself with a custom inflated layout and drives its back title, titles,
 * right images and right text through setters. A click on the back title calls goBack on the
 * fragment given to setFragment; clicks on the right image, second right image and right text go
 * to listeners set separately, and a click with no listener set does nothing. The back title, the
 * right views and the stub views also play a short shrink-and-return animation on touch down. An
 * optional center section lives in a ViewStub and is inflated only when inflateVsViews is called.
 */
package com.welnonor.smartalarm.frame.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;

import java.lang.ref.SoftReference;

public class BaseToolBar extends Toolbar implements View.OnClickListener, View.OnTouchListener{
    /**
     * Held softly so the toolbar does not keep the fragment strongly reachable; the garbage
     * collector may clear it under memory pressure.
     */
    private SoftReference<BaseFragment> fragmentRef;

    private View contentView;

    private TextView backTitleView;
    private TextView titleView;
    private TextView centerTitleView;
    private TextView centerSubTitleView;
    private ImageView rightImageView;
    private ImageView rightImageTwoView;
    private TextView rightTextView;
    private ViewStub centerViewStub;

    /**
     * Views from the center stub; null until inflateVsViews runs.
     */
    private TextView vsLeftTextView;
    private TextView vsCenterTextView;
    private TextView vsRightTextView;

    private View.OnClickListener rightImageListener;
    private View.OnClickListener rightTextListener;
    private View.OnClickListener rightImageTwoListener;

    public BaseToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        if (contentView == null) {
            // Inflated with no parent, so the root's own layout params are dropped and the ones
            // built below apply.
            contentView = LayoutInflater.from(context).inflate(R.layout.toolbar_custom_view, null);
        }
        backTitleView = contentView.findViewById(R.id.tv_base_toolbar_back_title);
        titleView = contentView.findViewById(R.id.tv_base_toolbar_title);
        centerTitleView = contentView.findViewById(R.id.tv_base_toolbar_center_title);
        centerSubTitleView = contentView.findViewById(R.id.tv_base_toolbar_center_subtitle);
        rightImageView = contentView.findViewById(R.id.iv_base_toolbar_right_image);
        rightImageTwoView = contentView.findViewById(R.id.iv_base_toolbar_right_image_two);
        rightTextView = contentView.findViewById(R.id.tv_base_toolbar_right_text);
        centerViewStub = contentView.findViewById(R.id.vs_base_toolbar_center);

        backTitleView.setOnTouchListener(this);
        rightImageView.setOnTouchListener(this);
        rightTextView.setOnTouchListener(this);
        rightImageTwoView.setOnTouchListener(this);

        backTitleView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        rightImageTwoView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);

        // Makes the custom layout fill the whole toolbar.
        final LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.FILL);
        addView(contentView, rlp);

        // Removes the toolbar's default start and end insets so the custom layout reaches both
        // edges.
        setContentInsetsRelative(0, 0);
    }

    /**
     * Must run at most once, since ViewStub.inflate throws after the stub has replaced itself. The
     * stub views get the press animation but no click routing; callers attach handlers through the
     * getters.
     */
    public void inflateVsViews() {
        centerViewStub.inflate();
        vsLeftTextView = contentView.findViewById(R.id.tv_inspect_toolbar_left);
        vsCenterTextView = contentView.findViewById(R.id.tv_inspect_toolbar_center);
        vsRightTextView = contentView.findViewById(R.id.tv_inspect_toolbar_right);
        vsLeftTextView.setOnTouchListener(this);
        vsCenterTextView.setOnTouchListener(this);
        vsRightTextView.setOnTouchListener(this);
    }

    public void setFragment(BaseFragment fragment) {
        fragmentRef = new SoftReference<>(fragment);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public TextView getVSCenterTextView() {
        return vsCenterTextView;
    }

    public TextView getVSLeftTextView() {
        return vsLeftTextView;
    }

    public TextView getVSRightTextView() {
        return vsRightTextView;
    }

    @Override
    public void onClick(View view) {
        // Each id maps to one action; any other id falls through with no effect.
        switch (view.getId()) {
            case R.id.tv_base_toolbar_back_title:
                if (fragmentRef != null) {
                    fragmentRef.get().goBack();
                }
                break;

            case R.id.iv_base_toolbar_right_image:
                if (rightImageListener != null) {
                    rightImageListener.onClick(view);
                }

                break;

            case R.id.iv_base_toolbar_right_image_two:

                if (rightImageTwoListener != null) {
                    rightImageTwoListener.onClick(view);
                }

                break;

            case R.id.tv_base_toolbar_right_text:
                if (rightTextListener != null) {
                    rightTextListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * On down, scales the touched view to 94% and back over 100 ms. Returning false leaves the
     * event unconsumed, so the view's click listener still fires.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(100).start();
        }

        return false;
    }

    public void setBackTitle(CharSequence text) {
        backTitleView.setText(text);
    }

    public void setCenterSubTitle(CharSequence text) {
        centerSubTitleView.setText(text);
    }

    public void setCenterTitle(CharSequence title) {
        centerTitleView.setText(title);
    }

    public void setOnRightImage2Listener(View.OnClickListener listener) {
        rightImageTwoListener = listener;
    }

    public void setOnRightImageListener(View.OnClickListener listener) {
        rightImageListener = listener;
    }

    public void setOnRightTextListener(View.OnClickListener listener) {
        rightTextListener = listener;
    }

    public void setRightImage(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
    }

    public void setRightImage2(Drawable drawable) {
        rightImageTwoView.setImageDrawable(drawable);
    }

    public void setRightResource(int resId) {
        rightImageView.setImageResource(resId);
    }

    public void setRightResource2(int resId) {
        rightImageTwoView.setImageResource(resId);
    }

    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
    }

    /**
     * Overrides Toolbar's title so the text goes into the custom title view rather than the
     * built-in one.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
