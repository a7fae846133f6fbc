/*
 * Settings screen for the "getUnprocessedTask" on/off flag and the "getUnprocessedTaskPeriod"
 * count, both kept in SettingsStore. onActivityCreated installs the seek bar listener, and each
 * onStart reloads the stored count into the bar and label and repaints the button. A tap flips the
 * stored flag and repaints. The count is saved only when the user releases the seek bar thumb, and
 * both paths keep it at 1 or more.
 */
package com.welnonor.smartalarm.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.SettingsStore;

public class UnprocessedTaskFragment extends BaseFragment {
    @BindView(R.id.tb_unprocessed_task)
    BaseToolBar mToolbar;

    @BindView(R.id.btn_unprocessed_task)
    Button mButton;

    @BindView(R.id.tv_unprocessed_task_period)
    TextView mTimeTV;

    @BindView(R.id.sb_unprocessed_task)
    SeekBar mSeekBar;

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.personal_item_unprocessed_task));

        initSeekBar();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unprocessed_task, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        SettingsStore.getBoolean("getUnprocessedTask");

        int repeatCount = SettingsStore.getInt("getUnprocessedTaskPeriod");

        // A stored value below 1 is shown as 1 but is not written back until the user moves the
        // bar.
        if (repeatCount < 1) {
            repeatCount = 1;
        }
        mSeekBar.setProgress(repeatCount);
        mTimeTV.setText(String.valueOf(repeatCount));

        updateButtonState();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @OnClick(R.id.btn_unprocessed_task)
    void onClickButton() {
        // The flag is toggled by reading the stored value and writing its inverse. Example: stored
        // true becomes false, and updateButtonState then shows the open label on a gray
        // background.
        boolean state = !SettingsStore.getBoolean("getUnprocessedTask");
        SettingsStore.putBoolean("getUnprocessedTask", state);

        // The same toast is shown whether the flag was turned on or off.
        showToast(getString(R.string.task_unprocessed_succeed_tip));

        updateButtonState();
    }

    private void updateButtonState() {
        boolean enabled = SettingsStore.getBoolean("getUnprocessedTask");
        // The label names the action the next tap will perform: the close text while the flag is
        // on, the open text while it is off.
        if (enabled) {
            mButton.setText(getString(R.string.task_unprocessed_close));
            mButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
        } else {
            mButton.setText(getString(R.string.task_unprocessed_open));
            mButton.setBackgroundColor(getResources().getColor(R.color.gray_b8));
        }
    }

    private void initSeekBar() {
        // Only onStopTrackingTouch acts, so the label and stored value stay unchanged during a
        // drag and update on release.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int repeatCount = seekBar.getProgress();
                // Example: releasing at 0 moves the bar back to 1, stores 1 and shows "1". Any
                // value of 1 or more is stored as it is.
                if (repeatCount < 1) {
                    repeatCount = 1;
                    seekBar.setProgress(repeatCount);
                }
                SettingsStore.putInt("getUnprocessedTaskPeriod", repeatCount);
                mTimeTV.setText(String.valueOf(repeatCount));
            }
        });
    }

}
