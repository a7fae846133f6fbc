/*
 * Drives an inspection application form whose layout and checks depend on an integer type and a
 * process name passed through newInstance. A client ID, typed as hex or taken from a scan result,
 * is looked up on the server, which fills the client fields on screen and the stored client
 * attributes. When the form is submitted, each photo chosen into a grid of up to six is decoded,
 * watermarked with its file time and the submit time, and JPEG-compressed under a size limit. All
 * photos then go out as one multipart post from a background thread. The upload result comes back
 * through mHandler, and only a parsed file list leads to submitRequest, which sends the
 * application with the returned file ids.
 */
package com.welnonor.smartalarm.inspect;

import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.BaseListAdapter;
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.inspect.InspectUserInfo;
import com.welnonor.smartalarm.entity.inspect.UploadImage;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.DateRangeDialog;
import com.welnonor.smartalarm.image.ImageSelectorFragment;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.drasatia.frame.widget.scroll.ScrollGridView;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A submission runs in this order: submit, then uploadImages on a worker thread, then the OkHttp
 * callback, then mHandler, then submitRequest. The steps hand compressImages, uploadQuality and
 * uploadImages to each other through fields.
 */
public class InspectEditFragment extends BaseFragment {

    /**
     * ButterKnife fills these fields from the view ids in the layout that onCreateView inflates;
     * setupViews and the click handlers use them.
     */
    @BindView(R.id.tb_inspect_edit)
    BaseToolBar mToolbar;
    @BindView(R.id.tv_inspect_edit_user_id)
    TextView mUserIdTV;
    @BindView(R.id.et_inspect_edit_user_id)
    EditText mUserIdET;
    @BindView(R.id.iv_inspect_edit_scan)
    ImageView mScanIV;
    @BindView(R.id.tv_inspect_edit_search)
    TextView mSearchTV;
    @BindView(R.id.et_inspect_edit_name)
    EditText mNameET;
    @BindView(R.id.et_inspect_edit_address)
    EditText mAddressET;
    @BindView(R.id.et_inspect_edit_duty)
    EditText mDutyET;
    @BindView(R.id.et_inspect_edit_duty_tel)
    EditText mDutyTelET;
    @BindView(R.id.tv_inspect_edit_trouble)
    TextView mTroubleTV;
    @BindView(R.id.et_inspect_edit_trouble)
    EditText mTroubleET;
    @BindView(R.id.tv_inspect_edit_trouble_tel)
    TextView mTroubleTelTV;
    @BindView(R.id.et_inspect_edit_trouble_tel)
    EditText mTroubleTelET;
    @BindView(R.id.tv_inspect_edit_start_time_title)
    TextView mStartTimeTitleTV;
    @BindView(R.id.tv_inspect_edit_start_time)
    TextView mStartTimeTV;
    @BindView(R.id.tv_inspect_edit_end_time_title)
    TextView mEndTimeTitleTV;
    @BindView(R.id.tv_inspect_edit_end_time)
    TextView mEndTimeTV;
    @BindView(R.id.gv_inspect_edit_image)
    ScrollGridView mGridView;
    @BindView(R.id.iv_inspect_edit_preview)
    ImageView mPreviewIV;
    @BindView(R.id.et_inspect_edit_content)
    EditText mContentET;
    @BindView(R.id.sc_inspect_edit_compress)
    SwitchCompat mCompressSC;

