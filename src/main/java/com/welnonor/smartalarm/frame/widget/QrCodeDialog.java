/*
 * Turns a content string into a QR code image with ZXing and shows it in a dialog with a title and
 * an optional message. The constructor encodes the content once through createQrBitmap and keeps
 * the result in bitmap. The save button forwards that bitmap to an OnSaveListener, and the close
 * button dismisses. createQrBitmap is static and returns null when the text is empty or cannot be
 * encoded. In that case the image stays blank and save does nothing.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnonor.smartalarm.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows a text as a QR code, with a title and a message; the save button hands the QR bitmap to
 * the save listener (dismissing is left to it), close dismisses.
 */
public class QrCodeDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Requested width and height of the encoded image, in pixels.
     */
    private static final int QR_SIZE = 600;

    private final String content;
    /**
     * Null when the content was empty or could not be encoded. getBitmap then returns null as
     * well.
     */
    private Bitmap bitmap;
    private OnSaveListener onSaveListener;

    public QrCodeDialog(@NonNull Context context, String title, String message, String content) {
        super(context);
        this.content = content;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_qr_code, null);
        setView(root);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        ((TextView) root.findViewById(R.id.tv_qr_code_dialog_title)).setText(title);
        TextView messageView = root.findViewById(R.id.tv_qr_code_dialog_message);
        messageView.setText(message);
        // An empty or null message hides the message view entirely, so it takes up no space in the
        // layout.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Encoding runs on the calling thread inside the constructor, so the image is ready before
        // show.
        bitmap = createQrBitmap(content, QR_SIZE);
        ImageView imageView = root.findViewById(R.id.iv_qr_code_dialog_image);
        imageView.setImageBitmap(bitmap);
        root.findViewById(R.id.tv_qr_code_dialog_save).setOnClickListener(this);
        root.findViewById(R.id.tv_qr_code_dialog_close).setOnClickListener(this);
    }

    public String getContent() {
        return content;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public QrCodeDialog setOnSaveListener(OnSaveListener listener) {
        this.onSaveListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_qr_code_dialog_save) {
            // Save is ignored when no listener is set or when no bitmap exists. The dialog stays
            // open either way.
            if (onSaveListener != null && bitmap != null) {
                onSaveListener.onSave(this, bitmap);
            }
        } else if (v.getId() == R.id.tv_qr_code_dialog_close) {
            dismiss();
        }
    }

    /**
     * Encodes text as a black-on-white QR code of size x size pixels; null for empty text.
     */
    public static Bitmap createQrBitmap(String text, int size) {
        // Returns null for null or empty text instead of encoding an empty symbol.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 keeps the quiet zone around the code at one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // The matrix dimensions are read back rather than assumed to equal size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row. For example, with w = 600, the pixel at x = 2,
                    // y = 1 lands at index 602.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, w, 0, 0, w, h);
            return result;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public interface OnSaveListener {
        void onSave(QrCodeDialog dialog, Bitmap bitmap);
    }
}
