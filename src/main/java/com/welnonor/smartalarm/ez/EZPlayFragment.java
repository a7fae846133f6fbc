/*
 * Plays a live camera stream through EZOpenSDK into a SurfaceView, with controls for snapshots,
 * two-way talk, listening, pan/tilt/zoom, stream quality, full screen and opening a recorded-video
 * list. onCreate reads the device arguments and onViewCreated sizes the video container and takes
 * the surface holder. onActivityCreated builds the handler, listeners and menu, and onResume calls
 * startPlay. startPlay sets up the SDK and player on a pool worker and then either asks for a
 * password or starts playback. The player reports its state as messages that FragmentHandler
 * passes to onPlayMessage on the main thread, which sets the playing and talking flags, retitles
 * menu items and schedules a thumbnail snapshot. onStop shuts the pool down and releases the
 * player under the fragment's monitor, which startPlay also holds while it creates the player, so
 * a stop during startup leaves no player behind.
 */
package com.welnonor.smartalarm.ez;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Direction;
import com.welnonor.smartalarm.entity.PlayMenu;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.ui.DirectionView;
import com.welnonor.smartalarm.frame.ui.ZoomView;
import com.welnonor.smartalarm.frame.view.TouchTextView;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.PathUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State here is shared between the main thread and pool workers; only player creation and release
 * are guarded by the fragment's own monitor.
 */
public class EZPlayFragment extends BaseFragment {
    /**
     * ButterKnife view bindings from fragment_ez_play; mRelativeLayout is the video container that
     * onViewCreated and switchScreen resize.
     */
    @BindView(R.id.rl_ez_play) RelativeLayout mRelativeLayout;
    @BindView(R.id.sv_ez_play) SurfaceView mSurfaceView;
    @BindView(R.id.zv_ez) ZoomView mZoomView;
    @BindView(R.id.dv_ez) DirectionView mDirectionView;
    @BindView(R.id.tv_ez_talk) TouchTextView mTalkingTV;
    @BindView(R.id.gv_ez_play_menu) GridView mGridView;
    @BindView(R.id.pb_ez_play) ProgressBar mProgressBar;
    @BindView(R.id.ll_ez_cloud) LinearLayout mCloudLayout;
    @BindView(R.id.iv_ez_full_screen) ImageView mFullScreenIV;
    @BindView(R.id.iv_ez_mode) ImageView mModeIV;
    @BindView(R.id.iv_ez_cloud) ImageView mCloudIV;
    @BindView(R.id.ll_ez_menu) LinearLayout mLinearLayout;

    /**
     * Assigned on a pool worker in startPlay, so it stays null until the first start has set up
     * the SDK.
     */
    private EZOpenSDK ezOpenSDK;

    private SurfaceHolder surfaceHolder;

    /**
     * Created in startPlay and released in onStop, both inside synchronized blocks; other methods
     * read it without the lock and test it for null first.
     */
    private EZPlayer player;

    // 0: fluent, 2: HD
    private int streamMode = 0;

    /**
     * Talk and listen titles are changed by list position, so the order from
     * PlayMenu.getEZPlayMenuList must put talk at position 1 and listen at position 2.
     */
    private BaseListAdapter<PlayMenu> menuAdapter;

    private boolean fullScreen = false;

    /**
     * Read from the fragment arguments; startPlay needs all three non-empty, otherwise it posts
     * message 32773 instead of playing.
     */
    private String deviceSerial, accessToken, appKey;
    private int channelNo;
    /**
     * Prefix of the settings key under which the latest snapshot path is stored.
     */
    private String taskId;
    /**
     * When true, startPlay posts message 401 so the user enters a verify code before playback
     * begins.
     */
    private boolean encrypted;

    /**
     * Set by player messages 102 and 103 and cleared in onStop. Snapshot, talk, listen, stream
     * switch and PTZ all require it.
     */
    private boolean playing;

    /**
     * listening is flipped directly by toggleListen, while talking is changed only by player
     * messages 113, 114 and 115.
     */
    private boolean listening;
    private boolean talking;

