/*
 * Lists recorded files of one detector channel over a time range and opens a player for the file
 * tapped. The arguments give a device id and a "chN" channel string. onActivityCreated builds the
 * list adapter and sets a today-only default range, and every onResume sends a range query whose
 * result fills the adapter. The toolbar calendar icon opens a range dialog; the picked dates are
 * rebuilt into 14-digit stamps before querying again. Each row shows a start and end time cut from
 * the file name and a size scaled to B, KB, MB or GB.
 */
package com.welnonor.smartalarm.detector;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.detector.DetRecord;
import com.welnonor.smartalarm.entity.detector.DetRecordResult;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.DateRangeDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetectorRecordFragment extends BaseFragment {

    /**
     * Device id from the "tid" argument; it is used both to look up the request address and to
     * open the player.
     */
    private String thingId;

    /**
     * Numeric channel sent as the ch query parameter; it stays 0 when the argument is absent or
     * empty.
     */
    private int channel;

    /**
     * Lower query bound: an eight-digit yyyyMMdd day by default, or a 14-digit yyyyMMddHHmmss
     * stamp once a range is picked.
     */
    private String startTime;

    private String endTime;

    /**
     * Time of the last accepted row tap in milliseconds; because it starts at 0, the first tap
     * always gets through.
     */
    private long lastClickTime;

    @BindView(R.id.tb_detector_record_list)
    BaseToolBar mToolbar;

    @BindView(R.id.lv_detector_record_list)
    ListView mListView;

    private BaseListAdapter<DetRecord> adapter;

    /**
     * The channel is passed as text such as "ch2" and is only turned into a number in onCreate.
     */
    public static DetectorRecordFragment newInstance(String tid, String channel) {
        DetectorRecordFragment detectorRecordFragment = new DetectorRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", tid);
        bundle.putString("channel", channel);
        detectorRecordFragment.setArguments(bundle);
        return detectorRecordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            thingId = getArguments().getString("tid");
            String channelStr = getArguments().getString("channel");
            if (!TextUtils.isEmpty(channelStr)) {
                try {
                    // Removing every "ch" turns "ch2" into 2; text that still isn't a number falls
                    // back to channel 1.
                    channel = Integer.parseInt(channelStr.replace("ch", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    channel = 1;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detector_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.detector_record_list_title));
        setToolbarRightIcon(getResources().getDrawable(R.drawable.ic_toolbar_calendar));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeRangePicker();
            }
        });
        // The adapter must exist before onResume runs queryRecords, which clears and fills it;
        // lifecycle order runs this call first.
        initDefaults();
        EventTracker.getInstance().track(208);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on each resume reloads the list when the user comes back from the player.
        queryRecords();
    }

    private void showTimeRangePicker() {
        new DateRangeDialog(getHostActivity()).setCallback(new DateRangeDialog.DateRangeCallback() {
            @Override
            public void onSelected(DateRangeDialog dialog, String startDate, String endDate) {
                dialog.dismiss();
                // The dialog strings are split into a date part and a time part on a space, then
                // on "-" and ":", so each piece may be one or two digits.
                String[] startArray = startDate.split(" ");
                String[] endArray = endDate.split(" ");
                String[] stayDates = startArray[0].split("-");
                String[] startTimes = startArray[1].split(":");
                String[] endDates = endArray[0].split("-");
                String[] endTimes = endArray[1].split(":");

                // Single-digit parts get a leading zero, so month "3" becomes "03" and minute "5"
                // becomes "05", which keeps each stamp at 14 digits.
                String stayMonth = stayDates[1].length() == 1 ? "0" + stayDates[1] : stayDates[1];
                String endMonth = endDates[1].length() == 1 ? "0" + endDates[1] : endDates[1];

                String stayDay = stayDates[2].length() == 1 ? "0" + stayDates[2] : stayDates[2];
                String endDay = endDates[2].length() == 1 ? "0" + endDates[2] : endDates[2];

                String startHour = startTimes[0].length() == 1 ? "0" + startTimes[0] : startTimes[0];
                String endHour = endTimes[0].length() == 1 ? "0" + endTimes[0] : endTimes[0];

                String startMinute = startTimes[1].length() == 1 ? "0" + startTimes[1] : startTimes[1];
                String endMinute = endTimes[1].length() == 1 ? "0" + endTimes[1] : endTimes[1];

                // Seconds are fixed at "00" for the start and "59" for the end, so the whole end
                // minute is included.
                startTime = stayDates[0] + stayMonth + stayDay + startHour + startMinute + "00";
                endTime = endDates[0] + endMonth + endDay + endHour + endMinute + "59";

                DetectorRecordFragment.this.logger.debug("查询时间：" + startTime + " - " + endTime);
                queryRecords();
            }
        }).show();
    }

    private void setupList() {
        adapter = new BaseListAdapter<DetRecord>(getHostActivity(), new ArrayList<DetRecord>(), R.layout.item_detector_record_list) {
            @Override
            public void convert(ViewHolder2 viewHolder, DetRecord temp, int position) {
                TextView mTitleTV = (TextView) viewHolder.getView(R.id.tv_item_detector_view_list_title);
                TextView mSizeTV = (TextView) viewHolder.getView(R.id.tv_item_detector_view_list_size);
                mTitleTV.setText(formatFileName(temp.getFile()));
                mSizeTV.setText(formatFileSize(temp.getSize()));
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps within 5000 ms of the last accepted tap only show a toast; the timestamp is
                // updated even when the item is null.
                if (System.currentTimeMillis() - lastClickTime > 5000) {
                    DetRecord temp = adapter.getItem(position);
                    if (temp != null) {
                        getHostActivity().switchFragment(DetectorRecordPlayFragment.newInstance(thingId, temp.getFile()), true);
                    }
                    lastClickTime = System.currentTimeMillis();
                } else {
                    showToast(getString(R.string.operating_frequency_tip));
                }
            }
        });
    }

    /**
     * Turns a record file name into "yyyy-MM-dd HH:mm:ss - yyyy-MM-dd HH:mm:ss"; an empty or null
     * name gives an empty label.
     */
    private String formatFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        Pattern pattern = Pattern.compile("ch[\\d]+-[0-9]{14}-[0-9]{14}.cms");
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.find()) {
            // Cutting the name to start three characters before the "-" that follows "chN" puts
            // that "-" at index 3 for any channel length, so the start digits are 4-17 and the end
            // digits 19-32.
            fileName = fileName.substring(fileName.indexOf('-', matcher.start()) - 3);
            String startStr = fileName.substring(4, 8) + "-" + fileName.substring(8, 10) + "-" + fileName.substring(10, 12)
                    + " " + fileName.substring(12, 14) + ":" + fileName.substring(14, 16) + ":" + fileName.substring(16, 18);
            String endStr = fileName.substring(19, 23) + "-" + fileName.substring(23, 25) + "-" + fileName.substring(25, 27)
                    + " " + fileName.substring(27, 29) + ":" + fileName.substring(29, 31) + ":" + fileName.substring(31, 33);
            return startStr + " - " + endStr;
        } else {
            // A name that doesn't match the pattern is read as a start stamp at fixed positions 4
            // to 17, and the end side is left blank.
            String startStr = fileName.substring(4, 8) + "-" + fileName.substring(8, 10) + "-" + fileName.substring(10, 12)
                    + " " + fileName.substring(12, 14) + ":" + fileName.substring(14, 16) + ":" + fileName.substring(16, 18);
            return startStr + " - ";
        }
    }

    /**
     * Thresholds are checked with integer division, and the label keeps two decimals. For example,
     * 1536 bytes gives 1536 / 1024 = 1, so the result is "1.50 KB", while 500 bytes stays "500 B".
     */
    private String formatFileSize(long fileSize) {
        String fileName;
        DecimalFormat df = new DecimalFormat("0.00");
        if (fileSize / (1024 * 1024 * 1024) >= 1) {
            fileName = df.format(fileSize / (float) (1024 * 1024 * 1024)) + " GB";
        } else if (fileSize / (1024 * 1024) >= 1) {
            fileName = df.format(fileSize / (float) (1024 * 1024)) + " MB";
        } else if (fileSize / 1024 >= 1) {
            fileName = df.format(fileSize / (float) 1024) + " KB";
        } else {
            fileName = fileSize + " B";
        }
        return fileName;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    private void initDefaults() {
        setupList();
        // Both bounds start as today's date in yyyyMMdd form, so the first query asks for the
        // current day.
        startTime = endTime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    private void queryRecords() {
        // The list is emptied before the request so that old rows don't stay visible while it
        // runs.
        showLoading(getString(R.string.detector_record_list_search_tip));
        adapter.clear();
        // The request address comes from the device's "sessions.1.addr" sync variable.
        String vid = ThingsSDK.getSyncVar(thingId, "sessions.1.addr");
        try {
            startTime = URLEncoder.encode(startTime, "UTF-8");
            endTime = URLEncoder.encode(endTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, only the trace is printed and the bounds are sent as they were.
            e.printStackTrace();
        }
        // The query sends the channel and both bounds as ch, from and to. Rows are added only on
        // success with a non-null result list, and the loading indicator is hidden in onFinish.
        new ApiRequest<DetRecordResult>(vid, "/record/query-by-time-range?ch=" + channel + "&from=" + startTime + "&to=" + endTime) {
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onSuccess(DetRecordResult result) {
                super.onSuccess(result);
                if (result != null && result.getResult() != null) {
                    adapter.addAll(result.getResult());
                }
            }
        }.execute();

    }

}
