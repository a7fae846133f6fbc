/*
 * Lists the video recordings saved on external storage for one device and opens the tapped one for
 * playback. newInstance packs a device id and channel number into the arguments, and onCreate
 * reads them back. After the view exists, onActivityCreated runs init, which wires the row click,
 * builds the adapter and then loads the files. Loading runs on an RxJava io thread and delivers
 * the file array on the main thread, with a loading indicator shown until the stream ends. Each
 * row shows the file name plus a time parsed from the name, and a tap switches the host to
 * LCVideoFragment with that file's path.
 */
package com.welnonor.smartalarm.lc;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * description：乐橙视频录像列表
 */
public class LCRecordListFragment extends BaseFragment {

  /**
   * These three fields are filled by LCRecordListFragment_ViewBinding and stay null until the view
   * is bound.
   */
  @BindView(R.id.tb_lc_record_list)
  BaseToolBar mToolbar;
  @BindView(R.id.lv_lc_record_list)
  ListView mListView;
  @BindView(R.id.view_lc_record_empty)
  View mEmptyView;

  /**
   * Names the per-device folder that is read. channelId is only logged in this class.
   */
  private String deviceId;
  private int channelId;
  private BaseListAdapter<File> fileAdapter;
  private View rootView;

  public LCRecordListFragment() {
    // Required empty public constructor
  }

  /**
   * Runs from onActivityCreated, after the views are bound. initAdapter must come before
   * loadRecords because onNext writes into fileAdapter.
   */
  private void init() {
    setItemClickListener();
    initAdapter();
    // 加载录像文件列表
    loadRecords();
  }

  /**
   * 加载本地保存的录像文件
   */
  private void loadRecords() {
    // hideLoading runs in both onError and onComplete, so the indicator is cleared whichever way
    // the stream ends.
    showLoading();
    Observable.create(new ObservableOnSubscribe<File[]>() {

      @Override
      public void subscribe(ObservableEmitter<File[]> e) throws Exception {
        // For device "ABC" this reads <external storage>/<package name>/lc/record/ABC/.
        File recordFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHostActivity().getPackageName() + "/lc/record/" + deviceId + "/");
        if (!recordFile.exists()) {
          e.onError(new Throwable("the file of list is not exists"));
        }
        // listFiles returns null when the path is not a readable directory. That case and an empty
        // folder both skip onNext, so the list stays empty and mEmptyView is shown.
        File[] files = recordFile.listFiles();
        if (files != null && files.length > 0) {
          e.onNext(files);
        }
        e.onComplete();
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<File[]>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(File[] files) {
            // Runs on the main thread because of observeOn, so the adapter and list are touched
            // only from the UI thread.
            fileAdapter.addAll(files);
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
            hideLoading();
          }

          @Override
          public void onComplete() {
            hideLoading();
          }
        });
  }

  /**
   * param1 becomes deviceId and param2 becomes channelId in onCreate.
   */
  public static LCRecordListFragment newInstance(String param1, int param2) {
    LCRecordListFragment fragment = new LCRecordListFragment();
    Bundle args = new Bundle();
    args.putString("param1", param1);
    args.putInt("param2", param2);
    fragment.setArguments(args);
    return fragment;
  }

  private void initAdapter() {
    fileAdapter = new BaseListAdapter<File>(getHostActivity(), new ArrayList<>(), R.layout.item_hm_record_list) {
      @Override
      protected void convert(ViewHolder2 holder, File data, int position) {
        String fileName = data.getName();
        // Takes the text before the first dot, so "123.mp4" gives 123, which TimeUtils formats. A
        // name with no dot makes substring throw, and a non-numeric prefix makes parseLong throw.
        String distinctTime = fileName.substring(0, fileName.indexOf("."));
        long longTime = Long.parseLong(distinctTime);
        String time = TimeUtils.formatTime(longTime);
        holder.setText(R.id.tv_item_hm_record_list, fileName + "（" + time + "）");
      }
    };
    // The list shows mEmptyView instead of rows whenever the adapter reports no items, including
    // before loading finishes.
    mListView.setEmptyView(mEmptyView);
    mListView.setAdapter(fileAdapter);
  }

  private void setItemClickListener() {
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        // The position maps directly to the adapter's item because the list has no header rows.
        File file = fileAdapter.getItem(position);
        getHostActivity().switchFragment(LCVideoFragment.newInstance(file.getPath()), true);
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // 初始化布局
    init();
    setToolbarTitle(getString(R.string.lc_video_local_title));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null only when the fragment is built with the bare constructor; the fields
    // then stay null and 0.
    if (getArguments() != null) {
      deviceId = getArguments().getString("param1");
      channelId = getArguments().getInt("param2");
      logger.debug("mDeviceId = " + deviceId + "  mChannelId = " + channelId);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_lc_record_list, container, false);
    return rootView;
  }

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }
}
