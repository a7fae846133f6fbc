/*
 * Fills PersonalFragment's list field from the inflated layout when constructed and sets it back
 * to null on unbind, which may run only once before it throws.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class PersonalFragment_ViewBinding implements Unbinder {
    private PersonalFragment target;

    @UiThread
    public PersonalFragment_ViewBinding(PersonalFragment target, View source) {
        this.target = target;

        // Fails at bind time when the layout has no view with this id, rather than leaving the
        // field null.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_personal, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
    }
}
