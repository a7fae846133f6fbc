/*
 * Lists the recording files stored for one device serial and opens a chosen file in
 * HMLocalVideoFragment. onCreate reads the serial from the arguments. onActivityCreated installs
 * the click listener and adapter, then loads the directory listing on an io thread and delivers it
 * on the main thread into the adapter. The loading indicator is hidden on both completion and
 * error. Each row's label parses the part of the file name before its first dot as a long for
 * TimeUtils.formatTime.
 */
package com.welnonor.smartalarm.hm;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 华迈设备本地视频文件列表
 */
public class HMLocalVideoListFragment extends BaseFragment {
  @BindView(R.id.tb_hm_record_list) BaseToolBar mToolbar;
  @BindView(R.id.lv_hm_record_list) ListView mListView;
  @BindView(R.id.view_hm_record_empty) View mEmptyView;
  private String deviceSn;
  private BaseListAdapter<File> adapter;

  private void initViews() {
    // The adapter must exist before loadFiles, since results are written into it. The click
    // listener reads the adapter only when a click happens.
    setupItemClick();
    setupAdapter();
    loadFiles();
  }

  private void loadFiles() {
    showLoading();
    Observable.create(new ObservableOnSubscribe<File[]>() {
      @Override
      public void subscribe(ObservableEmitter<File[]> emitter) throws Exception {
        // The path is the external storage root, then the package name, then hm/record/ and the
        // serial. A null serial becomes the literal text "null" in the path.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHostActivity().getPackageName() + "/hm/record/" + deviceSn + "/");
        if (!dir.exists()) {
          // Execution continues after onError. listFiles on a missing directory returns null, so
          // nothing is emitted, and RxJava's emitter ignores the onComplete that follows.
          emitter.onError(new Throwable("The file of list is not exists"));
        }
        File[] files = dir.listFiles();
        // An empty directory emits nothing and just completes; the list stays empty and shows
        // mEmptyView.
        if (files != null && files.length > 0) {
          emitter.onNext(files);
        }
        emitter.onComplete();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File[]>() {
      @Override
      public void onSubscribe(Disposable d) {

      }

      @Override
      public void onNext(File[] value) {
        adapter.addAll(value);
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

  public static HMLocalVideoListFragment newInstance(String deviceSn) {
    HMLocalVideoListFragment fragment = new HMLocalVideoListFragment();
    Bundle args = new Bundle();
    // The key must match the one read in onCreate.
    args.putString("mDeviceSn", deviceSn);
    fragment.setArguments(args);

    return fragment;
  }

  private void setupAdapter() {
    adapter = new BaseListAdapter<File>(getHostActivity(), new ArrayList<File>(), R.layout.item_hm_record_list) {
      @Override
      protected void convert(ViewHolder2 holder, File item, int position) {
        String name = item.getName();
        // A name such as "12345.mp4" parses 12345. A name without a dot makes substring throw, and
        // a non-numeric prefix makes parseLong throw, both while binding the row.
        String date = TimeUtils.formatTime(Long.parseLong(name.substring(0, name.indexOf("."))));
        holder.setText(R.id.tv_item_hm_record_list, name + "（" + date + "）");
      }
    };
    // The ListView shows mEmptyView whenever the adapter has no items.
    mListView.setEmptyView(mEmptyView);
    mListView.setAdapter(adapter);
  }

  private void setupItemClick() {
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The file's full path is the only argument passed on to the playback fragment.
        getHostActivity().switchFragment(HMLocalVideoFragment.newInstance(adapter.getItem(position).getPath()), true);
      }
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      deviceSn = getArguments().getString("mDeviceSn");
      logger.debug("  mDeviceSn = " + deviceSn);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_hm_local_video_list, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    initViews();

    setToolbarTitle(getString(R.string.hm_play_local_plist_title));
  }

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }
}
