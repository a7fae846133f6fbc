package com.welnonor.smartalarm.frame.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welnonor.smartalarm.frame.core.session.UserSession;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.util.Logger;
import com.welnonor.smartalarm.util.SettingsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every page shown in BaseActivity: host and session access, the loading dialog, toasts,
 * toolbar helpers, and the hooks the pages override (back press, results, visibility, pushed
 * messages).
 */
public abstract class BaseFragment extends HandleFragment {
    private static final String KEY_SUGGEST_TOKEN = "suggest_token";
    private static final String KEY_SUGGEST_NAME = "suggest_user_name";

    protected Logger logger = new Logger(getClass().getSimpleName(), 2);
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseToolBar toolBar = getToolBar();
        if (toolBar != null) {
            toolBar.setFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- host and session

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    public Context getHostContext() {
        return getActivity() != null ? getActivity() : getContext();
    }

    /**
     * The host activity when it listens for sent commands, else null.
     */
    public CommandListener getCommandListener() {
        return getActivity() instanceof CommandListener ? (CommandListener) getActivity() : null;
    }

    /**
     * The session of the logged-in account, or null before a login.
     */
    public UserSession getAppConfig() {
        return ThingsManager.getInstance().getSession();
    }

    /**
     * The shake-to-alarm controller the Personal tab's switch starts and stops.
     */
    public com.welnonor.smartalarm.frame.core.alarm.ShakeAlarmController getAlarmController() {
        return com.welnonor.smartalarm.frame.core.alarm.ShakeAlarmController.getInstance();
    }

    /**
     * The suggestion service's own phone login (LoginJYFragment) keeps its token here.
     */
    public String getToken() {
        return SettingsStore.getString(KEY_SUGGEST_TOKEN);
    }

    public void saveToken(String token) {
        SettingsStore.putString(KEY_SUGGEST_TOKEN, token);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public CharSequence getNickname() {
        return SettingsStore.getString(KEY_SUGGEST_NAME);
    }

    public void saveUserName(String name) {
        SettingsStore.putString(KEY_SUGGEST_NAME, name);
    }

    public boolean isPageVisible() {
        return isActive() && isVisible();
    }

    // ---------------------------------------------------------------- loading and messages

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        Context context = getHostContext();
        if (context == null || !isAdded()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(text);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String text) {
        Context context = getHostContext();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        Context context = getHostContext();
        if (context != null) {
            showToast(context.getString(resId));
        }
    }

    // ---------------------------------------------------------------- toolbar

    public void setToolbarTitle(String title) {
        if (getToolBar() != null) {
            getToolBar().setTitle(title);
        }
    }

    public void setToolbarSubtitle(String subtitle) {
        if (getToolBar() != null) {
            getToolBar().setCenterSubTitle(subtitle);
        }
    }

    public void setSubtitleClickListener(View.OnClickListener listener) {
        if (getToolBar() != null) {
            getToolBar().findViewById(com.welnonor.smartalarm.R.id.tv_base_toolbar_center_subtitle)
                    .setOnClickListener(listener);
        }
    }

    public void setToolbarRightText(String text) {
        if (getToolBar() != null) {
            getToolBar().setRightText(text);
        }
    }

    public void setToolbarRightIcon(Drawable icon) {
        if (getToolBar() != null) {
            getToolBar().setRightImage(icon);
        }
    }

    public void setToolbarRightIcon(int resId) {
        if (getToolBar() != null) {
            getToolBar().setRightResource(resId);
        }
    }

    /**
     * The right action is either an icon or a text; the listener serves both.
     */
    public void setToolbarRightClickListener(View.OnClickListener listener) {
        if (getToolBar() != null) {
            getToolBar().setOnRightImageListener(listener);
            getToolBar().setOnRightTextListener(listener);
        }
    }

    public void setSecondMenuIcon(int resId) {
        if (getToolBar() != null) {
            getToolBar().setRightResource2(resId);
        }
    }

    public void setSecondMenuClickListener(View.OnClickListener listener) {
        if (getToolBar() != null) {
            getToolBar().setOnRightImage2Listener(listener);
        }
    }

    // ---------------------------------------------------------------- navigation

    /**
     * Closes this page: the activity pops it from its stack.
     */
    public void goBack() {
        if (getHostActivity() != null) {
            getHostActivity().popFragment();
        }
    }

    /**
     * Stores a result for the page that opened this one; it arrives in its onFragmentResult.
     */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
        getHostActivity().setActivityResult(requestCode, resultCode, data);
    }

    // ---------------------------------------------------------------- hooks for the pages

    @Override
    protected boolean handleBackPress() {
        return onBackPressed();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    protected void onServiceAvailable() {
    }

    /**
     * @return true when the page consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    /**
     * The page came to the front (resumed or shown again).
     */
    public void onVisible() {
    }

    /**
     * The page left the front (paused or hidden).
     */
    public void onInvisible() {
    }

    /**
     * Hook for pages that reload their data on request.
     */
    protected void onReload() {
    }

    /**
     * Pages that want pushed messages return true; they get them in onMessageReceived.
     */
    protected boolean useEventBus() {
        return false;
    }

    /**
     * @return true when the message was handled
     */
    protected boolean onMessageReceived(Message message) {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessage(Message message) {
        if (useEventBus() && onMessageReceived(message)) {
            ThingsManager.getInstance().onMessageTaken(message);
        }
    }

    /**
     * A thing was updated or removed by the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ThingsChange change) {
    }
}
