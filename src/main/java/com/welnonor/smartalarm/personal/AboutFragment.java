/*
 * Shows the app's version label and lets the user check a server for a newer build, then offers a
 * download when one exists. A tap on the update text runs checkAppUpdate. Its request task
 * compares the server's version code with the installed one and either opens showUpdateConfirm or
 * reports that the app is current. Confirming hands the download URL and version name to
 * UpdateService. The static UpdateService.isDownloading flag is read before the check and again
 * before the service starts. Logo taps are counted across clicks in tapCount, and each ninth tap
 * opens a password prompt that can lead to the statistics screen.
 */
package com.welnonor.smartalarm.personal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.AppUpdate;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.JsonRequestTask;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.UpdateDialog;
import com.welnonor.smartalarm.statistics.StatisticsAnalysisFragment;
import com.welnonor.smartalarm.update.UpdateService;

/**
 * Views are bound by AboutFragment_ViewBinding, which assigns the annotated fields when it is
 * built and nulls them in unbind.
 */
public class AboutFragment extends BaseFragment {

    @BindView(R.id.tb_about_version)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_about_version)
    TextView mVersionTV;

    @BindView(R.id.tv_about_update)
    TextView mUpdateTV;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.personal_about_tip));
        // Runs after the view exists, so mVersionTV is already bound when the label is written.
        updateVersionText();
    }

    /**
     * Starts UpdateService with the chosen build's download URL and version name as the
     * "downloadUrl" and "versionName" extras. It does nothing while the service flags a download
     * in progress.
     */
    private void startUpdateDownload(AppUpdate update) {
        if (!UpdateService.isDownloading) {
            Intent downloadIntent = new Intent(getActivity(), UpdateService.class);
            downloadIntent.putExtra("downloadUrl", update.getData().getDurl());
            downloadIntent.putExtra("versionName", update.getData().getName());
            getHostActivity().startService(downloadIntent);
        }
    }

    private void updateVersionText() {
        mVersionTV.setText(getVersionLabel());
    }

    @OnClick(R.id.tv_about_update)
    void checkAppUpdate() {
        // Checking the flag first skips a network request while a download is running; the user
        // gets a toast instead.
        if (UpdateService.isDownloading) {
            showToast(getString(R.string.personal_about_update_version_now_tip));
            return;
        }
        // The task's callbacks drive the UI: onStart shows a loading dialog, onFinish hides it,
        // and onSuccess decides what to show from the reply.
        JsonRequestTask<AppUpdate> task = new JsonRequestTask<AppUpdate>(
                "http://download.vendor.example/api/get-last-version?model=cn0903&level=alpha") {
            @Override
            protected void onStart(int code) {
                super.onStart(code);
                showLoading(getString(R.string.personal_about_check_update_dialog));
            }

            @Override
            protected void onFinish(int code) {
                super.onFinish(code);
                hideLoading();
            }

            @Override
            protected void onSuccess(AppUpdate update) {
                // A reply that arrives after the user left the screen has nothing to show on.
                if (!isAdded()) {
                    return;
                }
                // A null reply, a non-zero result code or a missing data block all count as no
                // newer version, so the user sees the same up-to-date toast as on a real match.
                if (update != null && update.getResult() == 0 && update.getData() != null) {
                    try {
                        PackageInfo packageInfo = getActivity().getPackageManager()
                                .getPackageInfo(getActivity().getPackageName(), 0);
                        // Only a strictly higher server version code counts as an update.
                        // Installed 30 against server 31 opens the dialog, while 31 against 31, or
                        // 32 against 31, shows the up-to-date toast.
                        if (packageInfo.versionCode < update.getData()
                                .getVersionCode()) {
                            showUpdateConfirm(update);
                        } else {
                            showToast(getString(R.string.personal_about_check_update_last));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the app's own package cannot be found, the check ends with only a
                        // logged stack trace and no toast.
                        e.printStackTrace();
                    }
                } else {
                    showToast(getString(R.string.personal_about_check_update_last));
                }
            }
        };
        task.execute();
    }

    /**
     * Counts logo taps for clickCount. It lasts as long as the fragment instance and is reset to 0
     * on each ninth tap.
     */
    private int tapCount = 0;

    /**
     * Both dialog buttons dismiss it. Only confirm goes on to startUpdateDownload, which rechecks
     * the download flag at that moment.
     */
    private void showUpdateConfirm(final AppUpdate appUpdate) {
        new UpdateDialog(getHostActivity(), appUpdate.getData().getName(),
                appUpdate.getData().getDescription()).setListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onCancel(UpdateDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(UpdateDialog dialog) {
                dialog.dismiss();
                startUpdateDownload(appUpdate);
            }
        }).show();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Gives press feedback by scaling the view to 94% and back over 100 ms on each ACTION_DOWN.
     * Returning false leaves the event unconsumed, so the click listener still gets the tap and
     * checkAppUpdate runs.
     */
    @OnTouch(R.id.tv_about_update)
    public boolean onTouch(View target, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.94F, 1F);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.94F, 1F);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX,
                    scaleY);
            objectAnimator.setDuration(100);
            objectAnimator.start();
        }
        return false;
    }

    // Every ninth tap on the logo asks for the password of the statistics page.
    @OnClick(R.id.iv_about)
    void clickCount() {
        tapCount++;
        // Resetting here makes the prompt appear on taps 9, 18, 27 and so on, not only once.
        if (tapCount == 9) {
            tapCount = 0;
            // The EditText is built in code as the dialog's only content; the ok handler reads its
            // text when pressed.
            final EditText pwd = new EditText(getHostActivity());
            pwd.setHint("please input password");
            new AlertDialog.Builder(getHostActivity())
                    .setView(pwd)
                    .setPositiveButton("ok", (dialog, which) -> {
                        String value = pwd.getText().toString();
                        // The entered text is compared, ignoring case, with a fixed value. On a
                        // match the statistics fragment is opened through the host activity's
                        // switchFragment. A mismatch closes the dialog with no message.
                        if (value != null && value.equalsIgnoreCase("cw666")) {
                            BaseFragment fragment = new StatisticsAnalysisFragment();
                            getHostActivity().switchFragment(fragment, true);
                        }
                    })
                    .setNegativeButton("cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        }
    }

    /**
     * Builds the text for mVersionTV from the localized version prefix followed by the installed
     * versionName.
     */
    public String getVersionLabel() {
        try {
            PackageInfo packageInfo = getHostActivity().getPackageManager()
                    .getPackageInfo(getHostActivity().getPackageName(), 0);
            return getString(R.string.personal_about_version) + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, the label falls back to a fixed version text rather
            // than leaving the field empty.
            return getString(R.string.personal_about_version) + " 3.0";
        }
    }
}
