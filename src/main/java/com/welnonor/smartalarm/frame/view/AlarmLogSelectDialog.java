package com.welnonor.smartalarm.frame.view;

import androidx.appcompat.app.AlertDialog;

public class AlarmLogSelectDialog<T> extends AlertDialog {

    /**
     * Protected, so only subclasses or this package can create it.
     */
    protected AlarmLogSelectDialog() {
        super(null);
    }

}
