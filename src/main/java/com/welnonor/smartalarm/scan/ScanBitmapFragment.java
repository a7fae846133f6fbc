/*
 * Lets the user pick a picture source, turns the picture into a bitmap and searches it for a QR
 * code. openCamera (after a permission round trip when needed) or openPicture starts a launcher
 * registered in onCreate; its result is posted to the main handler and reaches onPhotoTaken or
 * onPictureChosen, which load a scaled-down bitmap and pass it to handleBitmap. handleBitmap runs
 * decode and, on success, delivers the text under the stored request code and leaves the page;
 * otherwise it shows a tip. photoFile links openCamera to onPhotoTaken, and permissionHelper links
 * openCamera to onRequestPermissionsResult.
 */
package com.welnonor.smartalarm.scan;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

/**
 * Reads a QR code from a picture (chosen from the gallery or taken with the camera) with zxing
 * and returns its text in the extra "result" to the request code the page was opened with
 * (argument "RequestCode"): to the opening page's onFragmentResult when pushed in the same
 * activity, or as the activity's result when it is the only page of a BaseActivity.
 */
public class ScanBitmapFragment extends BaseFragment {
    /**
     * Keys shared with callers: newInstance stores the request code under the first, and
     * handleBitmap puts the decoded text under the second.
     */
    public static final String KEY_REQUEST_CODE = "RequestCode";
    public static final String KEY_RESULT = "result";
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless this matches a provider
     * authority the app declares whose paths cover the pictures directory.
     */
    private static final String FILE_PROVIDER = "com.welnonor.smartalarm.FileProvider";
    /** Pictures are read at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 1600;

    /**
     * Used only to defer the launcher callbacks to a later turn of the main loop.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Stays 0 when the page was created without arguments.
     */
    private int requestCode;
    /**
     * Set by openCamera and read by onPhotoTaken; null when no output file could be prepared, in
     * which case the camera's small preview is used instead.
     */
    private File photoFile;
    private TextView tipView;
    private BaseToolBar toolBar;
    /**
     * Kept in a field so onRequestPermissionsResult can forward the system's answer to the helper
     * that asked.
     */
    private PermissionHelper permissionHelper;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> pictureLauncher;

