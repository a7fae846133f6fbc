/*
 * Screen for filing a repair report: the user enters a hex key, a trouble description and an
 * optional remark, then confirms in a dialog, and the key and a JSON body of the two texts are
 * sent URL-encoded in the query of the report request. The key can also come from scanning a code:
 * the toolbar icon checks the camera permission, opens the scan screen with request code 66, and
 * onFragmentResult splits the comma-separated scan text into the key field and the key label. A
 * userId argument, when present, pre-fills the key, and input filters on the content and remark
 * fields reject emoji and cap their lengths.
 */
package com.welnonor.smartalarm.repair;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.google.gson.Gson;
import com.loopj.android.http.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepairFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or userId stays
     * null.
     */
    private static final String ARG_USER_ID = "userId";

    @BindView(R.id.tb_repair) BaseToolBar mToolbar;
    @BindView(R.id.tv_repair_key) TextView mKeyTV;
    @BindView(R.id.et_repair_key) EditText mKeyET;
    @BindView(R.id.et_repair_content) EditText mContentET;
    @BindView(R.id.et_repair_remark) EditText mRemarkET;
    @BindView(R.id.btn_repair_confirm) Button mConfirmBtn;

    private String userId;
    /**
     * Created only when the camera permission has to be requested, and null until then, which is
     * why onRequestPermissionsResult checks it before forwarding.
     */
    private PermissionHelper permissionRequest;

    public static RepairFragment newInstance(String userId) {
        RepairFragment fragment = new RepairFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments userId stays null and initViews leaves the key field empty.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.repair_title));
        setToolbarRightIcon(R.drawable.ic_toolbar_scan);
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraAndScan();
            }
        });
        initViews();
        EventTracker.getInstance().track(102);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the helper's callback start the scan once the user grants the camera.
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initViews() {
        if (!TextUtils.isEmpty(userId)) {
            mKeyET.setText(userId);
        }
        setupConfirmButton();
        // setFilters replaces any filters set in the layout; each array rejects emoji first, then
        // caps the text at 30 characters for content and 50 for remark.
        mContentET.setFilters(new InputFilter[] {emojiFilter, new InputFilter.LengthFilter(30)});
        mRemarkET.setFilters(new InputFilter[] {emojiFilter, new InputFilter.LengthFilter(50)});
    }

    private void setupConfirmButton() {
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
    }

    /**
     * Works on trimmed text, so input that is only spaces counts as empty; key and content are
     * required, remark may be empty, and only input that passes both checks reaches the confirm
     * dialog.
     */
    private void checkInput() {
        String key = mKeyET.getText().toString().trim();
        String content = mContentET.getText().toString().trim();
        String remark = mRemarkET.getText().toString().trim();

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
            showToast(getString(R.string.repair_check_input_empty));
            return;
        }
        // Every character must be a hex digit, so "1A2b" passes and "12G4" fails; the empty case
        // was rejected above, so the star in the pattern never lets an empty key through.
        if (!key.matches("[0-9a-fA-F]*")) {
            showToast(getString(R.string.repair_check_key_format_error));
            return;
        }

        showConfirmDialog(key, content, remark);
    }

    /**
     * Nothing is sent until the positive button is pressed; cancel only dismisses the dialog, and
     * the fields keep their text.
     */
    private void showConfirmDialog(final String key, final String content, final String remark) {
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.repair_dialog_title))
                .setMessage(getString(R.string.repair_dialog_message))
                .setNegativeButton(getString(R.string.repair_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.repair_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        submitRepair(key, content, remark);
                    }
                })
                .show();
    }

    // Rejects any input containing emoji or miscellaneous symbols
    private InputFilter emojiFilter = new InputFilter() {
        // Compiled once per fragment instance and reused on every edit of the two filtered fields.
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            // Returning an empty string drops the whole inserted chunk, not only the emoji, so
            // pasting plain text mixed with one emoji inserts nothing; returning null keeps the
            // input as typed.
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    private void submitRepair(final String key, final String content, final String remark) {
        final String encodedKey = urlEncode(key);
        // Gson writes the Trouble fields in declaration order, so content "door" with an empty
        // remark gives {"trb":"door","note":""}, which is then URL-encoded.
        final String encodedData = urlEncode(new Gson().toJson(new Trouble(content, remark)));

        new ApiRequest<RepairResult>("/acw/report?type=clienttrb&id=" + encodedKey + "&data=" + encodedData) {
            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                // The fields are left as they were on failure, so the user can confirm again
                // without retyping.
                showToast(getString(R.string.repair_confirm_failed));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the loading view and onFinish hides it, which keeps the two calls
                // paired for success and failure alike.
                showLoading();
            }

            @Override
            public void onSuccess(RepairResult result) {
                super.onSuccess(result);
                // The form is reset on success, including the key label, which may still show a
                // scanned value in parentheses.
                mKeyTV.setText(getString(R.string.repair_key_tip));
                mKeyET.setText(null);
                mContentET.setText(null);
                mRemarkET.setText(null);
                // A non-empty err in the response is shown instead of the success message, so an
                // error text in the body still reaches the user.
                if (result != null && !TextUtils.isEmpty(result.getErr())) {
                    showToast(result.getErr());
                } else {
                    showToast(getString(R.string.repair_confirm_succeed));
                }
            }
        }.execute();
    }

    private void checkCameraAndScan() {
        // Scans at once when the camera permission is already held; otherwise it asks first, and
        // the scan starts from the callback.
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.CAMERA)) {
            startScan();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        // A new helper replaces any earlier one, so only the latest request's callback receives
        // forwarded results.
        permissionRequest = new PermissionHelper(this);
        permissionRequest.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // A denial does nothing, and tapping the scan icon again asks once more.
                if (granted) {
                    startScan();
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.CAMERA;
            }
        }).request(getHostActivity());
    }

    private void startScan() {
        // 66 is the request code; onFragmentResult handles only results that carry the same code.
        getHostActivity().switchFragment(ScanBitmapFragment.newInstance(66), true);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 66) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                // Example "a,b": the key field gets "b" and the label shows the tip with "a" in
                // parentheses; "a,b,c": the key field gets "b" and the label shows the decoded
                // third part; "a": the key field is untouched and the label shows "a".
                String[] split = result.split(",");
                String username, password;
                if (split.length > 1) {
                    username = split[1];
                    mKeyET.setText(username);
                }
                if (split.length > 2) {
                    password = split[2];
                    // The third part is Base64-decoded with flag 1, each byte is XORed with the
                    // same constant, and the bytes become text in the platform default charset;
                    // the result is shown in the label only and is never put into a field or sent.
                    byte[] decodeResult = Base64.decode(password, 1);
                    for (int i = 0; i < decodeResult.length; i++) {
                        decodeResult[i] = (byte) (decodeResult[i] ^ 0b01010101);
                    }
                    String pwd = new String(decodeResult);

                    mKeyTV.setText(getString(R.string.repair_key_tip) + "（" + pwd + "）");
                } else {
                    username = split[0];
                    mKeyTV.setText(getString(R.string.repair_key_tip) + "（" + username + "）");
                }
            }
        }
    }

    /**
     * Returns null for null or empty input and when UTF-8 is unsupported; otherwise it applies
     * form encoding adjusted so spaces become %20 and ! ' ( ) ~ stay literal, e.g. "a b(1)"
     * becomes "a%20b(1)".
     */
    private String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) return null;
        String result = null;
        try {
            // A + in URLEncoder output can only stand for a space, because a literal plus is
            // already encoded as %2B, so swapping it for %20 loses nothing.
            result = URLEncoder.encode(str, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("%21", "!")
                    .replaceAll("%27", "'")
                    .replaceAll("%28", "(")
                    .replaceAll("%29", ")")
                    .replaceAll("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
