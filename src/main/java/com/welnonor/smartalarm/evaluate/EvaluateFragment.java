/*
 * Lets a user rate a handled record on three rating bars, write a note (helped by tappable preset
 * tags) and draw a signature, then submit it. Each resume fetches the task or case detail,
 * choosing the endpoint from the "type" argument and the trouble-as-case setting. The fetched
 * record in police decides whether the screen closes as already evaluated or shows a submit
 * button. Submitting checks the note and signature, then on a background runner watermarks the
 * signature, encodes it as JPEG and posts it as a multipart upload. The OkHttp callback reports
 * through the Handler, whose success branch sends the evaluation, with the returned file id, to a
 * task or case endpoint.
 */
package com.welnonor.smartalarm.evaluate;

import lib.common.core.thread.BackgroundTaskRunner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.EvaluateResult;
import com.welnonor.smartalarm.entity.UploadEvaluate;
import com.welnonor.smartalarm.entity.inspect.UploadImage;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.entity.police.PoliceDetail;
import com.welnonor.smartalarm.entity.police.PoliceDetail2;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.SignatureDialog;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.drasatia.frame.widget.TabLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

public class EvaluateFragment extends BaseFragment {
    @BindView(R.id.tb_evaluate) BaseToolBar mToolbar;
    @BindView(R.id.rb_evaluate_quality) RatingBar mQualityRB;
    @BindView(R.id.rb_evaluate_attitude) RatingBar mAttitudeRB;
    @BindView(R.id.rb_evaluate_speed) RatingBar mSpeedRB;
    @BindView(R.id.tbl_evaluate) TabLayout mTabLayout;
    @BindView(R.id.et_evaluate_content) EditText mContentET;
    @BindView(R.id.iv_evaluate_signature) ImageView mSignatureIV;

    /**
     * Codes posted from the OkHttp callback thread and read in handleMessage on the Handler's
     * thread.
     */
    private final static int MSG_UPLOAD_SIGNATURE_FAILED = 101;
    private final static int MSG_UPLOAD_SIGNATURE_SUCCEED = 102;

    /**
     * All three come from the fragment arguments; type picks the detail endpoint, and taskId or
     * caseId is the key sent to it.
     */
    private String type;
    private String taskId;
    private String caseId;
    /**
     * Created on the first signature upload and reused for later ones.
     */
    private OkHttpClient httpClient;
    /**
     * Set only by the detail loaders when the response carries a basic record; the submit button
     * is installed only after this is non-null, and uploadEvaluate reads it.
     */
    private Police police;
    /**
     * Once true it is never reset; it also stops the signature dialog from opening.
     */
    private boolean evaluated = false;
    /**
     * The drawn signature without a watermark; submitEvaluation refuses to proceed while it is
     * null.
     */
    private Bitmap signatureBitmap;
    /**
     * Bound to the looper of the thread that creates the fragment, so messages sent from network
     * threads are handled there.
     */
    private final Handler handler = new Handler(msg -> handleMessage(msg));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all three stay null, and loadDetail then takes the task branch.
        if (getArguments() != null) {
            type = getArguments().getString("type");
            taskId = getArguments().getString("taskId");
            caseId = getArguments().getString("caseId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluate, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.evaluate_title));
        // Tags are built here rather than per resume.
        loadPresetTags();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen re-fetches the record and re-checks
        // whether it was evaluated meanwhile.
        loadDetail();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @OnClick(R.id.iv_evaluate_signature)
    void signature() {
        if (!evaluated) {
            new SignatureDialog(getHostActivity())
                .setOnSignatureListener((dialog, signature) -> onSignatureDrawn(dialog, signature)).show();
        }
    }

    /**
     * Keeps the plain bitmap; the watermark is added only when uploading.
     */
    private void onSignatureDrawn(SignatureDialog dialog, Bitmap signature) {
        dialog.dismiss();
        signatureBitmap = signature;
        mSignatureIV.setImageBitmap(signature);
    }

    /**
     * Returning false lets the Handler go on to its own handleMessage, which does nothing because
     * Handler is not subclassed here.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPLOAD_SIGNATURE_FAILED:
                hideLoading();
                showToast(getString(R.string.evaluate_signature_upload_failed));
                break;
            // Loading is not hidden on this path; the spinner shown by submitEvaluation stays
            // until the evaluation request's onFinish.
            case MSG_UPLOAD_SIGNATURE_SUCCEED:
                String fileId = (String) msg.obj;
                uploadEvaluate(fileId);
                break;
        }
        return false;
    }

    private void loadPresetTags() {
        String[] array = getResources().getStringArray(R.array.evaluate_preset);
        // Clearing first keeps tags from doubling if this runs again on the same view.
        mTabLayout.removeAllViews();
        for (String text : array) {
            TextView tv = (TextView) LayoutInflater.from(getHostActivity()).inflate(R.layout.tv_evaluate_preset, null);
            tv.setText(text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPresetClicked(v);
                }
            });
            mTabLayout.addView(tv);
        }
    }

    private void onPresetClicked(View v) {
        appendPresetText((TextView) v);
    }

    private void appendPresetText(TextView tv) {
        // A tag "Fast" is appended as "[Fast] "; the trailing space keeps consecutive tags apart.
        String text = "[" + tv.getText() + "] ";
        mContentET.append(text);
    }

    private void refreshSubmitState() {
        if (police == null) return;
        // A non-empty evaluate_tid marks the record as already evaluated.
        if (!TextUtils.isEmpty(police.getEvaluate_tid())) {
            this.evaluated = true;
        }
        if (evaluated) {
            showToast(getString(R.string.evaluate_already_tip));
            // An evaluated record shows a tip and closes this screen instead of offering submit.
            getHostActivity().popFragment();
        } else {
            setToolbarRightText(getString(R.string.evaluate_right_submit));
            setToolbarRightClickListener(v -> showSubmitDialog(v));
        }
    }

    /**
     * Only the positive button goes on to submit; the negative one just dismisses.
     */
    private void showSubmitDialog(View v) {
        new AlertDialog.Builder(getHostActivity())
            .setTitle(getString(R.string.evaluate_submit_dialog_title))
            .setPositiveButton(getString(R.string.evaluate_submit_dialog_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSubmitConfirmed(dialog, which);
                }
            })
            .setNegativeButton(getString(R.string.evaluate_submit_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
    }

    private void onSubmitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitEvaluation();
    }

    private void submitEvaluation() {
        // Trimmed, so a note of only spaces counts as empty.
        String content = mContentET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.evaluate_content_hint));
            return;
        }

