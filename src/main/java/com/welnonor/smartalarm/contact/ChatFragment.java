/*
 * Shows a chat screen for one thing or group, identified by the "Tid" argument. It loads message
 * history over HTTP, receives live messages through the event bus, and sends text or images with
 * ThingsSDK.pushMessage. Live messages pass through a main-thread Handler before the adapter
 * changes. Pulling down fetches the page before the stored last message id. Picking an image
 * returns through onFragmentResult. The image is then shrunk on a background runner and
 * Base64-encoded before it is sent. Image thumbnails open a full-screen viewer once read
 * permission is granted, and that viewer can save an image to external storage.
 */
package com.welnonor.smartalarm.contact;

import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.contact.ContactBody;
import com.welnonor.smartalarm.entity.contact.ContactResult;
import com.welnonor.smartalarm.entity.contact.ImageData;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.image.ImageSelectorFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.drasatia.frame.widget.picture.PictureDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 对讲
 */

public class ChatFragment extends BaseFragment implements TextWatcher {
    /**
     * Target id read from the "Tid" argument in onCreate; it is compared with each incoming
     * message's to/from fields and inserted into every request URL and push payload.
     */
    private String chatId;
    /**
     * Cache entry for chatId. It supplies the toolbar title and group type, and it holds the last
     * message id that pull-to-refresh uses as its paging anchor.
     */
    private Things thingsInfo;

    /**
     * Count of live messages that arrived while the list was not at the bottom. It resets to 0
     * once the last row is visible again.
     */
    private int unreadCount;
    /**
     * True while the last list row is visible (set in onScroll). New messages then jump the list
     * to the bottom instead of raising the unread badge.
     */
    private boolean autoScroll = true;
    /**
     * Becomes true after a 503 from the "/message/last" endpoint and is never reset. From then on,
     * every load and refresh uses the "/get_msg_of" URL form.
     */
    private boolean historyMode;
    /**
     * Replaced on each view-image request so that onRequestPermissionsResult forwards the system
     * answer to the helper that asked.
     */
    private PermissionHelper permissionHelper;
    /**
     * JPEG quality chosen by loadCompressedBitmap and read by encodeBitmapToBase64. The two must
     * run in that order on the same bitmap, as sendImage does.
     */
    private int compressQuality = 100;

