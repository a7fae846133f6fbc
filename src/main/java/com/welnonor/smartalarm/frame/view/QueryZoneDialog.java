/*
 * Builds a form dialog with one row per QItem and writes the edited values back into those same
 * QItem objects when the confirm view is tapped. Each row gets one of three editors: the 报警类型 row
 * gets a four-column grid of typeNames, the two date names get a tappable text that opens a
 * DatePickerDialog, and every other name gets an EditText. The grid index, selectedDates and
 * inputViews hold the live state until confirm reads it. On confirm, an empty 防区号 or 联系人序号 entry,
 * or an id already in existingIds, keeps the listener from being called; otherwise the listener
 * receives the updated list.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.query.QItem;
import com.welnonor.smartalarm.frame.widget.DatePickerDialog;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.drasatia.frame.widget.scroll.ScrollGridView;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryZoneDialog extends AlertDialog implements View.OnClickListener {
    private ScrollGridView typeGrid;
    private BaseListAdapter<String> typeAdapter;
    private QueryListener listener;
    private List<QItem> items;
    /**
     * EditText rows keyed by item name; with a duplicate name only the last row's view is kept, so
     * confirm reads that one view for every item of that name.
     */
    private Map<String, EditText> inputViews = new HashMap<>();
    /**
     * Ids already in use; null skips the duplicate check. It is read only on confirm, so it can be
     * set at any time before that.
     */
    private List<String> existingIds;
    /**
     * Labels of the 报警类型 grid in grid order; selectedTypeIndex indexes this array, and confirm
     * stores the entry it points to.
     */
    private String[] typeNames = new String[]{"紧急", "门磁", "红外", "烟感", "破碎", "振动", "键盘", "防拆", "其它"};
    /**
     * Stays 0, the first label, when the item has no value or a value that is not in typeNames.
     */
    private int selectedTypeIndex;
    /**
     * Preset or picked date text per date row name; a row with neither has no entry, so confirm
     * stores null for it.
     */
    private Map<String, String> selectedDates = new HashMap<>();

    public void setExistingIds(List<String> existingIds) {
        this.existingIds = existingIds;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public QueryZoneDialog setListener(QueryListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * All rows are built right away; confirm later updates this same list in place and hands it
     * back to the listener.
     */
    public QueryZoneDialog(@NonNull Context context, List<QItem> items) {
        super(context);
        this.items = items;
        initView(context);
    }

    /**
     * True for any name outside the fixed list; names in the list get a disabled EditText unless
     * the first item is custom.
     */
    private boolean isEditableField(String name) {
        // 不可编辑的字段：用户编号、防区号、联系人序号、保修截止日期、管理费终止日期、42代码、分中心、主机编号、分区布防
        return !(name.equals("用户编号") || name.equals("防区号") || name.equals("联系人序号") || name.equals("保修截止日期") || name.equals("管理费终止日期") || name.equals("42代码") || name.equals("分中心") || name.equals("主机编号") || name.equals("分区布防"));
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the window is sized below to full width and content
        // height.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_query_zone, null);
        setView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        if (items != null) {
            // Only the first item's isCustom flag decides read-only mode, and it does so for every
            // row.
            QItem qItem = items.get(0);
            for (int i = 0; i < items.size(); i++) {
                QItem item = items.get(i);
                // One horizontal row per item: a name label, then the editor chosen below.
                LinearLayout rl = new LinearLayout(context);
                rl.setOrientation(LinearLayout.HORIZONTAL);
                TextView tvName = new TextView(context);
                tvName.setPadding(ScreenUtils.dp2px(14.0f), ScreenUtils.dp2px(4.0f), ScreenUtils.dp2px(14.0f), ScreenUtils.dp2px(4.0f));
                tvName.setText(item.getName());
                tvName.setTextSize(15);
                tvName.setTextColor(context.getResources().getColor(R.color.text_title));
                tvName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                tvName.setGravity(Gravity.CENTER_VERTICAL);
                rl.addView(tvName);
                if (item.getName().equals("报警类型")) {
                    typeGrid = new ScrollGridView(context);
                    typeGrid.setNumColumns(4);
                    typeGrid.setHorizontalSpacing(ScreenUtils.dp2px(10.0f));
                    typeGrid.setVerticalSpacing(ScreenUtils.dp2px(10.0f));
                    typeGrid.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Width 0 with weight 1 lets the editor fill the space left after the label;
                    // the date and text editors use the same params.
                    LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    gridParams.leftMargin = ScreenUtils.dp2px(14.0f);
                    gridParams.rightMargin = ScreenUtils.dp2px(14.0f);
                    gridParams.topMargin = ScreenUtils.dp2px(8.0f);
                    gridParams.bottomMargin = ScreenUtils.dp2px(8.0f);
                    typeGrid.setLayoutParams(gridParams);
                    // Matches the stored value to a label, e.g. 烟感 gives index 3; with no match
                    // the index keeps its earlier value.
                    if (!TextUtils.isEmpty(item.getValue())) {
                        for (int j = 0; j < typeNames.length; j++) {
                            if (typeNames[j].equals(item.getValue())) {
                                selectedTypeIndex = j;
                                break;
                            }
                        }
                    }
                    // Highlights only the label at selectedTypeIndex; the grid redraws from the
                    // adapter whenever the index changes.
                    typeAdapter = new BaseListAdapter<String>(context, Arrays.asList(typeNames), R.layout.item_query_detail_dialog_type) {
                        @Override
                        protected void convert(ViewHolder2 holder, String item, int position) {
                            TextView view = (TextView) holder.getView(R.id.tv_query_detail_dialog_type);
                            view.setText(item);
                            if (selectedTypeIndex == position) {
                                view.setTextColor(context.getResources().getColor(R.color.white));
                                view.setBackgroundColor(context.getResources().getColor(R.color.theme_color));
                            } else {
                                view.setTextColor(context.getResources().getColor(R.color.text_title));
                                view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            }
                        }
                    };
                    typeGrid.setAdapter(typeAdapter);
                    typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Single choice: a click only moves the index and redraws, and nothing
                            // is written to the item until confirm.
                            selectedTypeIndex = position;
                            typeAdapter.notifyDataSetChanged();
                        }
                    });
                    rl.addView(typeGrid);
                } else {
                    if (isDateField(item.getName())) {
                        // A TextView, not an EditText, so the date can come only from the picker
                        // or the stored value.
                        TextView dateView = new TextView(context);
                        dateView.setPadding(ScreenUtils.dp2px(12.0f), ScreenUtils.dp2px(6.0f), ScreenUtils.dp2px(12.0f), ScreenUtils.dp2px(6.0f));
                        dateView.setText(context.getString(R.string.query_detail_dialog_input_time_tip));
                        dateView.setTextSize(15);
                        dateView.setBackground(context.getResources().getDrawable(R.drawable.bg_page_corners));
                        dateView.setTextColor(context.getResources().getColor(R.color.text_title));
                        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        tvParams.leftMargin = ScreenUtils.dp2px(14.0f);
                        tvParams.rightMargin = ScreenUtils.dp2px(14.0f);
                        tvParams.topMargin = ScreenUtils.dp2px(8.0f);
                        tvParams.bottomMargin = ScreenUtils.dp2px(8.0f);
                        dateView.setLayoutParams(tvParams);
                        dateView.setGravity(Gravity.CENTER_VERTICAL);
                        rl.addView(dateView);
                        dateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // item is captured per row, so each date view updates the entry
                                // for its own name.
                                showDatePicker(dateView, item.getName());
                            }
                        });
                        // Without a stored value the hint text stays and the row has no date.
                        if (!TextUtils.isEmpty(item.getValue())) {
                            selectedDates.put(item.getName(), item.getValue());
                            dateView.setText(item.getValue());
                        }
                    } else {
                        EditText editText = new EditText(context);
                        editText.setPadding(ScreenUtils.dp2px(12.0f), ScreenUtils.dp2px(6.0f), ScreenUtils.dp2px(12.0f), ScreenUtils.dp2px(6.0f));
                        editText.setTextSize(15);
                        editText.setBackground(context.getResources().getDrawable(R.drawable.bg_page_corners));
                        // The hint is the prefix string followed by the field name.
                        editText.setHint(context.getString(R.string.query_detail_dialog_input_pre) + item.getName());
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        parms.leftMargin = ScreenUtils.dp2px(14.0f);
                        parms.rightMargin = ScreenUtils.dp2px(14.0f);
                        parms.topMargin = ScreenUtils.dp2px(8.0f);
                        parms.bottomMargin = ScreenUtils.dp2px(8.0f);
                        editText.setLayoutParams(parms);
                        // Pre-filled with the stored value, which confirm reads back trimmed, even
                        // when the field is disabled.
                        editText.setText(item.getValue());
                        rl.addView(editText);
                        inputViews.put(item.getName(), editText);
                        if (!TextUtils.isEmpty(item.getName()) && !isEditableField(item.getName()) && !qItem.isCustom()) { // 只读模式的配置
                            editText.setEnabled(false);
                        }
                    }
                }
                // i + 1 places the rows after the layout's first child, in list order.
                view.addView(rl, i + 1);
            }
        }

        // Both buttons go to onClick, which never dismisses the dialog itself.
        view.findViewById(R.id.tv_dialog_query_zone_confirm).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_query_zone_cancel).setOnClickListener(this);
    }

    /**
     * Rows with these names get a date picker. Each keeps its own view and picked date, keyed by
     * the row's name.
     */
    private boolean isDateField(String name) {
        return name.equals("安装日期") || name.equals("入网日期");
    }

    /**
     * Each call makes a new picker; its callback joins year, month and day with hyphens, without
     * zero padding, then shows that text in the row.
     */
    private void showDatePicker(final TextView dateView, final String name) {
        DatePickerDialog dialog = new DatePickerDialog(getContext());
        dialog.setDateSetListener(new DatePickerDialog.DateSetListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                selectedDates.put(name, year + "-" + month + "-" + day);
                dateView.setText(selectedDates.get(name));
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_query_zone_confirm:
                // Stays empty if no 防区号 or 联系人序号 row has an EditText; if both rows exist, the
                // later one's value wins.
                String areaId = "";
                // Values are written into the items as the loop goes, so a return below leaves the
                // items already processed updated while the listener is not called.
                for (int i = 0; i < items.size(); i++) {
                    QItem item = items.get(i);
                    if (item.getName().equals("报警类型")) {
                        // Always stores a label: the first one if the user picked nothing and no
                        // preset matched.
                        item.setValue(typeNames[selectedTypeIndex]);
                    } else if (isDateField(item.getName())) {
                        // Stores null when the date row was never set.
                        item.setValue(selectedDates.get(item.getName()));
                    } else {
                        EditText editText = inputViews.get(item.getName());
                        if (editText != null) {
                            String value = editText.getText().toString().trim();
                            item.setValue(value);
                            // These id rows feed the duplicate check; an empty one ends confirm
                            // with no toast and no listener call.
                            if (item.getName().equals("防区号") || item.getName().equals("联系人序号")) {
                                if (TextUtils.isEmpty(value)) {
                                    // 输入为空
                                    return;
                                } else {
                                    areaId = value;
                                }
                            }
                        }
                    }
                }
                if (existingIds != null) {
                    for (String id : existingIds) {
                        // When both strings are all digits they compare as numbers, so 007 and 7
                        // collide, and BigInteger keeps long digit strings from overflowing.
                        // Otherwise the text compares ignoring case, so A1 and a1 collide.
                        if (id.matches("[0-9]+") && areaId.matches("[0-9]+")) {
                            if (new BigInteger(id).equals(new BigInteger(areaId))) {
                                Toast.makeText(getContext(), getContext().getString(R.string.query_detail_dialog_zone_id_exit_tip), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (id.equalsIgnoreCase(areaId)) {
                                Toast.makeText(getContext(), getContext().getString(R.string.query_detail_dialog_zone_id_exit_tip), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
                if (listener != null) {
                    // items is the constructor's list, now updated in place.
                    listener.onConfirm(this, items);
                }
                break;
            case R.id.tv_dialog_query_zone_cancel:
                if (listener != null) {
                    // Cancel writes nothing back to the items.
                    listener.onCancel(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks receive the dialog, which onClick never dismisses itself.
     */
    public interface QueryListener {
        void onConfirm(QueryZoneDialog dialog, List<QItem> items);

        void onCancel(QueryZoneDialog dialog);
    }
}