    /**
     * Cached pool created lazily by startPlay; onStop shuts it down and nulls it, so the next
     * startPlay makes a fresh one.
     */
    private ExecutorService executor;

    /**
     * Created on the main thread in initView, so its messages are handled there.
     */
    private Handler handler;

    /**
     * Refuses with a toast until startPlay has produced both the SDK and a player, then flips the
     * layout between GONE and VISIBLE.
     */
    private void toggleCloudLayout() {
        if (ezOpenSDK == null || player == null) {
            showToast(getString(R.string.ez_play_not_init));
            return;
        }
        if (View.GONE == mCloudLayout.getVisibility()) {
            mCloudLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates one directory per call, taking the segment before the first slash and recursing on
     * the rest under it. The last segment, the text after the final slash, is never created
     * because a call without a slash returns false. Example: "a/b/x.jpeg" makes "a", recurses with
     * "b/x.jpeg" to make "a/b", then recurses with "x.jpeg", which returns false. One leading
     * slash is dropped before splitting. The result of a recursive call is not passed back up.
     */
    private boolean createDirectories(File parent, String path) {
        int index = path.indexOf("/");
        if (-1 == index) {
            return false;
        } else if (0 == index) {
            path = path.substring(index + 1, path.length());
            index = path.indexOf("/");
        }
        String dir = path.substring(0, index);
        File file;
        if (null == parent) {
            file = new File(dir);
        } else {
            file = new File(parent.getPath() + "/" + dir);
        }
        // An existing directory is reused; only a failed mkdir stops the walk with false.
        if (!file.exists()) {
            boolean mkdir = file.mkdir();
            if (!mkdir) {
                return false;
            }
        }
        // Recurses only while text follows the slash, so a path ending in a slash stops here.
        if (index < path.length() - 1) {
            createDirectories(file, path.substring(index + 1, path.length()));
        }
        return true;
    }

    private String createSnapshotPath() {
        // The file name is the current time in milliseconds, so two captures in the same
        // millisecond share a path.
        String path = PathUtils.getAppPath(getHostActivity().getPackageName()) + System.currentTimeMillis() + ".jpeg";
        logger.debug(path);
        // Creates the directories above the file so the FileOutputStream in saveSnapshot can open
        // it.
        createDirectories(null, path);
        return path;
    }

    /**
     * Needs playback to have started (message 102). On an io thread it captures a frame, writes it
     * as JPEG to a new timestamped path and records that path as the task's thumbnail. The success
     * text reaches the main thread through onNext and is shown only when silent is false.
     */
    private void saveSnapshot(final boolean silent) {
        if (player == null || !playing) {
            showToast(getString(R.string.ez_play_no_play_capture_failed));
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String path = createSnapshotPath();
                File file = new File(path);
                // A file already at this path is removed before the new image is written.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    Bitmap bitmap = player.capturePicture();
                    // JPEG quality 90 on the 0 to 100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    // The success text is emitted before the thumbnail key is written; the
                    // observer shows it on the main thread.
                    emitter.onNext(getString(R.string.ez_play_image_save));
                    // The path is stored as the device's thumbnail only after the file has been
                    // written and closed.
                    SettingsStore.putString(taskId + "thumbnail", path);
                    bitmap.recycle();
                } catch (IOException e) {
                    emitter.onError(new Throwable(getString(R.string.ez_play_image_save_failed)));
                    e.printStackTrace();
                } finally {
                    // Covers the exception path, where the stream is still open; after success it
                    // has already been closed above.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // Menu snapshots pass false and show the text; the timed snapshot from message 501
                // passes true and stays quiet.
                if (!silent) {
                    showToast(s);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only printed, so the save-failed text carried by the Throwable is
                // never shown.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The handler is made first so that messages posted by the player or the password flow have a
     * target.
     */
    private void initView() {
        handler = new FragmentHandler(this);
        initListeners();
        initMenu();
    }

    /**
     * Runs on the main thread for every message from the player or from this class. Any msg.obj
     * text is toasted unless what is 134. Example: 102 hides the progress bar, sets playing and
     * schedules 501 one second later, which saves a silent snapshot as the thumbnail.
     */
    private void onPlayMessage(Message msg) {
        logger.debug("what: " + msg.what + "obj: " + msg.obj);
        hideLoading();
        String title = msg.obj == null ? null : msg.obj.toString();
        // Message 402 from controlPtz carries the exception text and is toasted here, then ignored
        // by the switch's default branch.
        if (title != null && 134 != msg.what) {
            showToast(title);
        }
        switch (msg.what) {
            // 播放顺利
            case 102:
                mProgressBar.setVisibility(View.GONE);
                // Playing gates snapshot, talk, listen, stream switch and PTZ; the delayed 501 is
                // removed again in onStop.
                playing = true;
                // 回去定时截屏
                handler.sendEmptyMessageDelayed(501, 1000);
                break;
            // 播放失败
            case 103:
                mProgressBar.setVisibility(View.GONE);
                playing = false;
                break;
            // 播放需要密码
            case 401:
                showPasswordDialog();
                break;
            // 保存截图
            case 501:
                saveSnapshot(true);
                break;
            // 开始对讲
            case 113:
                talking = true;
                mTalkingTV.setVisibility(View.VISIBLE);
                // Position 1 is the talk entry; its title shows that talk is now open.
                menuAdapter.getItem(1).setTitle(getString(R.string.ez_play_talked));
                menuAdapter.notifyDataSetChanged();
                break;
            // 停止对讲
            case 114:
            // Both 114 and 115 end talk, and this is the only place talking is cleared.
            case 115:
                talking = false;
                mTalkingTV.setVisibility(View.INVISIBLE);
                menuAdapter.getItem(1).setTitle(getString(R.string.ez_play_talk));
                menuAdapter.notifyDataSetChanged();
                break;
            // 参数缺失
            case 32773:
                logger.debug("DeviceSerial AppKey or Token is null");
                showToast(getString(R.string.ez_play_lose_info));
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        hideLoading();
    }

    /**
     * Shows loading and runs the SDK setup on the pool so the main thread is not blocked; results
     * come back as handler messages.
     */
    private void startPlay() {
        showLoading();
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        // The task checks this captured pool, not the field, because onStop nulls the field after
        // shutting the pool down.
        final ExecutorService pool = executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any empty app key, serial or token skips setup and reports 32773.
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(deviceSerial)
                        && !TextUtils.isEmpty(accessToken)) {
                    EZOpenSDK.enableP2P(true);
                    EZOpenSDK.initLib(getHostActivity().getApplication(), appKey, "");
                    ezOpenSDK = EZOpenSDK.getInstance();
                    ezOpenSDK.setAccessToken(accessToken);
                    try {
                        // Requests the quality held in streamMode; a BaseException here is only
                        // printed and setup continues.
                        ezOpenSDK.setVideoLevel(deviceSerial, channelNo, streamMode);
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    // A stop while this task ran has shut the pool down: no player is made then.
                    synchronized (EZPlayFragment.this) {
                        if (pool.isShutdown()) return;
                        // A restart, for example from toggleStreamMode or a second onResume, stops
                        // and releases the previous player before a new one replaces it.
                        if (player != null) {
                            player.stopRealPlay();
                            player.release();
                        }
                        player = ezOpenSDK.createPlayer(deviceSerial, channelNo);
                    }
                    // An encrypted device waits for the password dialog, which sets the verify
                    // code and then calls startRealPlay.
                    if (encrypted) {
                        sendMessageWhat(401);
                    } else {
                        startRealPlay();
                    }
                } else {
                    // 参数缺失
                    sendMessageWhat(32773);
                }
            }
        });
    }

    /**
     * Each call moves the camera for a fixed burst: START, a 500 ms sleep, then STOP, at speed 1,
     * run on a pool worker so the sleep stays off the main thread.
     */
    private void controlPtz(final EZConstants.EZPTZCommand command) {
        if (ezOpenSDK == null || player == null || !playing) {
            showToast(getString(R.string.ez_play_not_init));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ezOpenSDK.controlPTZ(deviceSerial, channelNo, command, EZConstants.EZPTZAction.EZPTZActionSTART, 1);
                    Thread.sleep(500);
                    ezOpenSDK.controlPTZ(deviceSerial, channelNo, command, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
                } catch (BaseException e) {
                    // Sends message 402 with the SDK error text so onPlayMessage toasts it.
                    Message msg = handler.obtainMessage();
                    msg.obj = e.getMessage();
                    msg.what = 402;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    try {
                        ezOpenSDK.controlPTZ(deviceSerial, channelNo, command, EZConstants.EZPTZAction.EZPTZActionSTOP, 1);
                    } catch (BaseException ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from the startPlay worker, from the password dialog's worker and from onVisible on
     * the main thread.
     */
    private void startRealPlay() {
        // The player is made on the worker after the SDK starts; before that there is none.
        if (player == null) return;
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        // Handler and surface are attached before startRealPlay so the first status messages and
        // frames have a destination.
        player.setHandler(handler);
        player.setSurfaceHold(surfaceHolder);
        player.startRealPlay();
    }

    /**
     * Requires the handler built in initView.
     */
    private void sendMessageWhat(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Items are dispatched by their id, not their position: 1 snapshot, 2 talk, 3 listen, 4 and 5
     * open EZVideoListFragment with mode 1 or 2.
     */
    private void initMenu() {
        menuAdapter = new BaseListAdapter<PlayMenu>(getHostActivity(), new ArrayList<PlayMenu>(), R.layout.item_play_menu) {
            @Override
            protected void convert(ViewHolder2 holder2, PlayMenu item, int position) {
                holder2.setImageResource(R.id.iv_item_play_menu, item.getIcon());
                holder2.setText(R.id.tv_item_play_menu, item.getTitle());
            }
        };
        mGridView.setAdapter(menuAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (menuAdapter.getItem(position).getId()) {
                    case 1:
                        saveSnapshot(false);
                        break;
                    case 2:
                        toggleTalk();
                        break;
                    case 3:
                        toggleListen();
                        break;
                    case 4:
                        getHostActivity().switchFragment(EZVideoListFragment.newInstance(accessToken, deviceSerial, channelNo, encrypted, 1), true);
                        break;
                    case 5:
                        getHostActivity().switchFragment(EZVideoListFragment.newInstance(accessToken, deviceSerial, channelNo, encrypted, 2), true);
                        break;
                    default:
                        break;
                }
            }
        });
        // Items are added after the adapter and click listener are set, so the grid fills in one
        // update.
        menuAdapter.addAll(PlayMenu.getEZPlayMenuList());
    }

    private void initListeners() {
        mTalkingTV.setTouchListener(new TouchTextView.TouchListener() {
            @Override
            public void onPressChanged(boolean released) {
                // Presses are ignored until message 113 has set talking; holding down sends talk
                // status true and releasing sends false.
                if (talking) {
                    mTalkingTV.setText(getString(released ? R.string.ez_play_talk_press : R.string.ez_play_talking));
                    player.setVoiceTalkStatus(!released);
                }
            }
        });

        mDirectionView.setOnDirectionListener(new DirectionView.DirectionListener() {
            @Override
            public void onDirectionPressed(Direction direction) {

            }

            @Override
            public void onDirectionReleased(Direction direction) {
                // Presses do nothing; each release sends one half-second move in that direction.
                switch (direction) {
                    case left:
                        controlPtz(EZConstants.EZPTZCommand.EZPTZCommandLeft);
                        break;
                    case up:
                        controlPtz(EZConstants.EZPTZCommand.EZPTZCommandUp);
                        break;
                    case rigth:
                        controlPtz(EZConstants.EZPTZCommand.EZPTZCommandRight);
                        break;
                    case down:
                        controlPtz(EZConstants.EZPTZCommand.EZPTZCommandDown);
                        break;
                    default:
                        break;
                }
            }
        });
        mZoomView.setClickListener(new ZoomView.ZoomButtonListener() {
            @Override
            public void onButtonReleased(int pos) {
                // Position 0 zooms in and any other position zooms out, each as one release-driven
                // burst.
                if (pos == 0) {
                    // 放大
                    controlPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomIn);
                } else {
                    //缩小
                    controlPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomOut);
                }
            }

            @Override
            public void onButtonPressed(int pos) {

            }
        });
    }

    private void showPasswordDialog() {
        final EditText input = new EditText(getHostActivity());
        input.setHint(getString(R.string.ez_play_input_password));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHintTextColor(getResources().getColor(R.color.gray_72));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.ez_play_input_title)).setView(input);
        builder.setPositiveButton(getString(R.string.ez_play_input_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The code is trimmed, so input made only of spaces counts as empty and is refused
                // with a toast.
                final String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    showToast(getString(R.string.ez_play_input_password));
                } else {
                    // 使用密码重新播放
                    dialog.dismiss();
                    // Setting the verify code and restarting play run on the pool instead of in
                    // the click handler.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            player.setPlayVerifyCode(text);
                            startRealPlay();
                        }
                    });
                }
            }
        });

        builder.setNegativeButton(getString(R.string.ez_play_input_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void toggleListen() {
        if (null == player || !playing) {
            showToast(getString(R.string.ez_play_no_play_listener_failed));
            return;
        }
        if (listening) {
            listening = false;
            player.closeSound();
            menuAdapter.getItem(2).setTitle(getString(R.string.ez_play_listener));
            menuAdapter.notifyDataSetChanged();
            showToast(getString(R.string.ez_play_listen_close));
        } else {
            // Listening and talking are kept exclusive: starting to listen first asks the player
            // to stop talk, and talking is cleared later by message 114 or 115.
            if (talking) {
                toggleTalk();
            }
            listening = true;
            // 开始听
            player.openSound();
            menuAdapter.getItem(2).setTitle(getString(R.string.ez_play_listening));
            menuAdapter.notifyDataSetChanged();
            showToast(getString(R.string.ez_play_listen_open));
        }
    }

    private void toggleTalk() {
        if (null == player || !playing) {
            showToast(getString(R.string.ez_play_no_play_talk_failed));
            return;
        }
        // talking is not changed here; the loading text stays until the player's 113, 114 or 115
        // message reaches onPlayMessage, which hides it.
        if (talking) {
            showLoading(getString(R.string.ez_play_talk_closing));
            player.stopVoiceTalk();
        } else {
            showLoading(getString(R.string.ez_play_talk_opening));
            // Sound is closed before talk starts, the mirror of the rule in toggleListen.
            if (listening) {
                toggleListen();
            }
            player.startVoiceTalk();
        }
    }

    private void toggleStreamMode() {
        if (null == player || !playing) {
            showToast(getString(R.string.ez_play_no_play_switch_failed));
            return;
        }
        // The old stream stops first; startPlay then sets the new level and replaces the player.
        player.stopRealPlay();
        // Flips between 0 (fluent) and 2 (HD) and shows the matching icon.
        if (streamMode == 0) {
            showLoading(getString(R.string.ez_play_switch_hd));
            streamMode = 2;
            mModeIV.setImageResource(R.mipmap.icon_lc_hd);
        } else {
            showLoading(getString(R.string.ez_play_switch_sd));
            streamMode = 0;
            mModeIV.setImageResource(R.mipmap.icon_lc_fluent);
        }
        startPlay();
    }

    /**
     * Tapping the video area shows or hides the menu bar; INVISIBLE keeps its space in the layout.
     */
    private void showControlLayout() {
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void switchScreen() {
        if (fullScreen) {// 退出全屏
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            // Clears only the full-screen bit and keeps the other window flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The height is 9/16 of the shorter screen side, divided first, so it is floored. A
            // width of 1080 gives 1080/16 = 67, then 67*9 = 603, not 607.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()), (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16) * 9));
            fullScreen = false;
            mFullScreenIV.setImageResource(R.mipmap.icon_lc_fullscreen);
        } else {// 全屏
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The container takes screen height as width and screen width as height, matching the
            // landscape rotation requested above.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth()));
            fullScreen = true;
            mFullScreenIV.setImageResource(R.mipmap.icon_lc_smallscreen);
        }
    }

    /**
     * While full screen, back only leaves full screen and the event is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Only a return from another page (shown after hidden) restarts; onResume plays itself.
        if (!switchedAway) return;
        switchedAway = false;
        // The surface was set to GONE in onInvisible and must be visible again before play
        // resumes.
        if (null != mSurfaceView) {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        startRealPlay();
    }

    /**
     * Set in onInvisible when the fragment is hidden, cleared in onVisible, so only a return from
     * another page restarts play here.
     */
    private boolean switchedAway;

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Only hiding for another page switches away; onPause stops playback itself.
        if (!isHidden()) return;
        switchedAway = true;
        if (null != mSurfaceView) {
            mSurfaceView.setVisibility(View.GONE);
        }

        // The player is stopped but kept, so onVisible can restart the same instance.
        if (null != player) {
            player.stopRealPlay();
        }
    }

    /**
     * Passes each message to onPlayMessage on the thread it was created on, looked up through a
     * weak reference, and drops it once that reference is cleared.
     */
    private class FragmentHandler extends Handler {
        private WeakReference<EZPlayFragment> fragmentRef;

        private FragmentHandler(EZPlayFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != fragmentRef.get()) {
                fragmentRef.get().onPlayMessage(msg);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the bound views are ready for the listeners and the grid
        // adapter.
        initView();
    }

    @OnClick({R.id.iv_ez_cloud, R.id.iv_ez_full_screen, R.id.iv_ez_mode, R.id.rl_ez_play})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ez_cloud:
                toggleCloudLayout();
                break;
            case R.id.iv_ez_full_screen:
                switchScreen();
                break;
            case R.id.iv_ez_mode:
                toggleStreamMode();
                break;
            case R.id.rl_ez_play:
                showControlLayout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            taskId = getArguments().getString("tid");
            deviceSerial = getArguments().getString("serial");
            accessToken = getArguments().getString("token");
            appKey = getArguments().getString("app_key");
            encrypted = getArguments().getBoolean("encrypt");
            channelNo = getArguments().getInt("channel");
            // The token is printed only when it is empty or null; any other value is replaced by a
            // mask.
            logger.info("mToken: " + (TextUtils.isEmpty(accessToken) ? accessToken : "***") + "  mDeviceSerial:" + deviceSerial + "  mChannelNo:" + channelNo + "  appKey = " +
                    appKey + "  mIsEncrypt = " + encrypted);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ez_play, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Play starts on each resume; startPlay replaces any player that is still there.
        startPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pool is shut down first so a startPlay task still running sees isShutdown and makes
        // no new player.
        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }
        // Holding the same monitor as startPlay stops a release from running while a player is
        // being created.
        synchronized (this) {
            if (null != player) {
                player.stopRealPlay();
                player.release();
                player = null;
            }
        }
        playing = false;
        if (handler != null) {
            // Removes a pending timed snapshot so none runs after the stop.
            handler.removeMessages(501);
        }
    }

    @OnTouch({R.id.iv_ez_cloud, R.id.iv_ez_full_screen, R.id.iv_ez_mode})
    public boolean onTouch(View v, MotionEvent event) {
        // Each press plays a 100 ms pulse that scales the view down to 0.94 and back.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f)
            ).setDuration(100).start();
        }
        // Returning false leaves the touch unconsumed, so the click handler still runs.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar.setVisibility(View.VISIBLE);
        // Full width with a 16:9 height, divided first so it is floored: a width of 720 gives
        // 720/16 = 45, then 45*9 = 405.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenWidth() / 16) * 9));
        // startRealPlay hands this holder to each player it starts.
        surfaceHolder = mSurfaceView.getHolder();
    }
}
