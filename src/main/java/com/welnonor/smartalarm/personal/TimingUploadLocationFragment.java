/*
 * Lets the user set how often location is uploaded and turn the periodic upload on or off. The
 * seek bar's raw progress is stored under "upload_location_interval" when a drag ends, and the
 * label shows progress plus intervalOffset. The button flips "able_upload_location_interval" and
 * redraws itself from the stored value. onActivityCreated installs the seek-bar listener before
 * onStart restores the saved progress.
 */
package com.welnonor.smartalarm.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.SettingsStore;

public class TimingUploadLocationFragment extends BaseFragment {
  @BindView(R.id.tb_upload_location)
  BaseToolBar mToolbar;

  @BindView(R.id.tv_upload_location_time)
  TextView mTimeTV;

  @BindView(R.id.sb_upload_location)
  SeekBar mSeekBar;

  @BindView(R.id.btn_upload_location)
  Button mButton;

  /**
   * Added to the seek-bar progress only for display: progress 0 shows 3 and progress 12 shows 15,
   * while the stored value stays the raw progress.
   */
  private final int intervalOffset = 3;

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_timing_upload_lacation, container, false);
  }

  @Override
  public void onVisible() {
    super.onVisible();
  }

  @Override
  public void onInvisible() {
    super.onInvisible();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolbarTitle(getString(R.string.timing_upload_location_title));
    initSeekBar();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The label is also set directly, because setProgress with an unchanged value does not call
    // onProgressChanged.
    int progress = SettingsStore.getInt("upload_location_interval");
    mSeekBar.setProgress(progress);
    mTimeTV.setText(String.valueOf(progress + intervalOffset));

    updateButtonState();

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initSeekBar() {
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        mTimeTV.setText(String.valueOf(progress + intervalOffset));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is saved only when the drag ends, so intermediate positions update the label
        // but not the store.
        SettingsStore.putInt("upload_location_interval", seekBar.getProgress());
      }
    });
  }

  @OnClick(R.id.btn_upload_location)
  void onClickButton() {
    boolean isOpen = SettingsStore.getBoolean("able_upload_location_interval");
    // The same success toast follows either direction of the toggle.
    SettingsStore.putBoolean("able_upload_location_interval", !isOpen);

    showToast(getString(R.string.timing_upload_location_time_time_succeed_tip));

    updateButtonState();
  }

  private void updateButtonState() {
    // Enabled shows the close text on the theme colour; disabled shows the open text on gray.
    boolean isAllowUploadLocation = SettingsStore.getBoolean("able_upload_location_interval");
    if (isAllowUploadLocation) {
      mButton.setText(getString(R.string.timing_upload_location_time_time_close));
      mButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
    } else {
      mButton.setText(getString(R.string.timing_upload_location_time_time_open));
      mButton.setBackgroundColor(getResources().getColor(R.color.gray_b8));
    }
  }
}
