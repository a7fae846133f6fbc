/*
 * Lists the recordings on a camera's storage card for a date and time range picked in a search
 * dialog, and opens HMCardVideoFragment for a tapped entry. Each search runs on an io thread: it
 * logs in, opens a remote file search and collects results into recordFiles until the next lookup
 * returns null. It then emits one placeholder item. On the main thread that item makes the adapter
 * refill from recordFiles. The login handle from the latest search goes into each record opened
 * for playback.
 */
package com.welnonor.smartalarm.hm;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.hm.HMCloudRecordInfo;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.syrovan.api.HMDefines;

import java.util.ArrayList;
import java.util.List;

/**
 * description 华迈卡片录像文件列表界面
 */
public class HMCardVideoListFragment extends BaseFragment {

    @BindView(R.id.tb_hm_cloud_record)
    BaseToolBar mToolbar;
    @BindView(R.id.view_hm_cloud_empty)
    View mEmptyView;
    @BindView(R.id.lv_hm_cloud_record_list)
    ListView mListView;

    private int deviceId;// IPC 设备号
    private int channelIndex;// IPC 通道号
    private String deviceSn;// 设备协议号
    /**
     * Written on the io thread by each search and read on the main thread when an item is tapped;
     * 0 until the first search.
     */
    private int loginHandle;// IPC 登录信息
    /**
     * Filled on the io thread and copied into the adapter on the main thread only after the search
     * ends.
     */
    private List<HMDefines.RemoteFileInfo> recordFiles;
    private BaseListAdapter<HMDefines.RemoteFileInfo> adapter;

    /**
     * The keys here must match those read in onCreate, including "mDeviceSn".
     */
    public static HMCardVideoListFragment newInstance(int deviceId, int channelIndex, String deviceSn) {
        HMCardVideoListFragment fragment = new HMCardVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("deviceId", deviceId);
        bundle.putInt("channelIndex", channelIndex);
        bundle.putString("mDeviceSn", deviceSn);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getInt("deviceId");
            channelIndex = getArguments().getInt("channelIndex");
            deviceSn = getArguments().getString("mDeviceSn");
            logger.debug("mDeviceId = " + deviceId + "  mChannelIndex = " + channelIndex + "  mDeviceSn = " + deviceSn);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hm_card_video_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadInitialData();
        setToolbarTitle(getString(R.string.hm_play_card_record));
        setToolbarRightText(getString(R.string.hm_play_search));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    private void loadInitialData() {
        // The item listener can be set before the adapter exists because it reads adapter only
        // when an item is tapped.
        initItemClick();
        initAdapter();
        // The adapter was just created with an empty list, so the search dialog opens right away
        // when the fragment first shows.
        if (adapter.getCount() == 0) {
            showSearchDialog();
        }
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<HMDefines.RemoteFileInfo>(getHostActivity(), new ArrayList<>(), R.layout.item_hm_record_list) {
            @Override
            protected void convert(ViewHolder2 holder, HMDefines.RemoteFileInfo item, int position) {
                // Each row joins the item's a and b fields with " - ".
                holder.setText(R.id.tv_item_hm_record_list, item.a + " - " + item.b);
            }
        };
        // The empty view shows while the adapter has no items, for example after a failed search.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(adapter);
    }

    private void initItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record pairs the tapped file with the login handle from the latest search
                // and this fragment's device and channel.
                getHostActivity().switchFragment(
                        HMCardVideoFragment.newInstance(
                                new HMCloudRecordInfo(loginHandle, deviceId, channelIndex, deviceSn, adapter.getItem(position))
                        ), true);
            }
        });
    }

    /**
     * 打开搜索日期选择对话框
     */
    private void showSearchDialog() {
        // getView is null before the view exists or after it is destroyed, and the dialog needs it
        // as an anchor.
        if (getView() != null) {
            new CloudSearchDialog(getHostActivity())
                    .setOnDateSelectListener(new CloudSearchDialog.OnDateSelectListener() {
                        @Override
                        public void onDateSelected(String date, String startTime, String stopTime) {
                            logger.info(date + " - " + startTime + " - " + stopTime + getString(R.string.hm_play_month));
                            // 搜索录像前先清除之前查询的信息
                            adapter.clear();
                            // 查找录像
                            queryRecordFiles(date, startTime, stopTime);
                        }
                    }).show(getView());
        }
    }

    private void queryRecordFiles(final String date, final String startTime, final String endTime) {
        showLoading();
        // recordFiles is created on first use and emptied on the main thread before the io work
        // starts.
        if (null == recordFiles) {
            recordFiles = new ArrayList<>();
        }
        recordFiles.clear();
        Observable.create(new ObservableOnSubscribe<HMDefines.RemoteFileInfo>() {
            @Override
            public void subscribe(ObservableEmitter<HMDefines.RemoteFileInfo> emitter) throws Exception {
                // Each search logs in again; on -1 the error path only hides the loading indicator
                // and the list stays cleared.
                loginHandle = App.getHMApi().loginEx(deviceId, 7);
                if (-1 == loginHandle) {
                    emitter.onError(new Throwable("loginEx fail"));
                    return;
                }
                HMDefines.RemoteFindFileParam param = new HMDefines.RemoteFindFileParam();
                param.e = channelIndex;
                param.d = 1;
                param.f = 7;
                param.a = date;
                param.b = startTime;
                param.c = endTime;
                // 查找远程录像
                int recordHandle = App.getHMApi().OpenFindRemoteFile(loginHandle, param);
                if (-1 != recordHandle) {
                    while (true) {
                        HMDefines.RemoteFileInfo fileInfo = App.getHMApi().findRemoteNextFile(recordHandle);
                        if (fileInfo == null) {
                            // A null result ends the search. The empty item is only a signal,
                            // since onNext ignores its value and copies recordFiles.
                            emitter.onNext(new HMDefines.RemoteFileInfo());
                            emitter.onComplete();
                            App.getHMApi().CloseFindRemoteFile(recordHandle);//关闭查找远程录像
                            return;
                        }
                        logger.error("录像 fileInfo = " + fileInfo.c);
                        recordFiles.add(fileInfo);
                    }
                } else {
                    emitter.onError(new Throwable("OpenFindRemoteFile fail"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HMDefines.RemoteFileInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(HMDefines.RemoteFileInfo value) {
                        // Clearing again before addAll keeps results from being added twice to the
                        // list.
                        adapter.clear();
                        adapter.addAll(recordFiles);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the user sees the loading indicator go away
                        // and an empty list.
                        e.printStackTrace();
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }
}
