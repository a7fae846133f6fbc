/*
 * Shows an alert dialog built from R.layout.dialog_home_alarm_tip, containing an animated image
 * loaded through Fresco and one confirm view. A tap on that view calls the OnConfirmListener
 * registered through setConfirmListener, if there is one, and then closes the dialog.
 */
package com.welnonor.smartalarm.home;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class AlarmDialog extends AlertDialog implements View.OnClickListener {

    public AlarmDialog(@NonNull Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_home_alarm_tip, null);
        setView(v);
        // The controller's listener starts the animation once Fresco delivers the final image.
        // animatable is null for a still image, and the check avoids calling start on it.
        SimpleDraweeView draweeView = v.findViewById(R.id.iv_dialog_alarm);
        // start the animated image as soon as it has been loaded
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri("res://com.welnonor.smartalarm/2131623955")
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (animatable != null) {
                    animatable.start();
                }
            }
        }).build();
        draweeView.setController(controller);
        v.findViewById(R.id.tv_dialog_alarm).setOnClickListener(this);
    }

    /**
     * Stays null until setConfirmListener is called. With no listener, a tap just closes the
     * dialog.
     */
    private OnConfirmListener confirmListener;

    /**
     * Returns this so the call can be chained, for example with show().
     */
    public AlarmDialog setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_dialog_alarm) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }
        // Runs after the confirm callback whatever the view id, so the dialog closes on every
        // click it receives.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
