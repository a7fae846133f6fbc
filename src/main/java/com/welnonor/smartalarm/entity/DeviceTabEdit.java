/*
 * Keeps the user's choice of device list tabs, split into a "mine" list and a "more" list. Each
 * list is stored in SettingsStore as one comma-separated string of the tab keys declared here.
 * getName turns a key into its display text from string resources. The read methods fall back to
 * built-in defaults when nothing is stored, and saveMine and saveMore write the joined strings
 * those methods later split.
 */
package com.welnonor.smartalarm.entity;

import android.content.Context;
import android.text.TextUtils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceTabEdit {

    public static final String ALL = "all";
    public static final String ALARM = "alarm";
    public static final String VIDEO = "video";
    public static final String AWAY = "away";
    public static final String OPEN = "open";
    public static final String ALARMS = "alarms";
    public static final String OFFLINE = "offline";
    public static final String ONLINE = "online";

    private static DeviceTabEdit mInstance;

    /**
     * The instance is created on the first call. The null check is repeated inside the lock so
     * that two threads arriving together still make only one instance.
     */
    public static DeviceTabEdit getInstance() {
        if (mInstance == null) {
            synchronized (DeviceTabEdit.class) {
                if (mInstance == null) {
                    mInstance = new DeviceTabEdit();
                }
            }
        }
        return mInstance;
    }

    /**
     * A key that matches none of the constants yields an empty string. A null key throws
     * NullPointerException, as any switch on a null String does.
     */
    public String getName(Context context, String item) {
        switch (item) {
            case ALL:
                return context.getString(R.string.device_tab_all);
            case ALARM:
                return context.getString(R.string.device_tab_alarm);
            case VIDEO:
                return context.getString(R.string.device_tab_video);
            case AWAY:
                return context.getString(R.string.device_tab_away);
            case OPEN:
                return context.getString(R.string.device_tab_open);
            case ALARMS:
                return context.getString(R.string.device_tab_alarms);
            case OFFLINE:
                return context.getString(R.string.device_tab_offline);
            case ONLINE:
                return context.getString(R.string.device_tab_online);
            default:
                return "";
        }
    }

    public List<String> geyMineList() {
        List<String> list = new ArrayList<>();
        String mine = SettingsStore.getString("deviceTabEditMine");
        if (TextUtils.isEmpty(mine)) {
            list.add(ALL);
            list.add(ALARM);
            list.add(VIDEO);
        } else {
            // String.split drops trailing empty pieces, so a stored "all,video," gives [all,
            // video]. An empty piece in the middle, as in "all,,video", stays in the list as "".
            list.addAll(Arrays.asList(mine.split(",")));
        }
        return list;
    }

    public List<String> geyMoreList() {
        List<String> list = new ArrayList<>();
        String more = SettingsStore.getString("deviceTabEditMore");
        if (TextUtils.isEmpty(more)) {
            // The five default extra tabs are offered only when the mine list has exactly three
            // entries, as the untouched default does. With any other count and nothing stored, the
            // more list comes back empty.
            if (geyMineList().size() == 3) {
                list.add(AWAY);
                list.add(OPEN);
                list.add(ALARMS);
                list.add(ONLINE);
                list.add(OFFLINE);
            }
        } else {
            list.addAll(Arrays.asList(more.split(",")));
        }
        return list;
    }

    public void saveMine(String mine) {
        SettingsStore.putString("deviceTabEditMine", mine);
    }

    public void saveMore(String more) {
        SettingsStore.putString("deviceTabEditMore", more);
    }
}