    private int fragmentType; // 申请类型（0~5）
    /**
     * Sent URL-encoded as the type parameter of the application request.
     */
    private String processName; // 申请类型--进程name
    /**
     * Holds the photo paths for the grid. An empty string marks the add-photo cell, which stays at
     * the end while fewer than six photos are listed.
     */
    private BaseListAdapter<String> imageAdapter;
    // 用户信息部分
    private String userId; // 用户编号
    private String clientName; // 用户名称
    private String address; // 用户地址
    private String dutyName; // 负责人
    private String dutyTel; // 负责人电话
    private String userStatus; // 用户状态
    private String userType; // 用户类型
    private String userType1; // 用户类型1
    private String userType2; // 用户类型2
    private String area; // 所属区域
    private String group; // 组
    private String hostTel; // 主机电话
    private String smsNumber; // 短信号码
    /**
     * Cleared at the start of every search and set only when the lookup returns a non-empty client
     * map. For every type but 0, submit refuses while it is false.
     */
    private boolean userFound; // 用户是否查询到
    /**
     * Holds the ID the server returned. submit compares it with the current ID text, ignoring
     * case, so editing the ID after a search forces a new search.
     */
    private String searchedUserId; // 搜索的userId
    /**
     * Read from the switch just before the upload. decodeWatermarkedBitmap uses it to pick a 50 KB
     * limit instead of 90 KB.
     */
    private boolean compressImages; // 是否压缩上传图片
    private int uploadQuality = 100; // the JPEG quality decodeWatermarkedBitmap found for the size limit
    /**
     * Created on the first upload and reused for later ones.
     */
    private OkHttpClient httpClient;
    /**
     * Written on the OkHttp callback thread and read by submitRequest on the handler's thread. The
     * handler only reaches submitRequest after this list has parsed to non-null.
     */
    private List<UploadImage> uploadImages;
    /**
     * Created by requestCameraPermission; onRequestPermissionsResult forwards results to it.
     */
    private PermissionHelper permissionRequest;
    // 处理上传照片的结果
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 77 ends a failed upload by hiding the progress and showing the failure
            // toast. Message 78 continues to submitRequest, whose request hides the progress when
            // it finishes. Posting here moves both cases from the worker or OkHttp threads onto
            // the thread that built the fragment, where views may be touched.
            switch (msg.what) {
                case 77:
                    hideLoading();
                    showToast(R.string.inspect_edit_upload_picture_failed);
                    break;
                case 78:
                    submitRequest();
                    break;
            }
        }
    };

    /**
     * The grid adapter and the click handlers treat the empty string as the add-photo cell.
     */
    private void addEmptyImage() {
        imageAdapter.add("");
    }

    /**
     * Encodes the bitmap as JPEG at uploadQuality. A null bitmap or an IOException gives null.
     */
    private byte[] compressBitmapToBytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // The quality comes from the value decodeWatermarkedBitmap left in uploadQuality.
                // This call must therefore follow the decode of the same photo, which is the order
                // uploadImages uses.
                bitmap.compress(Bitmap.CompressFormat.JPEG, uploadQuality, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                return byteArrayOutputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.flush();
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Loads a photo at reduced size, finds the JPEG quality that fits the size limit, and returns
     * a copy with two time lines drawn on it. It returns null when the file cannot be opened or
     * decoded. As a side effect it writes uploadQuality, which compressBitmapToBytes then reads.
     */
    private Bitmap decodeWatermarkedBitmap(String path) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, and inSampleSize 4 decodes a quarter of the width
            // and height. A 4000x3000 photo therefore becomes 1000x750, a sixteenth of the pixels.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = 4;
            InputStream inputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Quality starts at 100 and drops by 5 after each encoding that is over the limit.
                // The check after each encode stops the loop at 5, so the lowest quality tried is
                // 5 even if the result is still too large. Example with the 50 KB limit: encodings
                // of 120 KB at 100, 70 KB at 95 and 45 KB at 90 end the loop at 90.
                int options2 = 100;
                // 逐步降低质量，直到不超过限定大小（KB）
                int maxSize = compressImages ? 50 : 90;
                while (baos.toByteArray().length > maxSize * 1024) {
                    baos.reset();
                    options2 = options2 - 5;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);
                    if (options2 < 10) {
                        break;
                    }
                }
                // The quality is measured on the bitmap without its watermark;
                // compressBitmapToBytes reuses it for the watermarked copy.
                uploadQuality = options2;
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
            // The copy has the same size as the sampled bitmap. The text size is 3 percent of its
            // diagonal: 1000x750 has a diagonal of 1250, which gives 37 after truncation.
            int widthOrg = bitmap.getWidth();
            int heightOrg = bitmap.getHeight();
            Bitmap bmpWithWatermark = Bitmap.createBitmap(widthOrg, heightOrg, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmpWithWatermark);
            Paint paint = new Paint();
            double watermarkTextSizeRatio = 30.0;
            int textSize = (int) (Math.sqrt(widthOrg * widthOrg + heightOrg * heightOrg) * watermarkTextSizeRatio / 1000);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            File file = new File(path);
            // The file's last-modified time serves as the photo time in the first line. The second
            // line uses the clock at the moment of upload.
            long modificationTime = file.lastModified();

            // 水印：照片创建时间和提交时间
            String picTimeStr = App.getContext().getString(R.string.police_detail_image_create_time) + TimeUtils.formatTime(modificationTime);
            paint.setColor(Color.parseColor("#3875f6"));
            // Both lines start at a twelfth of the width, with baselines at one and two ninths of
            // the height. For 1000x750 that is x 83.3, with baselines at 83.3 and 166.7.
            canvas.drawText(picTimeStr, widthOrg / 12f, heightOrg / 9f, paint);

            String nowTime = App.getContext().getString(R.string.police_detail_image_submit_time) + TimeUtils.getCurrentTime();
            paint.setColor(Color.parseColor("#ff5555"));
            canvas.drawText(nowTime, widthOrg / 12f, 2f * heightOrg / 9f, paint);

            canvas.save();
            canvas.restore();

            return bmpWithWatermark;
        } else {
            return null;
        }
    }

    /**
     * Opens the scanner with request code 69. onFragmentResult answers that code by copying part
     * of the scan result into the ID field.
     */
    private void startScan() {
        getHostActivity().switchFragment(ScanBitmapFragment.newInstance(69), true);
    }

    /**
     * Applies the per-type layout, then installs the ID filter, the photo adapter and the grid
     * click handling. It runs from onActivityCreated, before onResume seeds the add cell into the
     * empty adapter.
     */
    private void setupViews() {
        // Type 0 needs no client lookup, so the ID row, scan and search are hidden, and submit
        // skips the ID checks for it.
        if (fragmentType == 0) {
            mUserIdTV.setVisibility(View.GONE);
            mUserIdET.setVisibility(View.GONE);
            mScanIV.setVisibility(View.GONE);
            mSearchTV.setVisibility(View.GONE);
        }
        // 类型为0或1时可以修改用户信息
        if (fragmentType == 0 || fragmentType == 1) {
            mNameET.setEnabled(true);
            mAddressET.setEnabled(true);
            mDutyET.setEnabled(true);
            mDutyTelET.setEnabled(true);
        }
        // 类型为2时显示电话、开始时间和结束时间
        if (fragmentType == 2) {
            mTroubleTV.setVisibility(View.VISIBLE);
            mTroubleET.setVisibility(View.VISIBLE);
            mTroubleTV.setText(getString(R.string.inspect_edit_tel));
            mTroubleET.setHint(getString(R.string.inspect_edit_tel));
            mStartTimeTitleTV.setVisibility(View.VISIBLE);
            mStartTimeTV.setVisibility(View.VISIBLE);
            mEndTimeTitleTV.setVisibility(View.VISIBLE);
            mEndTimeTV.setVisibility(View.VISIBLE);
            mStartTimeTV.setText(TimeUtils.getCurrentTime());
            mEndTimeTV.setText(TimeUtils.getCurrentDate() + " 23:59:59");
        } else if (fragmentType == 5) {
            mTroubleTV.setVisibility(View.VISIBLE);
            mTroubleET.setVisibility(View.VISIBLE);
            mTroubleTelTV.setVisibility(View.VISIBLE);
            mTroubleTelET.setVisibility(View.VISIBLE);
            mTroubleTV.setText(getString(R.string.inspect_edit_trouble));
            mTroubleET.setHint(getString(R.string.inspect_edit_trouble));
            mTroubleTelTV.setText(getString(R.string.inspect_edit_trouble_tel));
            mTroubleTelET.setHint(getString(R.string.inspect_edit_trouble_tel));
        }
        // 监听userId输入，只能以16进制输入
        mUserIdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After each change only the last character is checked, and it is deleted unless
                // it is 0-9, a-f or A-F. The deletion changes the text again, so this runs once
                // more on the shorter text.
                if (editable.length() > 0) {
                    char temp = editable.charAt(editable.length() - 1);
                    if (!((temp >= 48 && temp <= 57) || (temp >= 0x61 && temp <= 0x66) || (temp >= 0x41 && temp <= 0x46))) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
            }
        });
        // 选择照片部分
        imageAdapter = new BaseListAdapter<String>(getHostActivity(),
                new ArrayList<String>(), R.layout.item_police_detail_image) {

            @Override
            protected void convert(ViewHolder2 viewHolder, final String path, int position) {
                // The tag records what each recycled cell shows, either "ADD" or the path, so a
                // late thumbnail can tell whether the cell still belongs to it.
                final ImageView image = (ImageView) viewHolder.getView(R.id.iv_police_detail_item_image);
                final ImageView delete = (ImageView) viewHolder.getView(R.id.iv_police_detail_item_delete);
                logger.info(path);
                if (TextUtils.isEmpty(path)) {
                    delete.setVisibility(View.INVISIBLE);
                    image.setTag("ADD");
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setImageDrawable(null);
                    image.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_photo_default));
                } else {
                    delete.setVisibility(View.VISIBLE);
                    image.setTag(path);
                    image.setImageBitmap(null);
                    // Decodes a quarter-size thumbnail on an IO thread and delivers it on the main
                    // thread. An IOException ends the stream without any item, which leaves the
                    // cell blank.
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                options.inPurgeable = true;
                                options.inSampleSize = 4;
                                options.inInputShareable = true;
                                options.outWidth = 80;
                                options.outHeight = 80;
                                InputStream inputStream = new FileInputStream(path);
                                emitter.onNext(BitmapFactory.decodeStream(inputStream, null, options));
                                inputStream.close();
                                emitter.onComplete();
                            } catch (IOException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            // The cell may have been rebound to another path while the decode ran,
                            // so the bitmap is set only when the tag still matches this path.
                            if (!image.getTag().toString().equals("ADD") && image.getTag().toString().equals(path)) {
                                image.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                // Removing a photo from a full grid of six leaves five paths and no add cell, so
                // the check on the last item appends one. When an add cell is already last, none
                // is added.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageAdapter.remove(path);
                        if (imageAdapter.getCount() < 6) {
                            if (!TextUtils.isEmpty(imageAdapter.getItem(imageAdapter.getCount() - 1))) {
                                addEmptyImage();
                            }
                        }
                    }
                });
            }
        };
        mGridView.setAdapter(imageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell opens the image selector with code 66, allowing as many picks as
                // there are free slots. Any other cell shows its photo at full size in the preview
                // overlay, which a tap on the overlay hides.
                if (TextUtils.isEmpty(imageAdapter.getItem(position))) {
                    // Picking photos needs storage permission. Without it only a tip is shown and
                    // no permission request is made.
                    if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        int maxCount = 6;
                        int count = imageAdapter.getCount();
                        // The trailing add cell is not a photo. For example, 3 photos plus the add
                        // cell give 4 items, so count becomes 3 and the selector allows 3 more.
                        if (TextUtils.isEmpty(imageAdapter.getItem(imageAdapter.getCount() - 1))) {
                            count--;
                        }
                        getHostActivity().switchFragment(ImageSelectorFragment.newInstance(66,
                                maxCount - count), true);
                    } else {
                        showToast(getString(R.string.image_select_no_permission));
                    }
                } else {
                    final String picPath = imageAdapter.getItem(position);
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                options.inPurgeable = true;
                                // Sample size 1 decodes the full resolution for the preview,
                                // unlike the quarter-size thumbnails.
                                options.inSampleSize = 1;
                                options.inInputShareable = true;
                                InputStream inputStream = new FileInputStream(picPath);
                                emitter.onNext(BitmapFactory.decodeStream(inputStream, null, options));
                                inputStream.close();
                                emitter.onComplete();
                            } catch (IOException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            mPreviewIV.setVisibility(View.VISIBLE);
                            mPreviewIV.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }

            }
        });
    }

    private void onSubmitClick(View view) {
        submit();
    }

    /**
     * Stores the type and process name as arguments under the keys onCreate reads back, so they
     * survive recreation of the fragment.
     */
    public static InspectEditFragment newInstance(int fragmentType, String processName) {
        InspectEditFragment fragment = new InspectEditFragment();
        Bundle args = new Bundle();
        args.putInt("fType", fragmentType);
        args.putString("processName", processName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new helper on each call. When the camera is granted the scanner opens; a refusal
     * does nothing.
     */
    private void requestCameraPermission() {
        permissionRequest = new PermissionHelper(this);
        permissionRequest.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.CAMERA;
            }

            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    startScan();
                }
            }
        }).request(getHostActivity());
    }

    /**
     * Each time text must be a date and a time split by a single space, as setupViews writes them,
     * or the second array element is missing. The flag tells the dialog which end of the range is
     * being edited.
     */
    private void showTimePicker(boolean start) {
        String startTimeStr = mStartTimeTV.getText().toString().trim();
        String endTimeStr = mEndTimeTV.getText().toString().trim();
        String[] startTimes = startTimeStr.split(" ");
        String[] endTimes = endTimeStr.split(" ");
        new DateRangeDialog(getHostActivity(), start, startTimes[0], startTimes[1],
                endTimes[0], endTimes[1]).setCallback(new DateRangeDialog.DateRangeCallback() {
            @Override
            public void onConfirm(DateRangeDialog dialog, String startTime, String endTime) {
                dialog.dismiss();
                mStartTimeTV.setText(startTime);
                mEndTimeTV.setText(endTime);
            }
        }).show();
    }

    /**
     * Validates in a fixed order and shows only the first failing tip. The client ID is checked
     * for every type but 0; then the times for type 2, or the four client fields for types 0 and
     * 1; then the photos and the content. On success it shows the progress and starts uploadImages
     * on the background runner.
     */
    private void submit() {
        // 判断是否输入了客户编号以及编号是否查询到
        boolean validateSuccess = true;
        if (fragmentType != 0) {
            String clientId = mUserIdET.getText().toString().trim();
            if (TextUtils.isEmpty(clientId)) {
                showToast(getString(R.string.inspect_edit_search_id_empty_tip));
                validateSuccess = false;
            } else {
                if (!userFound) {
                    showToast(getString(R.string.inspect_edit_user_id_must_search_tip));
                    validateSuccess = false;
                } else {
                    // The found flag alone is not enough. Searching one ID and then typing another
                    // would otherwise submit with the first client's stored attributes.
                    if (!searchedUserId.equalsIgnoreCase(clientId)) {
                        showToast(getString(R.string.inspect_edit_user_id_not_same_tip));
                        validateSuccess = false;
                    }
                }
            }
        }
        if (validateSuccess && fragmentType == 2) {
            // 判断开始和结束时间是否为空
            String startTime = mStartTimeTV.getText().toString().trim();
            String endTime = mEndTimeTV.getText().toString().trim();
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                validateSuccess = false;
                showToast(getString(R.string.inspect_edit_time_empty_tip));
            }
        } else if (validateSuccess && (fragmentType == 0 || fragmentType == 1)) {
            // 判断名称，地址，负责人，负责人电话是否为空
            String name = mNameET.getText().toString().trim();
            String address = mAddressET.getText().toString().trim();
            String dutyName = mDutyET.getText().toString().trim();
            String dutyTel = mDutyTelET.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                validateSuccess = false;
                showToast(getString(R.string.inspect_edit_name_empty_tip));
            } else if (TextUtils.isEmpty(address)) {
                validateSuccess = false;
                showToast(getString(R.string.inspect_edit_address_empty_tip));
            } else if (TextUtils.isEmpty(dutyName)) {
                validateSuccess = false;
                showToast(getString(R.string.inspect_edit_duty_empty_tip));
            } else if (TextUtils.isEmpty(dutyTel)) {
                validateSuccess = false;
                showToast(getString(R.string.inspect_edit_duty_tel_empty_tip));
            }
        }
        // 判断是否添加图片
        if (validateSuccess && imageAdapter.getCount() < 2) {
            validateSuccess = false;
            showToast(getString(R.string.inspect_edit_picture_empty_tip));
        }
        // 判断是否输入了内容
        String contentStr = mContentET.getText().toString().trim();
        if (validateSuccess && TextUtils.isEmpty(contentStr)) {
            showToast(getString(R.string.inspect_edit_content_empty_tip));
            validateSuccess = false;
        }
        if (!validateSuccess) {
            return;
        }
        // 提交申请
        compressImages = mCompressSC.isChecked();
        showLoading();
        // Decoding and compressing run on the runner's thread. uploadImages reports back through
        // mHandler rather than touching views.
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadImages();
            }
        });
    }

    /**
     * Runs on the handler's thread after a successful photo upload. It sends the application with
     * every value in the query string, together with the file ids that the upload returned.
     */
    private void submitRequest() {
        // The ID goes into the query string unencoded. The text watcher limits typed IDs to hex
        // digits.
        String clientId = mUserIdET.getText().toString().trim();
        String name = "";
        String address = "";
        String contact = "";
        String contactNumber = "";
        String type1 = "";
        String type2 = "";
        String type3 = "";
        String area = "";
        String group = "";
        String boxTel = "";
        String smsNo = "";
        String note = "";
        String username = "";
        String type = "";
        String reporter = "";
        String reporterNumber = "";
        // 编码失败时，之后的参数都保持为空
        try {
            String nameText = mNameET.getText().toString().trim();
            name = TextUtils.isEmpty(nameText) ? "" : URLEncoder.encode(nameText, "UTF-8");
            String addressText = mAddressET.getText().toString().trim();
            address = TextUtils.isEmpty(addressText) ? "" : URLEncoder.encode(addressText, "UTF-8");
            String contactText = mDutyET.getText().toString().trim();
            contact = TextUtils.isEmpty(contactText) ? "" : URLEncoder.encode(contactText, "UTF-8");
            String contactNumberText = mDutyTelET.getText().toString().trim();
            contactNumber = TextUtils.isEmpty(contactNumberText) ? "" : URLEncoder.encode(contactNumberText, "UTF-8");
            note = URLEncoder.encode(mContentET.getText().toString().trim(), "UTF-8");
            type = URLEncoder.encode(this.processName, "UTF-8");
            String reporterText = mTroubleET.getText().toString().trim();
            reporter = TextUtils.isEmpty(reporterText) ? "" : URLEncoder.encode(reporterText, "UTF-8");
            String reporterNumberText = mTroubleTelET.getText().toString().trim();
            reporterNumber = TextUtils.isEmpty(reporterNumberText) ? "" : URLEncoder.encode(reporterNumberText, "UTF-8");
            // The client type, area, group and phone values come from the last search. They stay
            // null until a search fills them, and null is sent as an empty value.
            type1 = TextUtils.isEmpty(userType) ? "" : URLEncoder.encode(userType, "UTF-8");
            type2 = TextUtils.isEmpty(userType1) ? "" : URLEncoder.encode(userType1, "UTF-8");
            type3 = TextUtils.isEmpty(userType2) ? "" : URLEncoder.encode(userType2, "UTF-8");
            area = TextUtils.isEmpty(this.area) ? "" : URLEncoder.encode(this.area, "UTF-8");
            group = TextUtils.isEmpty(this.group) ? "" : URLEncoder.encode(this.group, "UTF-8");
            boxTel = TextUtils.isEmpty(hostTel) ? "" : URLEncoder.encode(hostTel, "UTF-8");
            smsNo = TextUtils.isEmpty(smsNumber) ? "" : URLEncoder.encode(smsNumber, "UTF-8");
            String userName = getAppConfig().getUserName();
            username = TextUtils.isEmpty(userName) ? "" : URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The times are sent without encoding, and only for type 2.
        String startTime = mStartTimeTV.getText().toString().trim();
        String endTime = mEndTimeTV.getText().toString().trim();
        // Builds a bracketed, comma-separated list of the returned file ids. Ids 11 and 12 give
        // "[11,12,", and dropping the last character gives "[11,12]". With an empty list, the
        // deletion removes the opening bracket instead, leaving "]".
        StringBuilder fids = new StringBuilder();
        fids.append("[");
        for (UploadImage image : uploadImages) {
            fids.append(image.getFid()).append(",");
        }
        fids.deleteCharAt(fids.length() - 1).append("]");

        String patroler = "";
        String patrolerId = "";
        // The patroler name and id are filled only when the user's permission for this form type
        // allows it; otherwise both are sent empty.
        if ((fragmentType == 2 && getAppConfig().getPermission().canSubmitClient)
                || (fragmentType == 5 && getAppConfig().getPermission().canSubmitTrouble)
                || (fragmentType == 0 && getAppConfig().getPermission().canSubmitOwn)
                || (fragmentType == 1 && getAppConfig().getPermission().canSubmitPatrol)
                || (fragmentType == 3 && getAppConfig().getPermission().canSubmitCheck)
                || (fragmentType == 4 && getAppConfig().getPermission().canSubmitOther)) {
            patrolerId = getAppConfig().getPatrolerId();
            patroler = username;
        }

        String url = "/acm/req-dev-new?clientId=" + clientId
                + "&name=" + name
                + "&address=" + address
                + "&contact=" + contact
                + "&contactNumber=" + contactNumber
                + "&type1=" + type1
                + "&type2=" + type2
                + "&type3=" + type3
                + "&area=" + area
                + "&grp=" + group
                + "&boxTel=" + boxTel
                + "&smsNo=" + smsNo
                + "&note=" + note
                + "&username=" + username
                + "&type=" + type
                + "&patroler=" + patroler
                + "&patrolerid=" + patrolerId
                + "&fids=" + fids.toString();
        // Type 2 sends the trouble field, which is labelled as a phone there, as inspectorNumber.
        if (fragmentType == 2) {
            url = url + "&beginTime=" + startTime
                    + "&endTime=" + endTime
                    + "&inspectorNumber=" + reporter;
        }
        if (fragmentType == 5) {
            url = url + "&reporter=" + reporter
                    + "&reporterNumber=" + reporterNumber;
        }
        logger.info("发送申请 cmd: " + url);
        // onFinish hides the progress that submit showed. A failure shows a toast and leaves the
        // form open so it can be submitted again, while a success closes it with goBack.
        new ApiRequest<Object>(url) {
            @Override
            public void onFailure(int errorCode, String massage) {
                super.onFailure(errorCode, massage);
                showToast(R.string.inspect_edit_upload_failed);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onResponse(int messageLength, String operation, String parameter) {
                super.onResponse(messageLength, operation, parameter);
                // Every answer comes here; only a 200 is a stored application.
                if (messageLength == 200) {
                    showToast(R.string.inspect_edit_upload_succeed);
                    goBack();
                }
            }
        }.execute();
    }

    /**
     * Runs off the main thread. It picks the stream host or the server host by the stored flag,
     * builds one multipart form with an image part per chosen photo, and posts it. It reports the
     * result through mHandler as 77 or 78.
     */
    private void uploadImages() {
        String hostname;
        int port;
        if (SettingsStore.getBoolean("stream_protocol")) {
            hostname = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        } else {
            hostname = getAppConfig().getServerHost();
            port = getAppConfig().getServerPort();
        }
        // Plain HTTP on the chosen host and port, with the upload path appended.
        String url = "http://" + hostname + ":" + port + "/file/upload";
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            // 循环遍历添加图片
            if (!TextUtils.isEmpty(imageAdapter.getItem(i))) {
                // Decoding, watermarking and compression run for each photo in turn. Each decode
                // sets uploadQuality just before that same photo is compressed.
                byte[] bytes = compressBitmapToBytes(decodeWatermarkedBitmap(imageAdapter.getItem(i)));
                // A photo that is gone or cannot be decoded fails the upload.
                if (bytes == null) {
                    mHandler.sendEmptyMessage(77);
                    return;
                }
                // Each part is named image and carries a time-based file name and the image/jpg
                // media type.
                multipartBodyBuilder.addFormDataPart("image", "image_" + System.currentTimeMillis(),
                        RequestBody.create(MediaType.parse("image/jpg"), bytes));
            }
        }
        RequestBody requestBody = multipartBodyBuilder.build();
        Request request = (new Request.Builder()).url(url).post(requestBody).build();
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        // enqueue runs the call on OkHttp's own threads, so this method returns at once. The
        // progress stays up until mHandler receives a message.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 发送消息，上传照片失败
                mHandler.sendEmptyMessage(77);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as text and parsed as a JSON list of UploadImage; malformed
                // JSON leaves the list null.
                if (response != null) {
                    String result = response.body().string();
                    logger.info("uploadImageToStreamServer onResponse: " + result);
                    try {
                        uploadImages = new Gson().fromJson(result, new TypeToken<List<UploadImage>>(){}.getType());
                    } catch (JsonSyntaxException e) {
                        uploadImages = null;
                    }
                    // 发送消息，执行提交用户信息操作; an error status or an answer without a list fails the upload
                    mHandler.sendEmptyMessage(response.isSuccessful() && uploadImages != null ? 78 : 77);
                }
            }
        });
    }

    /**
     * Opens the scanner directly when the camera permission is already granted, and asks for it
     * first otherwise.
     */
    private void scan() {
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.CAMERA)) {
            startScan();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Looks up the client by the typed ID. A non-empty result is copied into the stored attributes
     * and the form; an empty ID only shows a tip.
     */
    private void search() {
        String id = mUserIdET.getText().toString().trim();
        if (TextUtils.isEmpty(id)) {
            showToast(getString(R.string.inspect_edit_search_id_empty_tip));
            return;
        }
        // Reset before the request, so a failed or empty lookup leaves submit blocked instead of
        // keeping an earlier match.
        userFound = false;
        String url = "/acw/query?type=client&id=" + id;
        new ApiRequest<InspectUserInfo>(url) {

            @Override
            public void onFailure(int errorCode, String massage) {
                super.onFailure(errorCode, massage);
                showToast(getString(R.string.inspect_edit_search_failed_tip));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(InspectUserInfo userInfo) {
                super.onSuccess(userInfo);
                if (userInfo != null) {
                    InspectUserInfo.Result result = userInfo.getResult();
                    if (result != null) {
                        Map<String, String> client = result.getClient();
                        if (client != null && client.size() > 0) {
                            userFound = true;
                            // The map is keyed by the server's field labels. A missing key yields
                            // null, which submitRequest later sends as an empty value.
                            userId = client.get("用户编号");
                            clientName = client.get("名称");
                            address = client.get("地址");
                            dutyName = client.get("负责人");
                            dutyTel = client.get("负责人电话");
                            userStatus = client.get("用户状态");
                            userType = client.get("用户类型");
                            userType1 = client.get("用户类型1");
                            userType2 = client.get("用户类型2");
                            area = client.get("所属区域");
                            group = client.get("组");
                            hostTel = client.get("主机电话");
                            smsNumber = client.get("短信号码");
                            searchedUserId = userId;
                            // Writing the returned ID back keeps the text equal to searchedUserId,
                            // so submit's comparison passes until the user edits the ID.
                            mUserIdET.setText(userId);
                            mNameET.setText(clientName);
                            mAddressET.setText(address);
                            mDutyET.setText(dutyName);
                            mDutyTelET.setText(dutyTel);
                        }
                    }
                }
                // Also reached when the response held no client, so both empty and missing results
                // show the not-found tip.
                if (!userFound) {
                    showToast(getString(R.string.inspect_edit_user_not_exit_tip));
                }
            }
        }.execute();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            // The selector returns its paths under a key equal to the request code written as
            // text.
            List<String> selectedPaths = data.getExtras().getStringArrayList(String.valueOf(requestCode));
            // 选择之后先将列表末尾的空照片删除
            if (TextUtils.isEmpty(imageAdapter.getItem(imageAdapter.getCount() - 1))) {
                imageAdapter.remove(imageAdapter.getItem(imageAdapter.getCount() - 1));
            }
            // 向列表中添加选择的图片
            imageAdapter.addAll(selectedPaths);
            // 不足6张时，向列表末尾添加一个空照片
            if (imageAdapter.getCount() < 6) {
                addEmptyImage();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                // The ID is the second comma-separated field: a result "p,q,r" puts q into the ID
                // field, where the watcher still checks its last character. A result without a
                // comma is ignored.
                String[] tempUserId = result.split(",");
                if (tempUserId.length > 1) {
                    mUserIdET.setText(tempUserId[1]);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets up the toolbar with a submit action and builds the views. It then records a tracking
     * event whose number depends on the form type; types outside 0 to 5 record none.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.inspect_edit_title));
        setToolbarRightText(getString(R.string.inspect_edit_submit));
        setToolbarRightClickListener(this::onSubmitClick);
        setupViews();
        if (fragmentType == 2) {
            EventTracker.getInstance().track(1102);
        } else if (fragmentType == 5) {
            EventTracker.getInstance().track(1202);
        } else if (fragmentType == 0) {
            EventTracker.getInstance().track(1302);
        } else if (fragmentType == 1) {
            EventTracker.getInstance().track(1402);
        } else if (fragmentType == 3) {
            EventTracker.getInstance().track(1502);
        } else if (fragmentType == 4) {
            EventTracker.getInstance().track(1602);
        }
    }

    @OnClick({R.id.iv_inspect_edit_preview, R.id.tv_inspect_edit_start_time, R.id.tv_inspect_edit_end_time, R.id.iv_inspect_edit_scan, R.id.tv_inspect_edit_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inspect_edit_preview:
                mPreviewIV.setVisibility(View.GONE);
                break;
            case R.id.iv_inspect_edit_scan:
                scan();
                break;
            case R.id.tv_inspect_edit_search:
                search();
                break;
            case R.id.tv_inspect_edit_start_time:
                showTimePicker(true);
                break;
            case R.id.tv_inspect_edit_end_time:
                showTimePicker(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, the type stays 0 and the process name stays null.
            fragmentType = getArguments().getInt("fType");
            processName = getArguments().getString("processName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspect_edit, container, false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper, which then calls onResult in requestCameraPermission.
        // The helper exists only after that method has run.
        permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the "" entry that the grid shows as the add-photo cell, once, while the grid is empty.
        if (imageAdapter.getCount() == 0) {
            addEmptyImage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @OnTouch({R.id.tv_inspect_edit_start_time, R.id.tv_inspect_edit_end_time, R.id.iv_inspect_edit_scan, R.id.tv_inspect_edit_search})
    public boolean onTouch(View v, MotionEvent event) {
        // On press, the view shrinks to 90 percent and back over 200 ms. Returning false lets the
        // click handlers still receive the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(v, holderX, holderY).setDuration(200).start();
        }
        return false;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }
}
