/*
 * Shows a live video stream for one device with a channel strip, a menu grid, direction and zoom
 * controls, snapshot, recording, listen, talk, cloud panel and full-screen toggles. Arguments read
 * in onCreate feed setupView, which builds the adapters and controls in onActivityCreated;
 * onResume then rebuilds the channel list, replaces the player and starts playing the first
 * channel. Player and talk callbacks post numeric messages to a PlayHandler, whose handleMsg sets
 * the playing, recording and talking flags that the user actions check first. stopPlay, run on
 * pause, on hide, on channel tap and on mode switch, ends recording, talk and listening before it
 * touches the player.
 */
package com.welnonor.smartalarm.lc;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.media.sdk.listener.PlayEventListener;
import lib.media.sdk.listener.TalkEventListener;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Direction;
import com.welnonor.smartalarm.entity.PlayMenu;
import com.welnonor.smartalarm.entity.lc.DeviceInfo;
import com.welnonor.smartalarm.entity.lc.ErrorCode;
import com.welnonor.smartalarm.frame.annotation.ErrorMessage;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.welnonor.smartalarm.frame.recycler.XAdapter;
import com.welnonor.smartalarm.frame.ui.DirectionView;
import com.welnonor.smartalarm.frame.ui.ZoomView;
import com.welnonor.smartalarm.lc.model.ChannelInfo;
import com.welnonor.smartalarm.lc.model.PtzCommand;
import com.welnonor.smartalarm.util.ChannelNameUtil;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.lechange.opensdk.media.m;
import com.lechange.opensdk.media.p;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LCPlayFragment extends BaseFragment {
    @BindView(R.id.fl_lc_play)
    FrameLayout mFrameLayout;
    @BindView(R.id.pb_lc_play)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_lc_menu)
    LinearLayout mLinearLayout;
    @BindView(R.id.tv_lc_record)
    TextView mRecordTV;
    @BindView(R.id.ll_lc_cloud)
    LinearLayout mCloudLayout;
    @BindView(R.id.gv_lc_play_menu)
    GridView mGridView;
    @BindView(R.id.rv_lc_play_channel)
    RecyclerView mRecyclerView;
    @BindView(R.id.dv_lc)
    DirectionView mDirectionView;
    @BindView(R.id.zv_lc)
    ZoomView mZoomView;
    @BindView(R.id.rl_lc_play)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.iv_lc_full_screen)
    ImageView mFullScreenIV;
    @BindView(R.id.iv_lc_mode)
    ImageView mModeIV;
    @BindView(R.id.iv_lc_cloud)
    ImageView mCloudIV;
    @BindView(R.id.iv_lc_recording)
    ImageView mRecordingIV;
    @BindView(R.id.tv_lc_recording_time)
    TextView mRecordingTimeTV;

    /**
     * Replaced on every onResume by initPlayer and released in onDestroyView; it stays null until
     * the first onResume, which is why stopPlay checks it.
     */
    private m player;
    /**
     * Filled lazily on the first recording as the external storage root plus
     * "/<package>/lc/record"; a value set earlier is kept, and the save-path toast shows it
     * followed by the device id.
     */
    public String recordPath;
    /**
     * Stays null until queryDeviceInfo finds an entry whose id equals deviceId, and is never
     * replaced once set; startPlay reads its channel list to decide whether a password is needed.
     */
    private DeviceInfo deviceInfo;
    private PermissionHelper permissionHelper;
    private XAdapter<Integer> channelAdapter;
    private BaseListAdapter<PlayMenu> menuAdapter;

    private String tid;
    private String channelLabel;
    private String accessToken;
    private String deviceId;
    /**
     * Read as a bit mask: toggleTalk needs bit 8 and toggleCloud needs bit 0x40.
     */
    private int ability;
    /**
     * Channel numbers from the arguments; each one is shown as label plus (number + 1) and is used
     * directly as channelIndex.
     */
    private List<Integer> channelList;
    /**
     * Holds the chosen channel's value, not its adapter position, and is passed to the player, the
     * video lists and the PTZ call, and also used as an index into the device's channel list.
     */
    private int channelIndex;
    /**
     * Is 1 after setupView when a token and device id exist, otherwise it keeps the default 0;
     * switchMode flips it between 0 and 1 before restarting playback.
     */
    private int streamMode;

    /**
     * Created lazily in onResume or postMessage; PlayerCallback drops error codes while it is
     * still null.
     */
    private Handler handler;
    /**
     * Set true only by the play-started message and cleared by stopPlay; capture, voice, talk,
     * record, mode, cloud and PTZ all refuse to act while it is false.
     */
    private boolean playing = false;
    private boolean listening = false;
    private boolean talking = false;
    private boolean recording = false;
    private boolean cloudOn = false;
    private boolean fullScreen = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before onResume, because onResume fills channelAdapter, which only setupView
        // creates.
        setupView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the keys "tid", "token", "deviceId", "ability" and "channel"; when arguments are
        // missing the token and device id stay null and setupView shows the request-failed toast.
        if (getArguments() != null){
            tid = getArguments().getString("tid");
            accessToken = getArguments().getString("token");
            deviceId = getArguments().getString("deviceId");
            ability = getArguments().getInt("ability");
            channelList = getArguments().getIntegerArrayList("channel");
            logger.info("onCreate mTid :  " + tid + " mDeviceId :  " + deviceId
                    + " mAbility :  " + ability + " mChannelList: " + channelList.size());
        }

        // When the stored "channel_type" flag is false the localized label is used, otherwise
        // "ch", so channel 0 is shown as "ch1".
        if (!SettingsStore.getBoolean("channel_type")) {
            channelLabel = getString(R.string.lc_video_channel);
        } else {
            channelLabel = "ch";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lc_play, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the current player is released here; onResume builds a fresh one next time.
        if (player != null) {
            player.v();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null error means the stop shows no toast.
        stopPlay(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null == handler) {
            handler = new PlayHandler(this);
        }
        // Cleared before adding so that repeated resumes don't stack duplicate channels.
        channelAdapter.clearData();
        channelAdapter.addData(channelList);
        // Must come before startPlay, which calls into the player.
        initPlayer();
        // With an empty channel list nothing is started; otherwise the first channel's value
        // becomes channelIndex.
        if (0 < channelAdapter.getItemCount()) {
            channelIndex = channelAdapter.getItem(0);
            startPlay();
        }
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, Back first returns to the small layout and consumes the event.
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
        // Child 0 is the first view in mFrameLayout, which initPlayer clears and hands to the
        // player; it is hidden in onInvisible and shown again here.
        if (mFrameLayout != null && mFrameLayout.getChildCount() > 0) {
            mFrameLayout.getChildAt(0).setVisibility(View.VISIBLE);
        }
        startPlay();
    }

    /**
     * Set only when onInvisible runs while the fragment is hidden, and cleared by the next
     * onVisible.
     */
    private boolean switchedAway;

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Only hiding for another page switches away; onPause stops playback itself.
        if (!isHidden()) return;
        switchedAway = true;
        if (mFrameLayout != null && mFrameLayout.getChildCount() > 0) {
            mFrameLayout.getChildAt(0).setVisibility(View.GONE);
        }
        stopPlay(null);
    }

    @OnTouch({R.id.iv_lc_mode, R.id.iv_lc_cloud, R.id.iv_lc_full_screen, R.id.tv_lc_record})
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Scales the touched view 1 to 0.94 and back to 1 over 100 ms as press feedback.
            final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f));
            oa.setDuration(100);
            oa.start();
        }

        // Returning false leaves the event unconsumed, so the matching onClick still fires.
        return false;
    }

    @OnClick({R.id.rl_lc_play, R.id.iv_lc_mode, R.id.iv_lc_cloud, R.id.iv_lc_full_screen, R.id.tv_lc_record})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lc_play:
                showControlLayout();
                break;
            case R.id.iv_lc_mode:
                switchMode();
                break;
            case R.id.iv_lc_cloud:
                toggleCloud();
                break;
            case R.id.iv_lc_full_screen:
                switchScreen();
                break;
            case R.id.tv_lc_record:
                startRecording();
                break;

        }
    }


    private void setupView() {
        // The height is computed as width / 16 * 9 in integer math, so a 1080 px width gives 67 *
        // 9 = 603 rather than 607.
        mRelativeLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.getScreenWidth() / 16 * 9));
        initAdapters();
        initControls();
        // Without a token or device id, playback is marked off and the recording animation and
        // stream mode are never set up.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(deviceId)) {
            playing = false;
            mProgressBar.setVisibility(View.INVISIBLE);
            showToast(getString(R.string.lc_video_request_failed));
        } else {
            // The recording icon uses a background because setRecordingAnim casts getBackground()
            // to AnimationDrawable; clearing the image keeps that background visible.
            mRecordingIV.setBackgroundResource(R.drawable.anim_hm_record);
            mRecordingIV.setImageDrawable(null);
            streamMode = 1;
        }
    }

    /**
     * Each call makes a new "<millis>.jpg" name under "<storage>/<package>/thumb/" and creates the
     * folders before returning the path.
     */
    private static String createThumbPath(String packName) {
        String thumbsFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + packName + "/thumb/";
        String thumbPath = thumbsFolder + System.currentTimeMillis() + ".jpg";
        createDirs(null, thumbPath);
        return thumbPath;
    }

    /**
     * Splits at the first "/", creates that segment under parent, then recurses on the rest;
     * "a/b/c.jpg" creates a, then a/b, and stops at "c.jpg" because no "/" is left, so the file
     * name is never made a folder.
     */
    private static boolean createDirs(File parent, String nextDirs) {
        int firstSeparator = nextDirs.indexOf("/");
        if (firstSeparator == -1) {
            return false;
        }

        // A single leading "/" is dropped and the split point is looked up again in the shorter
        // string.
        if (firstSeparator == 0) {
            nextDirs = nextDirs.substring(firstSeparator + 1, nextDirs.length());
            firstSeparator = nextDirs.indexOf("/");
        }

        String currentPath = nextDirs.substring(0, firstSeparator);
        File currentDir;
        if (parent == null) {
            currentDir = new File(currentPath);
        } else {
            currentDir = new File(parent.getPath() + "/" + currentPath);
        }

        // The result of the recursive call is not used; true only means this level's folder exists
        // or was made.
        if (currentDir.exists() || currentDir.mkdir()) {
            // Recursion happens only if text remains after the separator, so "a/" stops once a
            // exists.
            if (firstSeparator < nextDirs.length() - 1) {
                createDirs(currentDir, nextDirs.substring(firstSeparator + 1, nextDirs.length()));
            }
            return true;
        }

        return false;
    }

    private void initAdapters() {
        menuAdapter = new BaseListAdapter<PlayMenu>(getHostActivity(), new ArrayList<>(), R.layout.item_play_menu) {
            @Override
            protected void convert(ViewHolder2 holder2, PlayMenu item, int position) {
                holder2.setImageResource(R.id.iv_item_play_menu, item.getIcon());
                holder2.setText(R.id.tv_item_play_menu, item.getTitle());
            }
        };
        mGridView.setAdapter(menuAdapter);

        channelAdapter = new XAdapter<Integer>(getHostActivity(), new ArrayList<>(), R.layout.item_hm_play_channel) {
            @Override
            public void convert(ViewHolder holder, Integer item) {
                TextView channelTV = (TextView) holder.getView(R.id.tv_item_hm_play_channel_name);
                // The label plus a one-based number, such as "ch1" for item 0, is passed to
                // ChannelNameUtil.getChannelName for the shown text.
                channelTV.setText(ChannelNameUtil.getChannelName(getHostActivity(), channelLabel + (item + 1)));
            }
        };
        mRecyclerView.setAdapter(channelAdapter);
        // One dp between channel items; see ChannelSpacingDecoration for the last-item rule.
        mRecyclerView.addItemDecoration(new ChannelSpacingDecoration(1));
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        channelAdapter.setOnItemSelectListener(new XAdapter.ItemSelectListener<Integer>() {
            @Override
            public void onItemClick(ViewHolder v, Integer item, int position) {
                mProgressBar.setVisibility(View.VISIBLE);
                // The tapped value becomes channelIndex before stopPlay, so recording, talk and
                // listening end before the new channel starts.
                channelIndex = item;
                stopPlay(null);
                startPlay();
            }

            @Override
            public void onItemLongClick(ViewHolder v, Integer item, int position) {
                /* ignored */
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayMenu playMenu = menuAdapter.getItem(position);

                // Switches on the menu item's id, not its position; ids outside 1 to 6 do nothing.
                // Titles are still updated by position, so the list from
                // PlayMenu.getLCPlayMenuList must keep talk at position 1 and listen at position
                // 2.
                switch (playMenu.getId()) {
                    case 1:
                        capture(false);
                        break;
                    case 2:
                        toggleTalk();
                        break;
                    case 3:
                        toggleVoice();
                        break;
                    case 4:
                        openVideoList(2);
                        break;
                    case 5:
                        openVideoList(1);
                        break;
                    case 6:
                        getHostActivity().switchFragment(
                                LCRecordListFragment.newInstance(
                                        deviceId, channelIndex),
                                true);
                        break;
                }
            }
        });
        // Items are added after the click listener is in place.
        menuAdapter.addAll(PlayMenu.getLCPlayMenuList());
    }

    private void initControls() {
        mDirectionView.setOnDirectionListener(new DirectionView.DirectionListener() {
            @Override
            public void onDirectionPressed(Direction direction) {
            }

            @Override
            public void onDirectionReleased(Direction direction) {
                // Only a release sends a command: one Move at Short speed per release, while
                // presses are ignored.
                switch (direction) {
                    case left:
                        sendPtz(PtzCommand.PtzDirection.Left);
                        break;

                    case up:
                        sendPtz(PtzCommand.PtzDirection.Up);
                        break;

                    case rigth:
                        sendPtz(PtzCommand.PtzDirection.Right);
                        break;

                    case down:
                        sendPtz(PtzCommand.PtzDirection.Down);
                        break;
                }
            }
        });

        mZoomView.setClickListener(new ZoomView.ZoomButtonListener() {
            @Override
            public void onButtonPressed(int index) {
            }

            @Override
            public void onButtonReleased(int index) {
                // Button 0 ("+") zooms in and any other index zooms out.
                if (0 == index) {
                    sendPtz(PtzCommand.PtzDirection.ZoomIn);
                }else {
                    sendPtz(PtzCommand.PtzDirection.ZoomOut);
                }
            }
        });
    }

    private void initPlayer() {
        // An existing player is released and its views are removed so the frame never holds two
        // players' views.
        if (player != null) {
            player.v();
            mFrameLayout.removeAllViews();
        }
        player = new m();
        player.d(getHostActivity(), mFrameLayout, 1);
        // The callback is registered so that play results and play start reach handleMsg through
        // the handler.
        player.n(new PlayerCallback());
    }

    private void capture(final boolean silently) {
        // Silent captures skip both the playing check and every toast; handleMsg uses this right
        // after a play starts.
        if (!playing && !silently) {
            showToast(getString(R.string.lc_video_no_play_capture_failed));
            return;
        }

        // A new timestamped file is made for every capture, so older thumbnails stay on disk.
        String thumbPath = createThumbPath(getHostActivity().getPackageName());
        int result = player.o(thumbPath);
        // The thumbnail path is stored under the key the device list reads (tid + "thumbnail")
        // and the media scan runs only when player.o returns 1. On failure nothing is stored.
        if (1 == result) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{thumbPath}, null, null);
            SettingsStore.putString(tid + "thumbnail", thumbPath);
            if (!silently) {
                Toast.makeText(getActivity(), getString(R.string.lc_video_image_saved), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!silently) {
                Toast.makeText(getActivity(), getString(R.string.lc_video_capture_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void toggleVoice() {
        if (!playing) {
            showToast(getString(R.string.lc_video_no_play_voice_failed));
            return;
        }

        // The loading indicator is hidden inside stopListening and startListening, whichever runs.
        showLoading();

        if (listening) {
            stopListening();
        } else {
            // Talk is stopped before listening starts, and startTalk in turn stops listening, so
            // these paths never leave both on.
            stopTalk();
            startListening();
        }
    }

    private boolean stopListening() {
        // The flag is cleared before the call, so even a failed stop leaves listening false; only
        // the title update depends on a result of 1.
        listening = false;
        int r = player.q();
        hideLoading();
        if (1 == r) {
            menuAdapter.getItem(2).setTitle(getString(R.string.lc_video_listener));
            menuAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private boolean startListening() {
        // listening turns true only when the call returns 1, so a failure leaves the title
        // unchanged.
        int r = player.f();
        hideLoading();

        if (1 == r) {
            listening = true;
            menuAdapter.getItem(2).setTitle(getString(R.string.lc_video_listening));
            menuAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private void startRecording() {
        if (!playing) {
            showToast(getString(R.string.lc_video_no_play_record_failed));
            return;
        }

        // A fresh helper is kept in the field so that onRequestPermissionsResult can forward the
        // answer to it.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean permit) {
                if (permit) {
                    tryRecord();
                } else {
                    showToast(getString(R.string.lc_video_no_permissions_to_record));
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        }).request(getHostActivity());
    }

    private void tryRecord() {
        // Checked again because playback may have stopped while the permission prompt was open.
        if (!playing) {
            showToast(getString(R.string.lc_video_no_play_record_failed));
            return;
        }

        boolean permission = PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission) {
            // Acts as a toggle: when not recording it starts a file and posts 109 or 110; when
            // recording it stops and posts 32848 for the UI cleanup.
            if (!recording) {
                boolean result = startRecordFile();
                if (result) {
                    postMessage(109);
                } else {
                    postMessage(110);
                }
            } else {
                stopRecord();
                postMessage(32848);
            }
        } else {
            showToast(getString(R.string.lc_video_no_permissions_to_record));
        }
    }

    private boolean startRecordFile() {

        // The file ends up at "<recordPath>/<deviceId>/<millis>.mp4"; folder errors are only
        // logged and the player call still goes ahead.
        if (recordPath == null) {
            recordPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getHostActivity().getPackageName() + "/lc/record";
        }
        try {
            File file = new File(recordPath + "/" + deviceId);
            if (!file.exists()) {
                file.mkdirs();
                logger.info("文件夹创建成功1？  " + file.exists());
            }
            logger.info("文件夹创建成功2？  " + file.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String recFile
                = recordPath + "/" + deviceId + "/" + System.currentTimeMillis() + ".mp4";

        // Only a return value of 1 counts as started; the recording flag itself is set later, when
        // message 109 is handled.
        return 1 == player.p(recFile);
    }

    private void stopRecord() {
        // Clears the flag and the label at once; the animation, the timer and the save toast are
        // handled by message 32848.
        player.s();
        recording = false;
        mRecordTV.setText(getString(R.string.lc_video_record));
    }

    /**
     * Reads time as seconds: 3725 gives hour 1, min 2, sec 5 and shows "01：02：05". Minutes wrap at
     * 60, hours don't, so 100 hours or more show three digits.
     */
    private void updateRecordTime(Long time) {
        final int min = (int) (time / 60 % 60);
        final int sec = (int) (time % 60);
        final int hour = (int) (time / 3600);

        String minStr = min + "";
        String secStr = sec + "";
        String hourStr = hour + "";
        if (min < 10) {
            minStr = "0" + min;
        }
        if (sec < 10) {
            secStr = "0" + sec;
        }
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        mRecordingTimeTV.setText(hourStr + "：" + minStr + "：" + secStr);
    }

    private void toggleTalk() {
        if (!playing) {
            showToast(getString(R.string.lc_video_no_play_talk_failed));
        } else {
            // Bit 8 of ability must be set: ability 12 (8 + 4) passes, ability 4 fails.
            if (0 == (ability & 8)) {
                showToast(getString(R.string.lc_video_no_talk));
            } else {
                if (talking) {
                    stopTalk();
                } else {
                    startTalk();
                }
            }
        }
    }

    private void startTalk() {
        // Talk opens asynchronously: MediaCallback posts 32833 or 32832, and handleMsg hides this
        // loading text and sets talking.
        showLoading(getString(R.string.lc_video_talk_opening));
        stopListening();
        p.c(new MediaCallback());
        p.a(accessToken, deviceId);
    }

    /**
     * Always resets the flag and the title at position 1, whether or not talk was actually open.
     */
    private void stopTalk() {
        p.d();
        p.c(null);
        talking = false;
        menuAdapter.getItem(1).setTitle(getString(R.string.lc_video_talk));
        menuAdapter.notifyDataSetChanged();
    }

    private void switchScreen() {
        // Leaving full screen returns to portrait and sizes the box from the smaller screen side,
        // because width and height may still reflect landscape: 1080 px gives 1080 × 603.
        if (fullScreen) {
            WindowManager.LayoutParams attr = getHostActivity().getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attr);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()),
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            fullScreen = false;
            mFullScreenIV.setImageResource(R.mipmap.icon_lc_fullscreen);
        } else {
            WindowManager.LayoutParams attr = getHostActivity().getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attr);
            // Landscape is requested and the box is sized height × width, so a 1080 × 1920
            // portrait screen gives 1920 × 1080.
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(),
                    ScreenUtils.getScreenWidth()));
            fullScreen = true;
            mFullScreenIV.setImageResource(R.mipmap.icon_lc_smallscreen);
        }
    }

    private void switchMode() {
        if (!playing) {
            showToast(getString(R.string.lc_video_no_play_switch_failed));
            return;
        }

        showLoading(getString(R.string.lc_video_switching));
        // Mode 0 switches to 1 with the fluent icon and any other value switches to 0 with the HD
        // icon; the stream is then restarted in the new mode.
        if (0 == streamMode) {
            streamMode = 1;
            mModeIV.setImageResource(R.mipmap.icon_lc_fluent);
        } else {
            streamMode = 0;
            mModeIV.setImageResource(R.mipmap.icon_lc_hd);
        }

        stopPlay(null);
        startPlay();
    }

    private void showControlLayout() {
        // Tapping the video area toggles the control bar between VISIBLE and INVISIBLE, so its
        // space stays reserved.
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void toggleCloud() {
        if (!playing) {
            showToast(getString(R.string.lc_video_no_play_cloud_failed));
        } else {
            // Bit 0x40 (64) must be set: ability 72 (64 + 8) allows both cloud and talk, ability 8
            // allows only talk.
            if (0 != (ability & 0x40)) {
                if (cloudOn) {
                    mCloudLayout.setVisibility(View.GONE);
                    cloudOn = false;
                    mCloudIV.setImageResource(R.mipmap.icon_cloud_off);
                } else {
                    mCloudLayout.setVisibility(View.VISIBLE);
                    cloudOn = true;
                    mCloudIV.setImageResource(R.mipmap.icon_cloud_on);
                }
            } else {
                showToast(getString(R.string.lc_video_no_cloud));
            }
        }
    }

    /**
     * Menu id 4 opens type 2 and id 5 opens type 1, both with the current channel.
     */
    private void openVideoList(int type) {
        getHostActivity().switchFragment(
                LCVideoListFragment.newInstance(
                        type, accessToken, deviceId, channelIndex),
                true);
    }

    private void setRecordTimer(boolean start) {
        if (start) {
            mRecordingTimeTV.setText(null);
            mRecordingTimeTV.setVisibility(View.VISIBLE);
            // Each tick's number goes to updateRecordTime, which reads it as seconds; stopping
            // uses the static ProgressTimer.cancel.
            ProgressTimer.start(1L, new ProgressTimer.TimerListener() {
                @Override
                public void onTick(long number) {
                    logger.debug("number: " + number);
                    updateRecordTime(number);
                }
            });
        } else {
            mRecordingTimeTV.setVisibility(View.GONE);
            ProgressTimer.cancel();
        }
    }

    private void setRecordingAnim(boolean start) {
        // The cast relies on the AnimationDrawable background that setupView set when credentials
        // were present.
        AnimationDrawable animationDrawable = (AnimationDrawable) mRecordingIV.getBackground();
        if (start) {
            mRecordingIV.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            mRecordingIV.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    }

    private void queryDeviceInfo() {
        // Loads the device list, keeps the first entry matching deviceId if none is cached yet,
        // and then posts 1012 even when a match was found. The user sees play-failed once, and the
        // next startPlay can ask for a password.
        DeviceManager.getInstance().setAccessToken(accessToken)
                .setDeviceLoadCallback(new DeviceManager.DeviceLoadCallback() {
                    @Override
                    public void onLoaded(List<DeviceInfo> infos) {
                        if (infos != null && deviceInfo == null) {
                            for (DeviceInfo info : infos) {
                                if (info.getDeviceId().equals(deviceId)) {
                                    deviceInfo = info;
                                    break;
                                }
                            }
                        }
                        postMessage(1012);
                    }
                })
                .loadDevices();
    }

    private void showPasswordDialog() {
        final EditText editText = new EditText(getHostActivity());
        editText.setHint(getString(R.string.lc_video_input_password));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password field hides its input; the hint color is read from the resources.
        editText.setHintTextColor(getResources().getColor(R.color.gray_72));
        AlertDialog.Builder mDialog = new AlertDialog.Builder(getContext());
        mDialog.setTitle(getString(R.string.lc_video_input_title))
                .setView(editText)
                .setPositiveButton(getString(R.string.lc_video_input_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank input, after trimming, cancels the attempt and hides the progress
                        // bar; otherwise the password is passed to player.j with the same channel
                        // and mode that startPlay uses.
                        String str = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(str)) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            showToast(getString(R.string.lc_video_input_password));
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            player.j(accessToken,deviceId,str,channelIndex, streamMode);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.lc_video_input_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling hides the progress bar that startPlay showed.
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                })
                .create()
                .show();
    }

    private void startPlay() {
        mProgressBar.setVisibility(View.VISIBLE);
        boolean encrypt = false;
        // A password is asked for only when device info is cached and the list has an entry at
        // channelIndex whose getEncrypt() is 1; channel value 2 needs at least three entries.
        if (deviceInfo != null) {
            List<ChannelInfo> channelInfos = deviceInfo.getChannels();
            if(channelInfos!= null
                    && channelInfos.size() > channelIndex
                    && channelInfos.get(channelIndex).getEncrypt() == 1){
                encrypt = true;
            }
        }


        if(encrypt){
            showPasswordDialog();
        }else{
            player.i(accessToken, deviceId, channelIndex, streamMode);
        }
    }

    private void stopPlay(String error) {
        // 32848 is posted before stopRecord, and the handler runs it later, so the recording UI is
        // reset after the player stops.
        if (recording) {
            postMessage(32848);
            stopRecord();
        }
        if (talking) stopTalk();
        if (listening) stopListening();
        if (player != null) player.u();
        playing = false;
        // An error toast appears only for a non-empty error.
        if (!TextUtils.isEmpty(error)) showToast(error);
    }

    private void sendPtz(PtzCommand.PtzDirection direction) {
        // PTZ taps are ignored unless playing; the control result is only logged.
        if (!playing) {
            return;
        }
        PtzCommand ptzCommand = new PtzCommand(PtzCommand.PtzAction.Move, direction);
        ptzCommand.setSpeed(PtzCommand.PtzSpeed.Short);
        DeviceManager deviceManager = DeviceManager.getInstance().setAccessToken(accessToken);
        deviceManager.setControlCallback(new DeviceManager.ControlCallback() {
            @Override
            public void onControlResult(boolean b, String s) {
                logger.warn("OnControlPtzListener -- succeed " + b + " " + s);
            }
        }).controlPtz(deviceId, channelIndex, ptzCommand);
    }

    private void postMessage(int msg) {
        // Any message posted before onResume creates the handler lazily; handleMsg then runs on
        // that handler's looper, after the current call returns.
        if (null == handler) {
            handler = new PlayHandler(this);
        }
        handler.sendEmptyMessage(msg);
    }

    // Maps an error code to the message of the matching ErrorCode field
    private String errorMessage(String code) {
        // Only fields whose names start with "LC" are compared. Each must hold a String and carry
        // @ErrorMessage, or the cast or getAnnotation lookup fails. The argument to field.get is
        // ignored for static fields.
        for (Field field : ErrorCode.class.getDeclaredFields()) {
            // The match ignores case; when nothing matches, the fallback is the error-code text
            // followed by the raw code.
            if (field.getName().startsWith("LC")) {
                try {
                    if (((String) field.get(ErrorCode.class)).equalsIgnoreCase(code)) {
                        return field.getAnnotation(ErrorMessage.class).message();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return getString(R.string.lc_video_error_code) + code;
    }

    private void handleMsg(Message msg) {
        // Every message, including ones this switch ignores, hides the loading indicator first.
        hideLoading();
        switch (msg.what) {
            // play error
            case 32768:
                mProgressBar.setVisibility(View.INVISIBLE);
                if (msg.obj != null) {
                    // Code "7" starts a device lookup only when no device info is cached yet;
                    // otherwise it goes straight to the play-failed message.
                    if(msg.obj.toString().equals("7")){
                        if(deviceInfo == null){
                            queryDeviceInfo();
                        }else {
                            postMessage(1012);
                        }
                    }else {
                        // The cast holds because PlayerCallback always posts the code string as
                        // obj.
                        String code = (String) msg.obj;
                        String message = errorMessage(code);
                        logger.info("----  XHandler  ---  " + message);
                        showToast(message);
                    }

                }
                break;
            case 1012:
                showToast(getString(R.string.lc_video_play_failed));
                break;

            // play started
            case 32771:
                playing = true;
                // Each successful play start takes a silent thumbnail and stores its path under
                // tid + "thumbnail".
                capture(true);
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
            // record started
            case 109:
                // Set only after startRecordFile returned 1, so a failed start never marks
                // recording.
                recording = true;
                mRecordTV.setText(getString(R.string.lc_video_recording));
                setRecordingAnim(true);
                setRecordTimer(true);
                showToast(getString(R.string.lc_video_record_start));
                break;

            // record stopped
            case 32848:
                setRecordingAnim(false);
                setRecordTimer(false);
                mRecordTV.setText(getString(R.string.lc_video_record));
                // This message is posted only when a running recording is stopped, so the save
                // path is always shown, even though stopRecord has already cleared the flag.
                showToast(getString(R.string.lc_video_record_save_path) + recordPath + "/" + deviceId);
                recording = false;
                break;

            // record failed
            case 110:
                // Undoes the recording UI after startRecordFile returned something other than 1.
                recording = false;
                setRecordingAnim(false);
                setRecordTimer(false);
                mRecordTV.setText(getString(R.string.lc_video_record));
                showToast(getString(R.string.lc_video_record_failed));
                break;

            // talk opened
            case 32833:
                // The title at position 1 shows the talking state; toggleTalk reads this flag on
                // the next tap.
                talking = true;
                menuAdapter.getItem(1).setTitle(getString(R.string.lc_video_talking));
                menuAdapter.notifyDataSetChanged();
                break;

            // talk open failed
            case 32832:
                talking = false;
                showToast(getString(R.string.lc_video_talk_open_failed));
                // stopTalk also resets the talk title back to its idle text.
                stopTalk();
                break;
        }
    }

    private class PlayHandler extends Handler {
        /**
         * The fragment is held weakly and checked before each dispatch, so messages for a
         * collected fragment are dropped.
         */
        private WeakReference<LCPlayFragment> fragmentRef;

        private PlayHandler(LCPlayFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleMsg(msg);
            }
        }
    }

    private class ChannelSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Spacing in pixels, converted once from dp.
         */
        int spacing;

        public ChannelSpacingDecoration(int dpSpacing) {
            this.spacing = ScreenUtils.dp2px(dpSpacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = channelAdapter.getItemCount();
            int index = parent.getChildAdapterPosition(view);
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
            // Every item gets spacing on the left, top and bottom, and on the right except the
            // last: with three channels, positions 0 and 1 get it and position 2 gets 0.
            if (index != count - 1) {
                outRect.right = spacing;
            } else {
                outRect.right = 0;
            }
        }
    }

    private class PlayerCallback extends PlayEventListener {
        @Override
        public void onPlayerResult(String code, int resultSource) {
            // Code "0" is the stream connected; any other code is a play error.
            if (!"0".equals(code) && handler != null) {
                handler.obtainMessage(32768, code).sendToTarget();
            }
        }

        @Override
        public void onPlayBegan() {
            // Posted through postMessage so that playing is set on the handler's thread.
            postMessage(32771);
        }
    }

    private class MediaCallback extends TalkEventListener {
        @Override
        public void onTalkResult(String error, int type) {
            // Only type 0 results are handled: error "0" posts 32833 (talk opened), any other
            // error posts 32832, and other types are ignored.
            if (type == 0) {
                postMessage("0".equals(error) ? 32833 : 32832);
            }
        }
    }
}
