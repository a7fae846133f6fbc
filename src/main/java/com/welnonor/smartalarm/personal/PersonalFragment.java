/*
 * Builds the personal settings page: a list whose header shows the account, a tid, a first-letter
 * avatar and a logout button, followed by section titles and setting rows. Rows carry numeric ids
 * that the item-click listener maps to pages or actions, and that the switch listener maps to
 * flags in SettingsStore. updateUserInfo rewrites the header and rebuilds every row from stored
 * values; it runs on resume, after each switch tap and when the handler receives a new cache size.
 * Cache counting and clearing run off the main thread and report back through the handler, and
 * onActivityCreated must set up the list and header before onResume first refreshes them.
 */
package com.welnonor.smartalarm.personal;

import lib.base.core.cache.CacheHelper;
import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.LoginActivity;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.PersonalItem;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.home.WebFragment;
import com.welnonor.smartalarm.js.IoTSettingFragment;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.suggest.SuggestFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment {

    @BindView(R.id.lv_personal)
    ListView mListView;

    /**
     * Created in initList; loadItems replaces its contents wholesale, so it must exist before any
     * refresh.
     */
    private DataAdapter<PersonalItem> adapter;

    /**
     * Header views found in addHeader and written by updateUserInfo; they stay null until
     * addHeader has run.
     */
    private TextView photoText;
    private TextView accountText;
    private TextView tidText;

    /**
     * Written by the size-counting worker thread and read when the cache-clean row is drawn; it is
     * null until the first count finishes, so that row shows no size at first.
     */
    private String cacheSize;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A size or cleanup that ends after the page left its activity has nothing to show on.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 100: {
                    updateUserInfo();
                    break;
                }
                case 301: {
                    showLoading(getString(R.string.personal_item_cleaning));
                    break;
                }
                case 302: {
                    refreshCacheSize();
                    hideLoading();

                    showToast(getString(R.string.personal_item_cleanup));
                    break;
                }
            }
        }
    };

    /**
     * Deletes everything beneath directory but not directory itself, depth first, so each
     * subdirectory is emptied before its own delete. Failed deletes go unreported, and a null
     * listing, as for a plain file or an unreadable folder, ends the call with nothing done.
     */
    private void deleteDirectoryContents(File directory) {
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // 递归删除子目录
                    deleteDirectoryContents(file);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (file.exists()) {
                        // For a plain file the recursive call finds no listing and returns at
                        // once, leaving only the delete below.
                        deleteDirectoryContents(file);
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the largest unit the size reaches using integer division, then divides as float for
     * two decimals: 1536 gives 1536 / 1024 = 1, so "1.50 KB"; 512 bytes stays "512 B" with no
     * decimals.
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size / (1024 * 1024 * 1024) >= 1) {
            return df.format(size / (float) (1024 * 1024 * 1024)) + " GB";
        } else if (size / (1024 * 1024) >= 1) {
            return df.format(size / (float) (1024 * 1024)) + " MB";
        } else if (size / 1024 >= 1) {
            return df.format(size / (float) 1024) + " KB";
        } else {
            return size + " B";
        }
    }

    /**
     * Counts on a new plain thread, stores the text in cacheSize, then posts 100 so the handler
     * redraws the rows on its own thread. Repeated calls can run counts side by side, and the last
     * one to finish sets the shown value.
     */
    private void refreshCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheSize = calculateCacheSize();
                handler.sendEmptyMessage(100);
            }
        }).start();
    }

    /**
     * Returns the fixed "0kb" text when the cache path does not exist, otherwise the formatted
     * total of all files under it.
     */
    private String calculateCacheSize() {
        String cacheDir = CacheHelper.getCachePath(getHostActivity());
        File cacheFile = new File(cacheDir);
        if (!cacheFile.exists()) {
            return "0kb";
        }
        return formatSize(getDirectorySize(cacheFile));
    }

    /**
     * Sums file lengths recursively. If a listing comes back null, the resulting exception is
     * caught and printed and the total so far is returned, so an unreadable folder counts as zero.
     */
    private long getDirectorySize(File root) {
        long dirSize = 0L;
        try {
            for (File file: root.listFiles()) {
                if (file.isDirectory()) {
                    dirSize += getDirectorySize(file);
                }else {
                    dirSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }

    /**
     * Runs on the background runner; the two handler messages bracket the work, so the dialog
     * appears before deletion and the size refresh follows it. A missing cache directory still
     * sends 302, so the dialog is closed in that case too.
     */
    private void clearCache() {
        handler.sendEmptyMessage(301);

        String cacheDir = CacheHelper.getCachePath(getHostActivity());
        File cacheFile = new File(cacheDir);
        if (!cacheFile.exists()) {
            handler.sendEmptyMessage(302);
            return;
        }

        deleteDirectoryContents(cacheFile);

        handler.sendEmptyMessage(302);
    }

    /**
     * Builds the rows in display order: type 1 rows are section titles with no id, and type 2 rows
     * carry the id used by both click handlers. Switch rows take their initial state from
     * SettingsStore; the auto-login row shows the negation of the stored "auto_login" flag,
     * matching the inverted write in SettingSwitchListener.
     */
    private void loadItems() {
        List<PersonalItem> items = new ArrayList<>();

        items.add(new PersonalItem(1, getString(R.string.personal_setting_device)));
        items.add(new PersonalItem(2, 257, getString(R.string.personal_item_video)));
        items.add(new PersonalItem(2, 258, getString(R.string.personal_item_save_control_password), true, SettingsStore.getBoolean("password_control_save")));
        items.add(new PersonalItem(2, 259, getString(R.string.personal_item_open_detector_flow), true, SettingsStore.getBoolean("open_detector_flow_window")));
        items.add(new PersonalItem(2, 260, getString(R.string.personal_item_alarm), true, SettingsStore.getBoolean("shake_alarm_quickly")));
        items.add(new PersonalItem(2, 261, getString(R.string.personal_item_clear_device_unread_message)));

        items.add(new PersonalItem(1, getString(R.string.personal_setting_account)));
        items.add(new PersonalItem(2, 513, getString(R.string.personal_item_auto_login), true, !SettingsStore.getBoolean("auto_login")));
        items.add(new PersonalItem(2, 514, getString(R.string.personal_item_update_password)));
        items.add(new PersonalItem(2, 515, getString(R.string.personal_item_iot_setting)));

        items.add(new PersonalItem(1, getString(R.string.personal_setting_other)));
        items.add(new PersonalItem(2, 769, getString(R.string.personal_item_timing_upload_location)));
        items.add(new PersonalItem(2, 770, getString(R.string.personal_item_unprocessed_task)));
        items.add(new PersonalItem(2, 771, getString(R.string.personal_item_voice)));
        items.add(new PersonalItem(2, 772, getString(R.string.personal_item_suggest)));
        items.add(new PersonalItem(2, 773, getString(R.string.personal_item_save_clean)));
        items.add(new PersonalItem(2, 774, getString(R.string.personal_item_record_audio)));
        items.add(new PersonalItem(2, 775, getString(R.string.privacy_policy)));
        items.add(new PersonalItem(2, 776, getString(R.string.user_agreement)));
        items.add(new PersonalItem(2, 777, getString(R.string.personal_item_save_about)));
        items.add(new PersonalItem(2, 784, getString(R.string.personal_item_qr_code)));
        items.add(new PersonalItem(2, 786, getString(R.string.personal_item_toolbox)));

        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        adapter.clear();
        adapter.addAll(items);
    }

    /**
     * Clears the remembered auto-login user id, records the event, then replaces the host activity
     * with LoginActivity.
     */
    private void logout() {
        SettingsStore.putInt("auto_login_user_id", -1);
        EventTracker.getInstance().track(300);
        startActivity(new Intent(getHostActivity(), LoginActivity.class));
        getHostActivity().finish();
    }

    /**
     * Two delegates split rows by type: type 1 uses the section header layout, and type 2 uses the
     * content layout with title, optional cache size, switch and arrow.
     */
    private void initList() {
        adapter = new DataAdapter<>(getHostActivity(), new ArrayList<>());
        adapter.addItemDelegate(new ItemDelegate<PersonalItem>() {
            @Override
            public void convert(ViewHolder2 holder, PersonalItem data, int position) {
                holder.setText(R.id.tv_item_personal_title, data.getTitle());
            }

            @Override
            public boolean isForViewType(PersonalItem data, int position) {
                return 1 == data.getType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_personal_list_header;
            }
        });
        adapter.addItemDelegate(new ItemDelegate<PersonalItem>() {
            @Override
            public void convert(ViewHolder2 holder, PersonalItem data, int position) {
                holder.setText(R.id.tv_item_personal_content_title, data.getTitle());
                TextView cacheTV = (TextView) holder.getView(R.id.tv_item_personal_content_cache);
                // Rows are recycled, so the size text is set to null on every other row; otherwise
                // a reused view could keep showing the cache size.
                if (data.getId() == 773) {
                    cacheTV.setText(cacheSize);
                } else {
                    cacheTV.setText(null);
                }

                SwitchCompat s = (SwitchCompat) holder.getView(R.id.sc_item_personal_content);
                ImageView iv = (ImageView) holder.getView(R.id.iv_item_personal_content_arrow);
                // Switch rows show the switch and hide the arrow, and other rows do the reverse.
                // The tag stores the row id so the shared listener knows which setting was
                // toggled.
                s.setChecked(data.isChecked());
                if (data.isShowCheckBox()) {
                    s.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.GONE);
                } else {
                    s.setVisibility(View.GONE);
                    iv.setVisibility(View.VISIBLE);
                }
                s.setTag(data.getId());
                // A new listener is attached on each bind; it keeps no state of its own and reads
                // everything it needs from the tapped view.
                s.setOnClickListener(new SettingSwitchListener());
            }

            @Override
            public boolean isForViewType(PersonalItem data, int position) {
                return 2 == data.getType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_personal_list_content;
            }
        });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header from addHeader shifts positions by one: tapping position 2 maps to
                // adapter item 1, and tapping the header gives -1 and is ignored.
                position -= mListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                // Most ids open a page by passing a fragment class name to BaseActivity under
                // "fragment_name"; 261 and 773 act in place, and the switch-only ids match no case
                // and do nothing here.
                switch (adapter.getItem(position).getId()) {
                    case 257: { // 流网络
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", StreamNetworkFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 261: { // 清除设备未读数量
                        clearUnreadMessages();
                        break;
                    }
                    case 774: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", AudioRecordFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    // The web page cases also pass a title and an address for WebFragment to show.
                    case 775: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", WebFragment.class.getName());
                        intent.putExtra("title", getString(R.string.privacy_policy));
                        intent.putExtra("url", "http://pub.vendor.example/apple/privacy-policy.html");
                        startActivity(intent);
                        break;
                    }
                    case 776: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", WebFragment.class.getName());
                        intent.putExtra("title", getString(R.string.user_agreement));
                        intent.putExtra("url", "http://pub.vendor.example/apple/eula.html");
                        startActivity(intent);
                        break;
                    }
                    case 514: { // 重置密码
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", ResetPasswordFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 769: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", TimingUploadLocationFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 515: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", IoTSettingFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 773: {
                        // Clearing is handed to a background runner, so the click returns at once
                        // while deletion proceeds.
                        clearCacheAsync();
                        break;
                    }
                    case 770: { // 未处理任务
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", UnprocessedTaskFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 771: { // 通知音设置
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", NotifyVoiceFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 772: { // 意见与建议
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", SuggestFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 777: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", AboutFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 784: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", QRCodeFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                    case 786: {
                        Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", ToolboxFragment.class.getName());
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    private void addHeader() {
        View headerView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_personal_header, null);
        // Logout needs ThingsSDK to report a connect state of 1; any other state only shows a
        // network error toast.
        headerView.findViewById(R.id.tv_personal_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ThingsSDK.getConnectState() != 1) {
                    showToast(getString(R.string.personal_logout_network_error_tip));
                    return;
                }
                // 清除apn
                new ApiRequest<Object>("/user/set-profile" + "?location=priv&key=apn-token&value=&type=NULL") {
                    // Account clearing and logout run once the call has finished, answered or not.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ThingsManager.getInstance().clearAccount();
                        logout();
                    }
                }.execute();
            }
        });
        photoText = (TextView) headerView.findViewById(R.id.tv_personal_photo);
        accountText = (TextView) headerView.findViewById(R.id.tv_personal_user_account);
        tidText = (TextView) headerView.findViewById(R.id.tv_personal_user_tid);
        mListView.addHeaderView(headerView);
    }

    /**
     * Rewrites the three header texts and rebuilds every row, so switches and the cache size match
     * current stored values. The avatar letter is the first character of the account, so "alice"
     * shows "a"; an account of one character or fewer leaves the previous letter in place.
     */
    private void updateUserInfo() {
        String account = getAppConfig().getUserName();
        if (TextUtils.isEmpty(account)) {
            account = getAppConfig().getUserName();
        }
        accountText.setText(account);
        if (account != null && account.length() > 1) {
            photoText.setText(account.substring(0, 1));
        }
        tidText.setText(getAppConfig().getUserTid());
        loadItems();
    }

    /**
     * Decides by API level: below KitKat it returns true; from KitKat to before M it asks
     * AppOpsManager through reflection; M and N use Settings.canDrawOverlays; O and later read the
     * op with checkOpNoThrow and count allowed or ignored as granted.
     */
    private boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Any lookup or invocation failure lands in the catch and reports no permission.
            try {
                Class clazz = Class.forName("android.content.Context");
                Field declaredField = clazz.getDeclaredField("APP_OPS_SERVICE");
                declaredField.setAccessible(true);
                Object obj = declaredField.get(clazz);
                if (!(obj instanceof String)) return false;
                String str = (String) obj;

                Method method = clazz.getMethod("getSystemService", String.class);
                Object systemService = method.invoke(context, str);

                Class clazz2 = Class.forName("android.app.AppOpsManager");

                Field field = clazz2.getDeclaredField("MODE_ALLOWED");
                field.setAccessible(true);

                Method checkOpMethod = clazz2.getMethod("checkOp", int.class, int.class, String.class);

                // 24 is the system alert window op
                int mode = (int) checkOpMethod.invoke(systemService, 24, Binder.getCallingUid(), context.getPackageName());

                // Compares against MODE_ALLOWED read from the class, so only an explicit allow
                // passes on these versions.
                return (mode == field.getInt(clazz2));
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsMgr == null) return false;
            int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * Reads the new state from the tapped switch and the row id from its tag, writes the matching
     * SettingsStore flag, then calls updateUserInfo so the list is rebuilt from the stored values.
     */
    private class SettingSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean isCheck = ((SwitchCompat) v).isChecked();
            int tag = (int) v.getTag();
            switch (tag) {
                case 513: { // 自动登录
                    // Stored inverted: turning the switch on stores false for "auto_login" and
                    // resets the remembered user id to -1.
                    SettingsStore.putBoolean("auto_login", !isCheck);
                    if (isCheck) {
                        SettingsStore.putInt("auto_login_user_id", -1);
                    }
                    break;
                }
                case 259: { // 打开探测器流程窗口
                    // The flag is stored first and is not undone by the permission step. Without
                    // overlay permission, the code opens the system overlay settings for this
                    // package; the action name is read by reflection, and any failure there shows
                    // a failure toast.
                    SettingsStore.putBoolean("open_detector_flow_window", isCheck);
                    if (isCheck) {
                        if (!hasOverlayPermission(getContext())) {
                            try {
                                Intent intent = new Intent();
                                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                                intent.setAction(field.get(null).toString());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                getHostActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.personal_setting_open_flow_permission_failed));
                            }
                        }
                    }
                    break;
                }
                case 260: {
                    SettingsStore.putBoolean("shake_alarm_quickly", isCheck);
                    if (isCheck) {
                        showToast(getString(R.string.personal_item_alarm_tip));
                        // The alarm controller may be absent, so start and stop are each skipped
                        // when it is null.
                        if (getAlarmController() != null) {
                            getAlarmController().start();
                        }
                    } else {
                        if (getAlarmController() != null) {
                            getAlarmController().stop();
                        }
                    }
                    break;
                }
                case 258: { // 保存控制密码
                    SettingsStore.putBoolean("password_control_save", isCheck);
                    break;
                }
            }
            updateUserInfo();
        }
    }

    @Override
    protected boolean onMessageReceived(com.welnonor.smartalarm.frame.service.entity.Message message) {
        ((MainActivity) getHostActivity()).onMessageReceived(message);
        return false;
    }

    /**
     * Zeroes the stored unread count of each cached device, keyed by its tid followed by
     * "unreadMessageCount", then tells MainActivity to show 0. A null or empty device list only
     * resets the displayed count.
     */
    private void clearUnreadMessages() {
        List<Things> thingsList = ThingsManager.getInstance().getThingsCache().getThingsByType("device");
        if (thingsList != null && thingsList.size() > 0) {
            for (Things things : thingsList) {
                MessageCountUtils.setCount(getHostActivity(), things.getTid() + "unreadMessageCount", 0);
            }
        }

        ((MainActivity) getHostActivity()).updateDeviceUnread(0);
    }

    private void clearCacheAsync() {
        BackgroundTaskRunner.getInstance().execute(() -> clearCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter and the header must both exist before onResume calls updateUserInfo, which
        // writes the header texts and refills the adapter.
        super.onActivityCreated(savedInstanceState);
        initList();
        addHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header and rows from storage, then starts a new cache count whose result
        // triggers another redraw.
        updateUserInfo();
        refreshCacheSize();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

}
