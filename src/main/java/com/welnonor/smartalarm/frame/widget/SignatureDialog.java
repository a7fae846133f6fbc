/*
 * Hosts a SignatureView with three buttons. Clear wipes the drawing, cancel dismisses, and confirm
 * passes signatureView.getSignatureImage to the OnSignatureListener. With a listener set, confirm
 * leaves the dialog open, so the listener must dismiss it. Without one, confirm just dismisses.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.SignatureView;

/**
 * A signature pad (SignatureView) with clear, cancel and confirm; confirm hands the drawn image to the
 * listener, which dismisses the dialog.
 */
public class SignatureDialog extends AlertDialog {

    private OnSignatureListener listener;

    public SignatureDialog(@NonNull Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_signature, null);
        setView(contentView);
        SignatureView signatureView = contentView.findViewById(R.id.sv_dialog_signature);
        // Clearing only resets the drawing and keeps the dialog open.
        contentView.findViewById(R.id.tv_dialog_signature_clear).setOnClickListener(v -> signatureView.clearSignature());
        contentView.findViewById(R.id.tv_dialog_signature_cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_dialog_signature_confirm).setOnClickListener(v -> {
            if (listener != null) {
                // The image is passed on unchecked, so the listener must handle whatever
                // getSignatureImage returns, including an image of an empty pad.
                listener.onSignature(this, signatureView.getSignatureImage());
            } else {
                dismiss();
            }
        });
        // The width is stretched to fill the parent so the signature pad gets the full screen
        // width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public SignatureDialog setOnSignatureListener(OnSignatureListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSignatureListener {
        void onSignature(SignatureDialog dialog, Bitmap bitmap);
    }
}