        if (signatureBitmap == null) {
            showToast(getString(R.string.evaluate_signature_empty_tip));
            return;
        }

        showLoading();
        // Watermarking and JPEG compression happen inside uploadSignature before the request is
        // queued, so the whole step runs off the main thread.
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadSignature();
            }
        });
    }

    private void uploadEvaluate(String signature) {
        // Read again here, after the signature upload, so any edit made while uploading is what
        // gets sent.
        String content = mContentET.getText().toString().trim();

        // The rating is scaled before the cast, so the fraction is kept: 3.5 stars gives
        // 35, and 4 gives 40.
        int quality = (int) (mQualityRB.getRating() * 10);
        int attitude = (int) (mAttitudeRB.getRating() * 10);
        int speed = (int) (mSpeedRB.getRating() * 10);

        UploadEvaluate evaluate = new UploadEvaluate();
        evaluate.setAttitude(attitude);
        evaluate.setQuality(quality);
        evaluate.setSpeed(speed);
        evaluate.setSignature_fid(signature);
        evaluate.setNote(content);

        String encodedEvaluation = "";
        try {
            String json = new Gson().toJson(evaluate);
            logger.debug(json);
            // The JSON goes into the query string, so its braces, quotes and spaces must be
            // URL-encoded.
            encodedEvaluation = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The task endpoint is the default, keyed by task_id or, when that is empty, taskId. An
        // "alarm" record always uses the case endpoint; a "trouble" record uses it only when
        // trouble-as-case is on. For example, type "Trouble" with that setting on gives
        // /case/evaluate?caseid=<case_id>.
        String taskId = police.getTask_id();
        String api = "/task/evaluate?taskid=" + (TextUtils.isEmpty(taskId) ? police.getTaskId() : taskId);
        if (!getAppConfig().isTroubleAsCase()) {
            if (police.getType().equalsIgnoreCase("alarm")) {
                api = "/case/evaluate?caseid=" + police.getCase_id();
            }
        } else {
            if (police.getType().equalsIgnoreCase("alarm") ||
                    police.getType().equalsIgnoreCase("trouble")) {
                api = "/case/evaluate?caseid=" + police.getCase_id();
            }
        }
        // Joined with '&' because either endpoint string already holds one query parameter.
        api += "&evaluate=" + encodedEvaluation;
        new ApiRequest<EvaluateResult>(api) {
            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                EvaluateFragment.this.logger.debug("onFailure: " + code + "  " + error);
                showToast(getString(R.string.evaluate_upload_failed));
            }

            @Override
            public void onResponse(int code, String msg, String json) {
                super.onResponse(code, msg, json);
                // Non-2xx codes end here with no toast, leaving the screen open.
                if (code < 200 || code >= 300) return;
                showToast(getString(R.string.evaluate_upload_succeed));
                goBack();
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
        }.execute();
    }

    private void uploadSignature() {
        String host;
        int port;
        // The "stream_protocol" setting chooses between the stream host and port and the server
        // host and port.
        if (SettingsStore.getBoolean("stream_protocol")) {
            host = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        } else {
            host = getAppConfig().getServerHost();
            port = getAppConfig().getServerPort();
        }

        String signatureUrl = "http://" + host + ":" + port + "/file/upload";
        logger.debug(signatureUrl);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The form part is named "image" with file name "signature-image" and media type
        // image/jpg.
        Bitmap watermarkSignature = addWatermark(signatureBitmap);
        byte[] imageData = compressToJpeg(watermarkSignature);
        builder.addFormDataPart("image", "signature-image",
                RequestBody.create(MediaType.parse("image/jpg"), imageData));
        RequestBody body = builder.build();

        Request request = new Request.Builder().url(signatureUrl).post(body).build();
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        // enqueue returns at once and runs the callback on an OkHttp thread, which is why results
        // go through the handler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MSG_UPLOAD_SIGNATURE_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A success message is posted only when the reply parses to a non-empty list whose
                // first entry is non-null; any other reply posts a failure message. That first
                // entry's fid becomes the signature id.
                if (response.isSuccessful() && response.body() != null) {
                    String s = response.body().string();
                    logger.debug("onResponse: " + s);
                    Type type = new TypeToken<List<UploadImage>>() {}.getType();
                    List<UploadImage> ans = null;
                    try {
                        ans = new Gson().fromJson(s, type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (ans != null && ans.size() > 0) {
                        UploadImage image = ans.get(0);
                        if (image != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_SIGNATURE_SUCCEED, image.getFid()));
                            return;
                        }
                    }
                }
                handler.sendEmptyMessage(MSG_UPLOAD_SIGNATURE_FAILED);
            }
        });
    }

    /**
     * Copies the signature into a new bitmap of the same size in RGB_565, a format with no alpha
     * channel, then writes the current time eight times along a diagonal.
     */
    private Bitmap addWatermark(Bitmap signature) {
        int w = signature.getWidth();
        int h = signature.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        String watermark;
        // Text size grows with the diagonal: a 600x800 signature has a diagonal of 1000, giving 40
        // * 1000 / 1000 = 40.
        int size = (int) (40 * Math.sqrt(w * w + h * h) / 1000);
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        canvas.drawBitmap(signature, 0, 0, paint);

        watermark = TimeUtils.getCurrentTime();
        paint.setColor(Color.parseColor("#FFE0E0E0"));
        // Rotating the canvas makes the text run diagonally; positions below are in the rotated
        // coordinates.
        canvas.rotate(-45);

        // size is reused here as the number of watermark copies.
        size = 8;
        // These use integer division. For w=600, h=800 the first copy is at (-400, 133), and each
        // next copy moves 75 along x and 333 along y.
        float posX = -h / 2;
        float posY = h / 6;
        for (int i = 0; i < size; i++) {
            canvas.drawText(watermark, posX, posY, paint);
            posX += w / size;
            posY += 5 * h / 12;
        }

        // Undoes the rotation.
        canvas.rotate(45);
        canvas.save();
        canvas.restore();

        // Runs on the background runner, so the preview update is posted to the handler's thread;
        // the image view then shows the watermarked version.
        handler.post(() -> mSignatureIV.setImageBitmap(result));
        return result;
    }

    /**
     * Encodes at JPEG quality 100. It returns null for a null bitmap or an IOException. Closing a
     * ByteArrayOutputStream has no effect, so toByteArray still returns the data.
     */
    private byte[] compressToJpeg(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same rule as uploadEvaluate for alarm and trouble, but reads the fragment's type
     * argument instead of the fetched record.
     */
    private void loadDetail() {
        if (!getAppConfig().isTroubleAsCase()) {
            if ("alarm".equalsIgnoreCase(type)) {
                loadCaseDetail();
            } else {
                loadTaskDetail();
            }
        } else {
            if ("alarm".equalsIgnoreCase(type) ||
                    "trouble".equalsIgnoreCase(type)) {
                loadCaseDetail();
            } else {
                loadTaskDetail();
            }
        }
    }

    private void loadTaskDetail() {
        String api = "/task/get?key=" + this.taskId;
        new ApiRequest<PoliceDetail2>(api) {
            @Override
            public void onSuccess(PoliceDetail2 entity) {
                // refreshSubmitState still runs when basic is null; it then uses any record from
                // an earlier load, or returns early if there is none.
                if (entity != null) {
                    if (entity.getBasic() != null) {
                        police = entity.getBasic();
                    }
                    refreshSubmitState();
                }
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
        }.execute();
    }

    private void loadCaseDetail() {
        String api = "/case/get?key=" + this.caseId;
        new ApiRequest<PoliceDetail>(api) {
            @Override
            public void onSuccess(PoliceDetail entity) {
                // Same handling as loadTaskDetail, with a case detail response.
                if (entity != null) {
                    if (entity.getBasic() != null) {
                        police = entity.getBasic();
                    }
                    refreshSubmitState();
                }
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
        }.execute();
    }
}