    public static ScanBitmapFragment newInstance(int requestCode) {
        ScanBitmapFragment fragment = new ScanBitmapFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getInt(KEY_REQUEST_CODE);
        }
        // The picture is read after BaseActivity.onActivityResult has run, so the result this
        // page stores for its caller is not overwritten by the picker's.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> main.post(() -> onPhotoTaken(result)));
        // The launchers are registered in onCreate because AndroidX accepts registration only
        // before the fragment is started; doing it on every creation lets results still arrive
        // after the fragment is recreated.
        pictureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> main.post(() -> onPictureChosen(result)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_bitmap, container, false);
        toolBar = view.findViewById(R.id.tb_scan_bitmap);
        tipView = view.findViewById(R.id.tv_scan_bitmap_tip);
        view.findViewById(R.id.btn_scan_bitmap_camera).setOnClickListener(v -> openCamera());
        view.findViewById(R.id.btn_scan_bitmap_picture).setOnClickListener(v -> openPicture());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.scan_title));
    }

    @Override
    public BaseToolBar getToolBar() {
        return toolBar;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ---------------------------------------------------------------- sources

    private void openCamera() {
        // Without the camera permission, the helper asks for it and returns; on a grant the
        // callback calls openCamera again, which then passes this check and launches the camera.
        if (!PermissionHelper.hasPermission(getHostContext(), Manifest.permission.CAMERA)) {
            permissionHelper = new PermissionHelper(this);
            permissionHelper.setCallback(new PermissionCallback() {
                @Override
                public String getPermission() {
                    return Manifest.permission.CAMERA;
                }

                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        openCamera();
                    } else {
                        showTip(getString(R.string.scan_no_camera_permission));
                    }
                }
            }).request(getHostActivity());
            // Returning here keeps the camera from being launched before the user has answered the
            // permission request.
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so a file from an earlier attempt is never read if no new file can be made
        // this time.
        photoFile = null;
        File dir = getHostContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // When external storage is unavailable, no EXTRA_OUTPUT is set and the camera returns only
        // a preview bitmap, which onPhotoTaken handles.
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            // The timestamp gives each capture its own file name.
            photoFile = new File(dir, "scan-" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(getHostContext(), FILE_PROVIDER, photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The flags let the camera app write the photo through the content URI this app owns.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // launch throws ActivityNotFoundException when no app handles the capture intent; that
            // case becomes a tip instead of a crash.
            cameraLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            showTip(getString(R.string.scan_no_camera));
        }
    }

    private void openPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            pictureLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            showTip(getString(R.string.scan_no_picture_app));
        }
    }

    private void onPhotoTaken(ActivityResult result) {
        // The posted callback may run after the fragment has been detached, and getHostContext or
        // the views must not be used then.
        if (result.getResultCode() != Activity.RESULT_OK || !isAdded()) {
            return;
        }
        Bitmap bitmap = null;
        // File.length returns 0 for a missing file as well as an empty one, so this branch runs
        // only when the camera actually wrote the photo.
        if (photoFile != null && photoFile.length() > 0) {
            bitmap = loadBitmap(Uri.fromFile(photoFile));
        } else if (result.getData() != null && result.getData().getExtras() != null) {
            // Without a file the camera returns only a small preview in "data".
            Object data = result.getData().getExtras().get("data");
            if (data instanceof Bitmap) {
                bitmap = (Bitmap) data;
            }
        }
        handleBitmap(bitmap);
    }

    private void onPictureChosen(ActivityResult result) {
        // A cancelled picker or a result without a content URI is ignored without showing any tip.
        if (result.getResultCode() != Activity.RESULT_OK || !isAdded()
                || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        handleBitmap(loadBitmap(result.getData().getData()));
    }

    private void handleBitmap(Bitmap bitmap) {
        // A picture that could not be read and a picture without a QR code both lead to the same
        // "not found" tip.
        String text = bitmap == null ? null : decode(bitmap);
        if (text == null) {
            showTip(getString(R.string.scan_not_found));
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_RESULT, text);
        // The result is handed over before goBack so that it is in place when the calling page
        // becomes visible again.
        deliverResult(requestCode, Activity.RESULT_OK, data);
        goBack();
    }

    private void showTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
        }
        showToast(tip);
    }

    /**
     * The picture at the uri, scaled down to at most MAX_SIDE pixels; null when unreadable.
     */
    private Bitmap loadBitmap(Uri uri) {
        // Reads the stream twice: the first pass only measures the picture and consumes the
        // stream, so the second pass must open it again to decode the pixels.
        Context context = getHostContext();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            int side = Math.max(bounds.outWidth, bounds.outHeight);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits, e.g. a 4000x3000 photo: 4000/1
            // and 4000/2 = 2000 both exceed 1600, and 4000/4 = 1000 does not, so it decodes at
            // about 1000x750.
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            // SecurityException is caught too, since a content provider can refuse access to the
            // URI; the caller then treats the picture as unreadable.
            logger.warn("cannot read " + uri + ": " + e);
            return null;
        }
    }

    /**
     * The text of the QR code in the picture, or null when none is found.
     */
    public static String decode(Bitmap bitmap) {
        // The pixel array takes width*height ints, e.g. 1600x1200 gives 1,920,000 ints, about 7.7
        // MB, which is why loadBitmap caps the size first.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Restricting the formats to QR_CODE and trying harder trades decoding time for fewer
        // misses; the character set tells zxing to read byte-mode content as UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // HybridBinarizer is tried first; if it finds no code, the same pixels are tried again
            // with GlobalHistogramBinarizer, which thresholds the picture differently, and null is
            // returned only when both fail.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException first) {
            try {
                return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
            } catch (ReaderException second) {
                return null;
            }
        }
    }
}
