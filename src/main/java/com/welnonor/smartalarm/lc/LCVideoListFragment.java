/*
 * Shows the recorded videos of one device channel as a list and opens playback of a tapped record.
 * The storage type, device id, serial and channel index arrive in the arguments bundle and are
 * read in onCreate. The storage type decides the toolbar title and whether requestRecords asks
 * DeviceManager for cloud or card records. Each search from the dialog clears the adapter and
 * refills it from the records callback, and a tapped row is handed to LCVideoPlayFragment through
 * the host activity. The inflated layout is held in a soft reference so it can be returned again
 * when the view is recreated.
 */
package com.welnonor.smartalarm.lc;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.hm.CloudSearchDialog;
import com.welnonor.smartalarm.lc.model.VideoRecord;
import com.welnonor.smartalarm.util.TimeUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Depiction ：查看乐橙云录像 <Br/>
 */
public class LCVideoListFragment extends BaseFragment {

    /**
     * The three bound views are assigned by LCVideoListFragment_ViewBinding from these layout ids;
     * they are null before binding and after unbind.
     */
    @BindView(R.id.tb_lc_video)
    BaseToolBar mToolbar;
    @BindView(R.id.lv_lc_video)
    ListView mListView;
    @BindView(R.id.view_lc_record_empty)
    View mEmptyView;

    private View rootView;
    /**
     * Holds the last inflated layout so onCreateView can return it again; the garbage collector
     * may clear it under memory pressure, which forces a fresh inflate and a new initContent pass.
     */
    private SoftReference<View> cachedView;
    /**
     * Only the value 2 selects cloud records and the cloud title; every other value, including the
     * default 0, means card records.
     */
    private int storageType;
    private String deviceId;
    private int channelIndex;
    private String deviceSerial;
    /**
     * Replaced on every fresh layout in setupAdapter, so rows loaded into a layout that was
     * dropped are not carried over.
     */
    private BaseListAdapter<VideoRecord> adapter;

    /**
     * Keys param0 to param3 must match those read in onCreate; deviceId and deviceSerial are both
     * strings, so the compiler cannot catch them passed in the wrong order.
     */
    public static LCVideoListFragment newInstance(int storeType, String deviceId, String deviceSerial, int channelIndex) {
        LCVideoListFragment fragment = new LCVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param0", storeType);
        bundle.putString("param1", deviceId);
        bundle.putString("param2", deviceSerial);
        bundle.putInt("param3", channelIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: storage type 0 (card records), channel
        // 0 and null ids.
        if (getArguments() != null) {
            storageType = getArguments().getInt("param0");
            deviceId = getArguments().getString("param1");
            deviceSerial = getArguments().getString("param2");
            channelIndex = getArguments().getInt("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (cachedView != null && cachedView.get() != null) {
            // The cached layout is returned as is, so its views, adapter and rows survive a view
            // recreation.
            rootView = cachedView.get();
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_lc_video_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cachedView is set again whenever a fresh layout was inflated, so initContent runs once
        // per layout. Passes that reuse the cached view skip the adapter and click setup.
        if (cachedView == null || cachedView.get() != rootView) {
            cachedView = new SoftReference<>(rootView);
            initContent();
        }

        // Title and search button are set on every pass, including passes that reuse the cached
        // view, because they are set here rather than in initContent.
        if (2 == storageType)
            setToolbarTitle(getString(R.string.lc_video_cloud_record));
        else
            setToolbarTitle(getString(R.string.lc_video_card_record));

        setToolbarRightText(getString(R.string.lc_video_search));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }

    /**
     * The adapter must exist before the empty check reads it; a new adapter starts from an empty
     * list, so the search dialog opens whenever the adapter reports no rows.
     */
    private void initContent() {
        setupItemClick();
        setupAdapter();

        if (adapter.getCount() == 0) {
            showSearchDialog();
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * 查询录像列表
     *
     * @param beginTime 搜索区间
     * @param endTime   搜索区间
     */
    private void requestRecords(String beginTime, String endTime) {
        // hideLoading is called only from the records callbacks, so the loading indicator stays up
        // until DeviceManager delivers a list.
        showLoading();
        // Type 2 (the cloud-record title) queries cloud records. Any other value queries card records.
        if (2 == storageType) {
            // The chain registers the records listener before starting the query, so the result
            // has a receiver when it arrives.
            DeviceManager.getInstance().setAccessToken(deviceId)
                    .setOnCloudRecordsListener(new DeviceManager.OnCloudRecordsListener() {
                        @Override
                        public void onRecordsLoaded(List<VideoRecord> list) {
                            // In both branches addAll appends; showSearchDialog cleared the
                            // adapter just before, so the list shows only this search's records.
                            adapter.addAll(list);
                            hideLoading();
                        }
                    })
                    .queryCloudRecords(channelIndex, deviceSerial, beginTime, endTime, 1, 28);
        } else {
            DeviceManager.getInstance().setAccessToken(deviceId)
                    .setOnCardRecordsListener(new DeviceManager.OnCardRecordsListener() {
                        @Override
                        public void onRecordsLoaded(List<VideoRecord> list) {
                            adapter.addAll(list);
                            hideLoading();
                        }
                    })
                    .queryCardRecords(channelIndex, deviceSerial, beginTime, endTime, 1, 28);
        }
    }

    /**
     * 点击 item 播放录像
     */
    private void setupItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record and ids are passed positionally: deviceId fills the second parameter
                // of newInstance and deviceSerial the third.
                VideoRecord record = adapter.getItem(position);
                getHostActivity().switchFragment(LCVideoPlayFragment.newInstance(
                        record,
                        deviceId,
                        deviceSerial
                ), true);
            }
        });
    }

    /**
     * 绑定列表
     */
    private void setupAdapter() {
        // Each row shows the record's begin and end times, formatted by TimeUtils and joined by "
        // - ".
        adapter = new BaseListAdapter<VideoRecord>(getHostActivity(), new ArrayList<VideoRecord>(), R.layout.item_lc_video_list) {
            @Override
            protected void convert(ViewHolder2 h, VideoRecord s, int pos) {
                h.setText(R.id.tv_item_lc_video_title
                        , (TimeUtils.formatTime(s.getBeginTime()) + " - " + TimeUtils.formatTime(s.getEndTime()))
                );
            }
        };
        // The ListView shows mEmptyView while the adapter has no rows, for example after a search
        // is cleared and before its records arrive.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(adapter);
    }

    /**
     * 显示查询条件弹窗
     */
    private void showSearchDialog() {
        // A new dialog is built on each call, so only the current dialog's listener starts a
        // request.
        CloudSearchDialog searchDialog = new CloudSearchDialog(getHostActivity());
        searchDialog.setOnDateSelectListener(new CloudSearchDialog.OnDateSelectListener() {
            @Override
            public void onDateSelected(String timeTitle, String beginTime, String endTime) {
                logger.debug(beginTime + " - " + endTime + " - " + timeTitle + getString(R.string.lc_video_search_month));
                // Clearing first makes each search replace the list instead of extending it; the
                // old rows disappear at once, before the new query answers.
                adapter.clear();
                requestRecords(beginTime, endTime);
            }
        });
        // rootView is passed to the dialog's show; it was set in onCreateView, which runs before
        // any call here.
        searchDialog.show(rootView);
    }

}
