/*
 * An AlertDialog subclass whose constructor only forwards the context to the AppCompat dialog.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AlarmLogSelectDialog<T> extends AlertDialog {

    protected AlarmLogSelectDialog(Context context) {
        super(context);
    }

}