    @BindView(R.id.tb_chat)
    BaseToolBar mToolbar;
    @BindView(R.id.lv_chat)
    ListView mListView;
    @BindView(R.id.sv_chat)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_chat_message_count)
    TextView mMessageCountTV;
    @BindView(R.id.et_char_input)
    EditText mEditText;
    @BindView(R.id.tv_char_send)
    TextView mSendTV;
    @BindView(R.id.iv_char_send_image)
    ImageView mSendIV;

    private DataAdapter<com.welnonor.smartalarm.frame.service.entity.Message> messageAdapter;

    /**
     * Stores thingsId under the "Tid" key, which onCreate reads back into chatId.
     */
    public static ChatFragment newInstance(String thingsId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("Tid", thingsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatId = getArguments().getString("Tid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 10 is the code onMessageReceived sets; other what values are ignored.
            if (msg.what == 10) {
                com.welnonor.smartalarm.frame.service.entity.Message chatMessage = (com.welnonor.smartalarm.frame.service.entity.Message) msg.obj;

                // Live messages are appended at the end, while history pages are inserted at the
                // front by appendMessages.
                messageAdapter.add(chatMessage);
                if (autoScroll) {
                    mListView.setSelection(messageAdapter.getCount());
                } else {
                    // Example: two messages arrive while the user is scrolled up, so the badge
                    // reads "2" followed by the new-message string.
                    unreadCount++;
                    mMessageCountTV.setVisibility(View.VISIBLE);
                    mMessageCountTV.setText(unreadCount + getString(R.string.base_layout_message_new));
                }
                // 上拉加载，滚动到新增消息位置
                if (messageAdapter.getCount() <= 10) {
                    // With 10 or fewer rows the list jumps to the end even when autoScroll is
                    // false, so short conversations always show the newest message.
                    mListView.setSelection(messageAdapter.getCount());
                }
                messageAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化
        initChatView();
        // Records a usage event with the fixed id passed here; initChatView must run first because
        // it creates the adapter that onStart uses.
        EventTracker.getInstance().track(802);
    }

    @OnClick({R.id.tv_char_send, R.id.iv_char_send_image})
    public void onClick(View view) {
        int id = view.getId();
        // The send text view and the image button swap visibility in onTextChanged, so only one of
        // them is tappable at a time.
        if (id == R.id.tv_char_send) {// 发送文本
            sendTextMessage();
        } else if (id == R.id.iv_char_send_image) {// 发送图片
            pickImage();
        }
    }

    @OnTouch({R.id.tv_char_send, R.id.iv_char_send_image})
    public boolean onTouch(View view, MotionEvent event) {
        // On press, the view scales to 94% and back over 100 ms. Returning false leaves the touch
        // unconsumed, so the OnClick handler still fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f);
            PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, valuesHolder1, valuesHolder2);
            scaleAnimator.setDuration(100);
            scaleAnimator.start();
        }
        return false;
    }

    @Override
    protected boolean onMessageReceived(com.welnonor.smartalarm.frame.service.entity.Message fliqloMessage) {
        // Messages neither sent to nor sent from this chat are passed to the base class; matching
        // ones are consumed (true) and handed to the Handler.
        if (!chatId.equals(fliqloMessage.getTo()) && !chatId.equals(fliqloMessage.getFrom())) {
            return super.onMessageReceived(fliqloMessage);
        }
        Message msg = messageHandler.obtainMessage();
        msg.what = 10;
        msg.obj = fliqloMessage;
        messageHandler.sendMessage(msg);
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start loads the latest 20; later messages arrive live and older ones by
        // pulling down.
        if (messageAdapter.getCount() == 0) {
            // onActivityCreated runs before onStart, so setupAdapters has already created
            // messageAdapter here; the spinner it started stops in requestMessages' onFinish.
            loadLatestMessages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to the helper last created in requestReadStoragePermission, which then
        // calls its onResult callback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // region TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only input counts as empty, so the image button stays visible and
        // sendTextMessage is not reachable for blank text.
        if (TextUtils.isEmpty(s.toString().trim())) {
            mSendTV.setVisibility(View.INVISIBLE);
            mSendIV.setVisibility(View.VISIBLE);
        } else {
            mSendTV.setVisibility(View.VISIBLE);
            mSendIV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    // endregion

    // region private method

    /**
     * 图像编码
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        // Result is null when bitmap is null or compression throws. On success the bitmap is
        // recycled, so callers must not draw it afterwards.
        String result = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Re-encodes at the quality chosen by loadCompressedBitmap, giving bytes close to
                // the size that loop measured.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps output with line breaks every 76 characters, and those
                // breaks end up inside the JSON string sent.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 请求查看图片的读写权限
     */
    private void requestReadStoragePermission(final View anchor) {
        // A new helper per request; its callback captures the tapped view so the viewer can open
        // on the image that was clicked.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }

            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // Granted: opens the viewer positioned on the anchor's tagged URL.
                    showImageViewer(anchor);
                } else {
                    // 显示未授权读写权限的无法查看大图
                    Snackbar.make(mToolbar, getString(R.string.device_detail_no_read_permissions_see_big_image), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.device_detail_no_read_permissions_see_big_image_confirm), new View.OnClickListener() {
                                // Empty action; tapping the Snackbar button only dismisses the
                                // bar.
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }

            }
        }).request(getHostActivity());
    }

    /**
     * 图像压缩
     */
    private Bitmap loadCompressedBitmap(String path) {
        // Returns the down-sampled bitmap, or null if the file cannot be opened or decoded. As a
        // side effect it sets compressQuality.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Sample size 4 decodes at a quarter of each dimension. Example: a 4000x3000 photo
            // becomes 1000x750, which is about 1.5 MB in RGB_565.
            options.inSampleSize = 4;
            InputStream is = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                int quality = 100;
                // The loop only measures sizes; the returned bitmap itself is unchanged, and only
                // the final quality value is kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // 每次都减少5
                while (baos.toByteArray().length > 50 * 1024) {
                    // 重置baos即清空baos
                    baos.reset();
                    // Quality drops by 5 until the JPEG fits in 50 KiB (51200 bytes). Example: 80
                    // KiB at 100 and 45 KiB at 95 stops at 95. The check after compressing ends
                    // the loop once quality falls below 10, so the lowest quality tried is 5.
                    quality -= 5;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    if (quality < 10) {
                        break;
                    }
                }
                // Stored for encodeBitmapToBase64, which compresses again at this quality.
                compressQuality = quality;
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * 初始化
     */
    private void initChatView() {
        // thingsInfo is dereferenced right after, so chatId must be present in the things cache
        // when the view is created.
        thingsInfo = ThingsManager.getInstance().getThingsCache().get(chatId);
        //设置标题
        setToolbarTitle(TextUtils.isEmpty(DeviceManager.getInstance().getDisplayName(thingsInfo)) ? chatId : DeviceManager.getInstance().getDisplayName(thingsInfo));
        // Only things whose type is "group" get the toolbar icon that opens the member list for
        // chatId.
        if (thingsInfo.getType() != null && thingsInfo.getType().equals("group")) {
            setToolbarRightIcon(getResources().getDrawable(R.drawable.ic_toolbar_group_member));
            setToolbarRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().switchFragment(GroupMemberFragment.newInstance(chatId), true);
                }
            });
        }

        // 初始化列表Adapter
        setupAdapters();
        // 输入框监听事件
        mEditText.addTextChangedListener(this);
    }

    /**
     * Loads the newest 20 messages. historyMode selects which of the two server URL forms is used.
     */
    private void loadLatestMessages() {
        String url = "";
        if (historyMode) {
            url = "/get_msg_of?tid=" + chatId + "&mode=last&cnt=20";
        } else {
            url = "/message/last?of=" + chatId + "&limit=20";
        }
        requestMessages(url);
    }

    /**
     * Shared by initial load and pull-to-refresh. Results are prepended by appendMessages, and the
     * spinner stops on finish whatever the outcome.
     */
    private void requestMessages(String url) {
        //获取消息列表
        new ApiRequest<ContactResult>(url) {
            @Override
            public void onSuccess(ContactResult result) {
                if (result != null) {
                    appendMessages(result.getResult());
                }
            }

            @Override
            public void onFinish() {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int resultCode, String responseBody) {
                // A 503 on the default endpoint switches to the alternate form and retries once. A
                // second 503 is then ignored because historyMode is already true.
                if (resultCode == 503 && !historyMode) {
                    historyMode = true;
                    loadLatestMessages();
                }
            }
        }.execute();
    }

    /**
     * 图像查看
     */
    private void showImageViewer(View anchor) {
        // Builds the viewer's list from every message with a non-empty URL, in adapter order, and
        // finds where the tapped one sits in it.
        final List<String> imageUrls = new ArrayList<>();
        if (anchor.getTag() == null) {
            // Thumbnails without a tag (no URL) cannot be located in the list, so nothing opens.
            return;
        }
        String target = anchor.getTag().toString();
        int index = 0;
        int targetIndex = 0;
        for (int i = 0; i < messageAdapter.getCount(); i++) {
            com.welnonor.smartalarm.frame.service.entity.Message item = messageAdapter.getItem(i);
            if (item != null) {
                String url = item.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // targetIndex counts only messages with URLs. If no URL matches, the viewer
                    // starts at position 0; if several match, the last one wins.
                    if (target.equals(url)) {
                        targetIndex = index;
                    }
                    if (url.indexOf("http://") != 0 && url.indexOf("https://") != 0) {
                        String scheme = "http://";
                        String apiPort = getAppConfig().getApiPort();
                        int apiSecurityPort = getAppConfig().getApiSecurityPort();
                        if (apiSecurityPort != 0) {
                            scheme = "https://";
                            apiPort = String.valueOf(apiSecurityPort);
                        }
                        url = scheme + getAppConfig().getServerHost() + ":" + apiPort + "/download/" + url + "?sid=" + getAppConfig().getSid();
                    }
                    imageUrls.add(url);
                    index++;
                }
            }
        }
        // Clicking a picture in the dialog starts an ImageDownloadTask for the URL at that
        // position.
        PictureDialog<String> pictureDialog = new PictureDialog<>(getHostActivity(), R.style.PictureDialog, new PictureDialog.PictureClickListener() {
            @Override
            public void onPositionClick(int position) {
                // 保存图像
                new ImageDownloadTask().execute(imageUrls.get(position));
            }
        });
        pictureDialog.setSource(imageUrls, PictureDialog.defaultSourceType).setCurrentPosition(targetIndex).show();
    }

    /**
     * 下载保存图像
     */
    protected class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Stays null unless the response is 200 and every write succeeds; any exception is
            // caught and also yields null.
            String localPath = null;
            try {
                URL urlStr = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) urlStr.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHostActivity().getPackageName() + "/download/";
                    File file = new File(dir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The current millisecond time names the file. If that name already exists,
                    // the old file is deleted and recreated.
                    String fileName = dir + System.currentTimeMillis() + ".jpg";
                    File imgFile = new File(fileName);
                    if (!imgFile.exists()) {
                        imgFile.createNewFile();
                    } else {
                        imgFile.delete();
                        imgFile.createNewFile();
                    }
                    FileOutputStream output = new FileOutputStream(imgFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(output);
                    // The decoded image is re-encoded at quality 100 instead of copying the
                    // downloaded bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    inputStream.close();
                    conn.disconnect();
                    localPath = fileName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return localPath;
        }

        @Override
        protected void onPostExecute(String imageFileName) {
            super.onPostExecute(imageFileName);
            // A null or empty path means failure and shows the failure toast; otherwise it shows
            // the saved toast and inserts the file into the system image store.
            if (TextUtils.isEmpty(imageFileName)) {
                showToast(getString(R.string.ez_play_image_save_failed));
            } else {
                showToast(getString(R.string.hm_play_image_save));
                try {
                    MediaStore.Images.Media.insertImage(getHostActivity().getContentResolver(), imageFileName, String.valueOf(System.currentTimeMillis()), "description");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 98 is the request code pickImage passes to ImageSelectorFragment; the selected paths
        // come back under the string key "98".
        if (resultCode == Activity.RESULT_OK && requestCode == 98) {
            if (data != null && data.getExtras() != null) {
                List<String> imagePaths = data.getExtras().getStringArrayList(String.valueOf(98));
                if (imagePaths != null && imagePaths.size() > 0) {
                    // Only the first selected path is sent; pickImage asks the selector with a
                    // count of 1.
                    String localPath = imagePaths.get(0);
                    sendImage(localPath);
                }
            }
        }
    }

    private class ImageClickListener1 implements View.OnClickListener {
        // 查看大图，申请读写权限
        @Override
        public void onClick(final View v) {
            // Each tapped thumbnail goes through the permission request before the viewer opens.
            requestReadStoragePermission(v);
        }
    }

    /**
     * 加载到的消息插入列表头部
     */
    private void appendMessages(List<com.welnonor.smartalarm.frame.service.entity.Message> data) {
        // Inserts each message at index 0. Example: a page [m1, m2, m3] ends up in front as m3,
        // m2, m1, so the page's last element comes first in the list.
        if (data == null) {
            return;
        }
        int createSize = data.size();
        for (int i = 0; i < createSize; i++) {
            com.welnonor.smartalarm.frame.service.entity.Message message = data.get(i);
            // Set for every message, including ones dropped below. After the loop it holds the
            // last element's id, which onRefresh sends as the "before" anchor.
            thingsInfo.setLastMid(message.getMid());
            // 仅显示转换成功的消息
            if (message.transform(getHostActivity())) {
                // Only messages whose transform succeeds are shown.
                messageAdapter.insert(message, 0);
            }
        }

        if (autoScroll) {
            // When already at the bottom, the list stays pinned to the newest row after rows are
            // prepended.
            mListView.setSelection(messageAdapter.getCount());
        }
    }

    // 底部发送图像
    private void pickImage() {
        // The selector opens only with write permission; this screen does not request it.
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getHostActivity().switchFragment(ImageSelectorFragment.newInstance(98, 1), true);
        } else {
            showToast(getString(R.string.image_select_no_permission));
        }
    }

    /**
     * 发送图像
     */
    private void sendImage(final String imagePath) {
        // The loading dialog stays up until one of the runOnUiThread callbacks below hides it, on
        // both the success path and the null-bitmap path.
        showLoading(getString(R.string.chat_send_image_start));
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Compression and encoding run off the main thread. loadCompressedBitmap must come
                // first because it sets compressQuality, which encodeBitmapToBase64 reads.
                Bitmap bitmap = loadCompressedBitmap(imagePath);// 图像压缩
                if (bitmap != null) {
                    String text = encodeBitmapToBase64(bitmap);// 图像编码
                    String body = buildImageBody(text);
                    // Payload format is "<chatId>,,cim,<json>" on the "im" channel, parallel to
                    // the ",,text," form used by sendTextMessage.
                    ThingsSDK.pushMessage(chatId + ",,cim," + body, "im");
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 关闭Loading
                            hideLoading();
                            showToast(getString(R.string.chat_send_image_end));
                        }
                    });
                } else {
                    // A file that cannot be decoded only hides the loading dialog; no message is
                    // sent and no toast is shown.
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps the Base64 text in a single jpg-format ImageData inside a ContactBody and serializes
     * it with Gson.
     */
    private String buildImageBody(String text) {
        ImageData imageData = new ImageData();
        imageData.setFormat("jpg");
        imageData.setData(text);

        List<ImageData> content = new ArrayList<ImageData>();
        content.add(imageData);

        ContactBody contactBody = new ContactBody();
        contactBody.setContent(content);

        Gson gson = new Gson();
        return gson.toJson(contactBody);
    }

    private void sendTextMessage() {
        String text = mEditText.getText().toString().trim();
        // The text is trimmed before sending; the message shows up in the list only if it comes
        // back through onMessageReceived.
        ThingsSDK.pushMessage(chatId + ",,text," + text, "im");
        mEditText.setText(null);
        mSendTV.setVisibility(View.INVISIBLE);
        mSendIV.setVisibility(View.VISIBLE);
    }

    private void setupAdapters() {
        //适配消息列表
        messageAdapter = new DataAdapter<>(getHostActivity(), new ArrayList<com.welnonor.smartalarm.frame.service.entity.Message>());
        //服务器列表
        messageAdapter.addItemDelegate(new ItemDelegate<com.welnonor.smartalarm.frame.service.entity.Message>() {
            // Rows whose isLocal() is false use the server layout; the second delegate takes the
            // rest, so each message matches exactly one.
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_chat_list_server;
            }

            @Override
            public boolean isForViewType(com.welnonor.smartalarm.frame.service.entity.Message item, int position) {
                return !item.isLocal();
            }

            @Override
            public void convert(ViewHolder2 holder, com.welnonor.smartalarm.frame.service.entity.Message item, int position) {
                TextView tvChatServerTime = (TextView) holder.getView(R.id.tv_item_chat_list_server_time);
                TextView tvChatServerName = (TextView) holder.getView(R.id.tv_item_chat_list_server_name);
                TextView tvChatServerAvatar = (TextView) holder.getView(R.id.tv_item_chat_list_server_avatar);
                TextView tvChatServerContent = (TextView) holder.getView(R.id.tv_item_chat_list_server_content);
                ImageView ivChatServerImage = (ImageView) holder.getView(R.id.iv_item_chat_list_server_image);

                tvChatServerTime.setText(item.getTime());
                // Name fallback: the message's own name, then the cached display name of the
                // sender, then the raw sender id. The first character becomes the text avatar.
                String from_name = item.getFromName();
                if (TextUtils.isEmpty(from_name)) {
                    Things things = ThingsManager.getInstance().getThingsCache().get(item.getFrom());
                    if (things != null && !TextUtils.isEmpty(DeviceManager.getInstance().getDisplayName(things))) {
                        from_name = DeviceManager.getInstance().getDisplayName(things);
                    } else {
                        from_name = item.getFrom();
                    }
                }
                tvChatServerName.setText(from_name);
                tvChatServerAvatar.setText(from_name.substring(0, 1));
                if (TextUtils.isEmpty(item.getContent())) {
                    tvChatServerContent.setVisibility(View.GONE);
                } else {
                    tvChatServerContent.setVisibility(View.VISIBLE);
                    tvChatServerContent.setText(item.getContent());
                }
                // Images are decoded from the local file path when read permission is held, and a
                // placeholder is shown otherwise. The URL tag is what showImageViewer matches on.
                if (item.getImage() != null) {
                    ivChatServerImage.setVisibility(View.VISIBLE);
                    if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        try {
                            FileInputStream fis = new FileInputStream(item.getImage());
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            ivChatServerImage.setImageBitmap(bitmap);
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ivChatServerImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_empty_fresco));
                    }
                    ivChatServerImage.setTag(item.getUrl());
                    ivChatServerImage.setOnClickListener(new ChatFragment.ImageClickListener1());
                } else {
                    // Views are recycled, so the image is cleared and hidden explicitly for rows
                    // without one.
                    ivChatServerImage.setImageDrawable(null);
                    ivChatServerImage.setVisibility(View.GONE);
                }
            }
        });
        //本地列表
        messageAdapter.addItemDelegate(new ItemDelegate<com.welnonor.smartalarm.frame.service.entity.Message>() {
            // Local rows differ only in naming: a sender equal to the user's tid shows the app
            // nickname, and any other sender shows the raw id.
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_chat_list_local;
            }

            @Override
            public boolean isForViewType(com.welnonor.smartalarm.frame.service.entity.Message item, int position) {
                return item.isLocal();
            }

            @Override
            public void convert(ViewHolder2 holder, com.welnonor.smartalarm.frame.service.entity.Message item, int position) {
                TextView tvChatLocalTime = (TextView) holder.getView(R.id.tv_item_chat_list_local_time);
                TextView tvChatLocalName = (TextView) holder.getView(R.id.tv_item_chat_list_local_name);
                TextView tvChatLocalAvatar = (TextView) holder.getView(R.id.tv_item_chat_list_local_avatar);
                TextView tvChatLocalContent = (TextView) holder.getView(R.id.tv_item_chat_list_local_content);
                ImageView ivChatLocalImage = (ImageView) holder.getView(R.id.iv_item_chat_list_local_image);

                tvChatLocalTime.setText(item.getTime());
                String from_name = item.getFromName();
                if (TextUtils.isEmpty(from_name)) {
                    if (item.getFrom().equals(getAppConfig().getUserTid())) {
                        from_name = getAppConfig().getNickName();
                    } else {
                        from_name = item.getFrom();
                    }
                }
                tvChatLocalName.setText(from_name);
                tvChatLocalAvatar.setText(from_name.substring(0, 1));
                if (TextUtils.isEmpty(item.getContent())) {
                    tvChatLocalContent.setVisibility(View.GONE);
                } else {
                    tvChatLocalContent.setVisibility(View.VISIBLE);
                    tvChatLocalContent.setText(item.getContent());
                }
                if (item.getImage() != null) {
                    ivChatLocalImage.setVisibility(View.VISIBLE);
                    if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        try {
                            FileInputStream fis = new FileInputStream(item.getImage());
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            ivChatLocalImage.setImageBitmap(bitmap);
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ivChatLocalImage.setImageDrawable(getResources().getDrawable(R.mipmap.image_empty_fresco));
                    }
                    ivChatLocalImage.setTag(item.getUrl());
                    ivChatLocalImage.setOnClickListener(new ChatFragment.ImageClickListener1());
                } else {
                    ivChatLocalImage.setImageDrawable(null);
                    ivChatLocalImage.setVisibility(View.GONE);
                }
            }
        });
        //设置适配器
        mListView.setAdapter(messageAdapter);
        //设置下拉刷新
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        // Pages backwards from thingsInfo's last message id, 20 at a time. Without an id, it
        // requests the latest 20 like loadLatestMessages.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                String url = "";
                if (historyMode) {
                    if (TextUtils.isEmpty(thingsInfo.getLastMid())) {
                        url = "/get_msg_of?tid=" + chatId + "&mode=last&cnt=20";
                    } else {
                        url = "/get_msg_of?tid=" + chatId + "&mode=before&cnt=20&dir=before&mid=" + thingsInfo.getLastMid();
                    }
                } else {
                    if (TextUtils.isEmpty(thingsInfo.getLastMid())) {
                        url = "/message/last?of=" + chatId + "&limit=20";
                    } else {
                        url = "/message/last?of=" + chatId + "&limit=20" + "&dir=before&mid=" + thingsInfo.getLastMid();
                    }
                }
                requestMessages(url);
            }
        });
        // The spinner shows during the first load started in onStart and stops in onFinish.
        mSwipeRefreshLayout.setRefreshing(true);

        //监听滑动状态
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Scroll state changes are not used; only scroll positions matter.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when first + visible equals total. Example: 20 rows,
                // first 12, 8 visible gives 20, so auto-scroll resumes and the badge clears.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    autoScroll = true;
                    unreadCount = 0;
                    mMessageCountTV.setVisibility(View.GONE);
                } else {
                    autoScroll = false;
                }
            }
        });
        //点击新消息提示滚动到底部
        mMessageCountTV.setOnClickListener(new View.OnClickListener() {
            // Jumping to the end makes the last row visible, and onScroll then clears the unread
            // badge.
            @Override
            public void onClick(View v) {
                mListView.setSelection(messageAdapter.getCount());
            }
        });
    }
    // endregion
}
