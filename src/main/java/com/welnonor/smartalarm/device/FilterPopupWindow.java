/*
 * Builds the popup from its layout and wires three kinds of controls to one optional listener.
 * Each check box reports its index and new state, the two text buttons set every box and then
 * report, and the radio group reports a sort code. The boxes start from the caller's filter list
 * and the sort from the saved setting. Both are set before their listeners are attached, so the
 * starting state fires no callbacks. A listener may be set after construction, and events before
 * that go nowhere.
 */
package com.welnonor.smartalarm.device;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.List;

/**
 * Filter and sort panel of the device list. Eight switches in DeviceFragment's order (all, armed,
 * disarmed, alarm, bypass, fault, online, offline), "select all" and "clear all", and the sort
 * (0 list order, 1 by name; the saved "device_list_sort_type" is shown at start).
 */
public class FilterPopupWindow extends PopupWindow {

    public interface OnFilterListener {
        void onSelectAll();

        void onClearAll();

        void onFilterChanged(int position, boolean isOn);

        void onSortChanged(int position);
    }

    /**
     * The index in this array is the position passed to onFilterChanged, so its order must match
     * the filter list the caller passes in.
     */
    private static final int[] BOXES = {
            R.id.cb_popup_filter_all, R.id.cb_popup_filter_armed, R.id.cb_popup_filter_open,
            R.id.cb_popup_filter_alarm, R.id.cb_popup_filter_bypass, R.id.cb_popup_filter_fault,
            R.id.cb_popup_filter_online, R.id.cb_popup_filter_offline};

    /**
     * Filled in the constructor with one box per id, at the same indexes.
     */
    private final CheckBox[] boxes = new CheckBox[BOXES.length];
    private OnFilterListener listener;

    public FilterPopupWindow(Activity activity, List<Boolean> filters) {
        // Being focusable, together with outside touch and a non-null background, lets a tap
        // outside or the back key close the popup.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_device_filter, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        for (int i = 0; i < BOXES.length; i++) {
            // A final copy is needed because the loop variable keeps changing, and each box must
            // report its own index.
            final int position = i;
            boxes[i] = view.findViewById(BOXES[i]);
            // A list shorter than eight leaves the missing boxes unchecked. For example, a list of
            // three booleans sets only all, armed and disarmed.
            boxes[i].setChecked(i < filters.size() && filters.get(i));
            boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onFilterChanged(position, isChecked);
                    }
                }
            });
        }
        view.findViewById(R.id.tv_popup_filter_select_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAll changes each box first, and every box whose state changes fires
                // onFilterChanged, so the listener gets those per-box events before onSelectAll.
                setAll(true);
                if (listener != null) {
                    listener.onSelectAll();
                }
            }
        });
        view.findViewById(R.id.tv_popup_filter_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAll(false);
                if (listener != null) {
                    listener.onClearAll();
                }
            }
        });
        RadioGroup sortGroup = view.findViewById(R.id.rg_popup_filter_sort);
        // Any saved value other than 0 shows the name sort; for example, both 1 and 2 select it.
        sortGroup.check(SettingsStore.getInt("device_list_sort_type") == 0
                ? R.id.rb_popup_filter_sort_default : R.id.rb_popup_filter_sort_name);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    // Maps back to the codes read above: the name button gives 1, and any other
                    // checked id gives 0.
                    listener.onSortChanged(checkedId == R.id.rb_popup_filter_sort_name ? 1 : 0);
                }
            }
        });
    }

    private void setAll(boolean checked) {
        for (CheckBox box : boxes) {
            box.setChecked(checked);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnFilterListener(OnFilterListener listener) {
        this.listener = listener;
    }
}
