/*
 * Lists the recordings of an EZ camera from today's midnight up to now, read either from the cloud
 * or from the device's own storage depending on `type`. `newInstance` packs the camera's access
 * data into the arguments, and `onCreate` reads them back. `onActivityCreated` builds the adapter
 * and row click handler, then starts `loadRecords`. `loadRecords` searches on a worker thread and
 * hands the result to the adapter on the UI thread. Each row shows a start–stop time, and tapping
 * it opens the playback page for that recording through the host activity.
 */
package com.welnonor.smartalarm.ez;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

/**
 * Today's recordings of an EZ camera, from the cloud (type 1) or its card (type 2). A row opens
 * EZVideoFragment on that recording.
 */
public class EZVideoListFragment extends BaseFragment {
    /**
     * Chooses both the search source and the toolbar title; any value other than `TYPE_CARD` takes
     * the cloud branches.
     */
    public static final int TYPE_CLOUD = 1;
    public static final int TYPE_CARD = 2;

    private BaseToolBar mToolbar;
    private ListView mListView;
    /**
     * Typed `Object` because the rows are either `EZCloudRecordFile` or `EZDeviceRecordFile`;
     * `convert` and the click listener tell them apart with `instanceof`.
     */
    private BaseListAdapter<Object> adapter;

    private String accessToken;
    private String deviceSerial;
    private int channelNo;
    private boolean encrypted;
    private int type;

    /**
     * The values travel in the arguments Bundle so they are restored if the fragment is recreated;
     * the keys must match those read in `onCreate`.
     */
    public static EZVideoListFragment newInstance(String accessToken, String deviceSerial, int channelNo,
                                                  boolean encrypted, int type) {
        EZVideoListFragment fragment = new EZVideoListFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", accessToken);
        args.putString("SERIAL", deviceSerial);
        args.putInt("CHANNEL", channelNo);
        args.putBoolean("ENCRYPT", encrypted);
        args.putInt("TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            accessToken = args.getString("TOKEN");
            deviceSerial = args.getString("SERIAL");
            channelNo = args.getInt("CHANNEL");
            encrypted = args.getBoolean("ENCRYPT");
            // Without arguments the fields keep their defaults, so `type` stays 0 and, not being
            // `TYPE_CARD`, also searches the cloud.
            type = args.getInt("TYPE", TYPE_CLOUD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ez_video_list, container, false);
        mToolbar = root.findViewById(R.id.tb_ez_video_list);
        mListView = root.findViewById(R.id.lv_ez_video_list);
        // The empty view shows whenever the adapter has no rows: before the first load ends, after
        // a failed search, or when nothing was recorded today.
        mListView.setEmptyView(root.findViewById(R.id.tv_ez_video_list_empty));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(type == TYPE_CARD ? R.string.ez_video_list_card_title : R.string.ez_video_list_cloud_title));
        // Only the time of day is shown since every listed recording lies within today, e.g.
        // "09:05:30 - 09:07:12".
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        adapter = new BaseListAdapter<Object>(getHostActivity(), new ArrayList<>(), R.layout.item_hm_record_list) {
            @Override
            protected void convert(ViewHolder2 holder, Object item, int position) {
                Calendar start = item instanceof EZCloudRecordFile ? ((EZCloudRecordFile) item).getStartTime()
                        : ((EZDeviceRecordFile) item).getStartTime();
                Calendar stop = item instanceof EZCloudRecordFile ? ((EZCloudRecordFile) item).getStopTime()
                        : ((EZDeviceRecordFile) item).getStopTime();
                // A missing stop time leaves the row open-ended, e.g. "09:05:30 - ".
                holder.setText(R.id.tv_item_hm_record_list, format.format(start.getTime()) + " - "
                        + (stop == null ? "" : format.format(stop.getTime())));
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = adapter.getItem(position);
            // Anything that is not a cloud file is treated as a device file, matching the cast in
            // `convert`.
            if (item instanceof EZCloudRecordFile) {
                getHostActivity().switchFragment(EZVideoFragment.newCloudInstance(accessToken, deviceSerial, channelNo,
                        encrypted, (EZCloudRecordFile) item), true);
            } else {
                getHostActivity().switchFragment(EZVideoFragment.newDeviceInstance(accessToken, deviceSerial, channelNo,
                        encrypted, (EZDeviceRecordFile) item), true);
            }
        });
        // Called last because the worker posts its result into `adapter`, which must already
        // exist.
        loadRecords();
    }

    private void loadRecords() {
        showLoading();
        new Thread(() -> {
            List<Object> records = new ArrayList<>();
            String error = null;
            // Start is today at 00:00:00 local time and end is the current moment, so a search at
            // 14:20 covers 00:00:00 to 14:20.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            Calendar end = Calendar.getInstance();
            try {
                EZOpenSDK sdk = EZOpenSDK.getInstance();
                // The token is set on the shared SDK instance before each search.
                sdk.setAccessToken(accessToken);
                if (type == TYPE_CARD) {
                    records.addAll(sdk.searchRecordFileFromDevice(deviceSerial, channelNo, start, end));
                } else {
                    records.addAll(sdk.searchRecordFileFromCloud(deviceSerial, channelNo, start, end));
                }
            } catch (BaseException e) {
                // On failure `records` stays empty; the message is only used as a flag, and the
                // toast shows a fixed string.
                error = e.getMessage();
            }
            final String failure = error;
            // If the fragment has left its activity meanwhile, the result is dropped.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                hideLoading();
                if (failure != null) {
                    showToast(getString(R.string.ez_play_load_info_failed));
                }
                // Clearing first means a reload replaces rows rather than appending; on failure
                // the list ends up empty.
                adapter.clear();
                adapter.addAll(records);
            });
        }, "ez-records").start();
    }

    @Override
    public BaseToolBar getToolBar() {
        // Null until `onCreateView` runs; the toolbar helpers in `BaseFragment` check for that.
        return mToolbar;
    }
}
