/*
 * Builds the ordered list of home function entries from configuration. getFunctionList always adds
 * the alarm report, alarm log, contacts and report entries. It adds each other entry only when its
 * flag is on, reading from three sources: the FunctionSettings of the given HomeConfig,
 * HomeConfig's own repair and history settings, and the NB config in the user profile held by
 * ThingsManager. Each entry takes its id from the constants here, its title from the given Context
 * and an image drawable. With every option off the list has four entries; with every option on it
 * has fifteen.
 */
package com.welnonor.smartalarm.entity;

import android.content.Context;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.iot.NBConfig;
import com.welnonor.smartalarm.frame.data.config.FunctionSettings;
import com.welnonor.smartalarm.frame.data.config.HomeConfig;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;

import java.util.ArrayList;
import java.util.List;

public class ProjectFactory {

    /**
     * These ids identify each entry.
     */
    public static final int alarm_report = 101;
    public static final int alarm_log = 102;
    public static final int query = 103;
    public static final int repair = 104;
    public static final int police = 105;
    public static final int inspection = 106;
    public static final int trouble = 107;
    public static final int history = 108;
    public static final int installed = 109;
    public static final int stop = 110;
    public static final int shift = 111;
    public static final int run = 112;
    public static final int contacts = 113;
    public static final int iot_web = 114;
    /**
     * Ids run without gaps from 101 to 115, and each is used by exactly one entry in
     * getFunctionList, so a new entry needs a new value here.
     */
    public static final int report = 115; // 报表

    // 返回功能列表
    public static List<Project> getFunctionList(HomeConfig config, Context context) {
        // Most flags below are read from this object, so the HomeConfig must carry non-null
        // FunctionSettings.
        FunctionSettings fs = config.getFunctionSettings();
        List<Project> list = new ArrayList<>();
        // 默认项目
        list.add(new Project(alarm_report, context.getString(R.string.home_function_alarm_report), R.drawable.ic_home_function_alarm_report));
        list.add(new Project(alarm_log, context.getString(R.string.home_function_alarm_log), R.drawable.ic_home_function_alarm_log));
        if (fs.queryEnabled) {
            list.add(new Project(query, context.getString(R.string.home_function_query), R.drawable.ic_home_function_query));
        }
        // HomeConfig itself switches repair on or off, not FunctionSettings.
        if (config.isRepairEnabled()) {
            list.add(new Project(repair, context.getString(R.string.home_function_repair), R.drawable.ic_home_inspection_repair));
        }
        if (fs.policeEnabled) {
            list.add(new Project(police, context.getString(R.string.home_function_police), R.drawable.ic_home_function_police));
        }
        if (fs.inspectionEnabled) {
            list.add(new Project(inspection, context.getString(R.string.home_function_inspection), R.drawable.ic_home_inspection_maintain));
        }
        if (fs.maintainEnabled) {
            // The trouble id is paired with the maintain flag and the maintain title.
            list.add(new Project(trouble, context.getString(R.string.home_function_maintain), R.drawable.ic_home_function_trouble));
        }
        // getHistoryConfig() must not return null, because its enabled field is read directly.
        if (config.getHistoryConfig().enabled) {
            list.add(new Project(history, context.getString(R.string.home_function_history), R.drawable.ic_home_function_history));
        }
        if (fs.installedEnabled) {
            list.add(new Project(installed, context.getString(R.string.home_function_panel_installed), R.drawable.ic_home_inspection_installed));
        }
        // List order is display order, not id order: shift comes before stop.
        if (fs.shiftEnabled) {
            list.add(new Project(shift, context.getString(R.string.home_function_panel_shift), R.drawable.ic_home_inspection_shift));
        }
        if (fs.stopEnabled) {
            list.add(new Project(stop, context.getString(R.string.home_function_panel_stop), R.drawable.ic_home_inspection_stop));
        }
        if (fs.runEnabled) {
            list.add(new Project(run, context.getString(R.string.home_function_panel_run), R.drawable.ic_home_inspection_run));
        }
        // Always present, and placed after the optional panel entries.
        list.add(new Project(contacts, context.getString(R.string.home_function_contacts), R.drawable.ic_home_inspection_contacts));
        // A null NB config counts as disabled. getUserProfile() itself must not be null.
        NBConfig nb = ThingsManager.getInstance().getUserProfile().getNBConfig();
        if (nb != null && nb.isAble()) {
            list.add(new Project(iot_web, context.getString(R.string.home_function_iot_web), R.drawable.ic_home_inspection_iot));
        }

        // Always the final entry, whatever the flags.
        list.add(new Project(report, context.getString(R.string.home_function_report), R.drawable.ic_home_report));

        return list;
    }
}
