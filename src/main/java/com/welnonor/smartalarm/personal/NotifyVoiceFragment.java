/*
 * Lets the user set how many times the notification voice repeats and pick the default ring,
 * storing both through SettingsStore. On each resume the repeat count is read from
 * "notify_voice_count" and shown in the text and seek bar. It is saved again when the user lets go
 * of the seek bar. The ring list holds indices, and RingPlayer resolves each to a name. Tapping a
 * ring marks it selected, redraws the list, plays a preview and stores the index under
 * "default_ring". The adapter is built once when the activity is created and refilled on every
 * resume.
 */
package com.welnonor.smartalarm.personal;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.RingPlayer;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.ArrayList;

public class NotifyVoiceFragment extends BaseFragment {

    @BindView(R.id.tb_notify_voice)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_notify_voice_count)
    TextView mCountTV;

    @BindView(R.id.sb_notify_voice)
    SeekBar mSeekBar;

    @BindView(R.id.lv_notify_voice)
    ListView mListView;

    /**
     * Holds the ring indices 0 to 11. It is created in initRingList, which runs before
     * fillRingItems.
     */
    private BaseListAdapter<Integer> ringAdapter;

    /**
     * Index of the highlighted row, loaded from settings when the list is built and replaced on
     * each tap.
     */
    private int selectedRingIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify_voice, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.notify_voice_title));
        initRingList();
        // Reports a usage event with a fixed id when the screen opens.
        EventTracker.getInstance().track(303);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to 1 when nothing is stored, matching the minimum the seek bar listener
        // enforces.
        int count = SettingsStore.getInt("notify_voice_count", 1);
        mCountTV.setText(String.valueOf(count));
        mSeekBar.setProgress(count);
        fillRingItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only onStopTrackingTouch acts, so the count is shown and saved once when the user lifts
        // a finger, not on every step of a drag. Setting the progress in onResume does not save
        // anything.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // At least one repetition is kept.
                if (seekBar.getProgress() == 0) {
                    seekBar.setProgress(1);
                }
                mCountTV.setText(String.valueOf(seekBar.getProgress()));
                SettingsStore.putInt("notify_voice_count", seekBar.getProgress());
            }
        });
    }

    private void initRingList() {
        selectedRingIndex = SettingsStore.getInt("default_ring");
        ringAdapter = new BaseListAdapter<Integer>(getHostActivity(), new ArrayList<Integer>(),
                R.layout.item_default_ring) {

            @Override
            public void convert(ViewHolder2 vh, Integer data, int index) {
                TextView title = (TextView) vh.getView(R.id.tv_item_default_ring_title);
                ImageView icon = (ImageView) vh.getView(R.id.iv_item_default_ring_icon);
                vh.setText(R.id.tv_item_default_ring_title, RingPlayer.getInstance().getRingName(index,
                        getHostActivity()));
                // Only the row equal to selectedRingIndex gets the title colour and a visible
                // icon. The others use INVISIBLE, so the icon keeps its space in the row.
                if (selectedRingIndex == index) {
                    title.setTextColor(getResources().getColor(R.color.text_title));
                    icon.setVisibility(View.VISIBLE);
                } else {
                    title.setTextColor(getResources().getColor(R.color.text_light));
                    icon.setVisibility(View.INVISIBLE);
                }
            }

        };

        mListView.setAdapter(ringAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // notifyDataSetChanged redraws every row, so the old selection loses its highlight
                // and the new one gains it.
                selectedRingIndex = index;
                ringAdapter.notifyDataSetChanged();
                previewRing(index);
                SettingsStore.putInt("default_ring", index);
            }
        });
    }

    private void fillRingItems() {
        // Clearing first keeps repeated resumes from appending a second set of 12 rows.
        ringAdapter.clear();
        for (int i = 0; i < 12; ++i) {
            ringAdapter.add(i);
        }

    }

    // Index 0 has nothing to preview.
    private void previewRing(int index) {
        if (index != 0) {
            RingPlayer.getInstance().play(index, getHostActivity(), 0);
        }
    }

}
