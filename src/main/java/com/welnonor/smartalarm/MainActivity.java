/*
 * Runs the main screen: three bottom tabs (home, device, personal) backed by fragments, unread
 * badges on the home and device tabs, and a double-tap hook on tabs. On create it builds the tabs,
 * sends the user to LoginActivity when the session has no user, and on first run asks for runtime
 * permissions through PermissionHelper. A pending intent carrying a Message becomes navigation to
 * a BaseActivity hosting a fragment chosen from the message's target and type fields. Each resume
 * refreshes the device badge, forwards any stored detector intent, checks the server for a newer
 * app version and refreshes ThingsManager.
 */
package com.welnonor.smartalarm;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTabHost;

import com.welnonor.smartalarm.contact.ChatFragment;
import com.welnonor.smartalarm.detector.DetectorImageFragment;
import com.welnonor.smartalarm.device.DeviceDetailFragment;
import com.welnonor.smartalarm.device.DeviceFragment;
import com.welnonor.smartalarm.entity.AppUpdate;
import com.welnonor.smartalarm.evaluate.ReportFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.net.JsonRequestTask;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.widget.UpdateDialog;
import com.welnonor.smartalarm.home.HomeFragment;
import com.welnonor.smartalarm.inspect.InspectFragment;
import com.welnonor.smartalarm.personal.PersonalFragment;
import com.welnonor.smartalarm.police.PoliceFragment;
import com.welnonor.smartalarm.update.UpdateService;
import com.welnonor.smartalarm.util.Logger;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.List;

/**
 * 主界面
 *
 */

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, View.OnTouchListener {

    /**
     * 权限处理类
     */
    private PermissionHelper permissionHelper;

    /**
     * 主界面底部的TabHost
     */
    private FragmentTabHost tabHost;

    /**
     * 返回按钮点击时间(连续2次返回才会退出)
     */
    private long lastBackPressTime;

    /**
     * 主界面底部TAB显示名称
     */
    private String[] tabTitles;

    /**
     * 主界面底部TAB显示图标
     */
    private int[] tabIcons = {R.drawable.tab_icon_selector_home, R.drawable.tab_icon_selector_device, R.drawable.tab_icon_selector_personal};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true means that on Android M and later the status bar gets dark icons.
        setStatusBarStyle(true);
        setPendingIntent(getIntent());

        // Titles must exist before the tabs are added because createTabView reads tabTitles by
        // index; indices 0, 1 and 2 must line up with tabIcons and with the order of the addTab
        // calls.
        tabTitles = new String[]{getString(R.string.main_home_bottom_home),
                getString(R.string.main_home_bottom_device),
                getString(R.string.main_home_bottom_personal)};
        tabHost = findViewById(android.R.id.tabhost);
        // Tab fragments are placed in R.id.main_container and managed by the support fragment
        // manager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_container);
        // Each tab spec is keyed by its title, and the index given to createTabView is the same
        // one setTabTip and onTouch use, with 1 being the device tab.
        tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(createTabView(0)), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(createTabView(1)), DeviceFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTitles[2]).setIndicator(createTabView(2)), PersonalFragment.class, null);
        tabHost.getTabWidget().setDividerDrawable(android.R.color.white);
        tabHost.setOnTabChangedListener(this);

        // 判断是否需要登录
        checkLogin();

        // 判断是否是第一次进入
        if (!SettingsStore.getBoolean("key_first_login")) {
            // The flag is stored before the dialog appears, so the permission dialog is shown on
            // the first launch only, even if the user never confirms it.
            SettingsStore.putBoolean("key_first_login", true);
            showPermissionDialog();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is released and dropped here; onRequestPermissionsResult builds a new one if
        // a result still arrives.
        if (permissionHelper != null) {
            permissionHelper.release();
            permissionHelper = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A helper exists only after requestPermissions or an earlier result; without one, a new
        // helper is made so the result can still be forwarded.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void handlePendingIntent(Intent intent) {
        // Routes a tapped notification: when the extras hold a Message under SerializableMessage,
        // its recipient tid is broadcast first, then a BaseActivity is opened with a fragment
        // picked by message.getTarget().
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Message message = (Message) bundle.getSerializable("SerializableMessage");

                if (message != null) {
                    // 广播通知被点击
                    Intent receiverIntent = new Intent("ActionNotificationOnClickReceiver");
                    Bundle b = new Bundle();
                    b.putString("NotificationTid", message.getTo());
                    receiverIntent.putExtras(b);
                    sendBroadcast(receiverIntent);

                    String tid = message.getTo();
                    // Targets 1 to 3 navigate only for a non-null tid other than 105 and 106; the
                    // target 4 and 5 checks below run regardless of this filter.
                    if (tid != null && !tid.equals("105") && !tid.equals("106")) {
                        switch (message.getTarget()) {
                            case 1: // 跳转至设备界面
                                // Target 1 opens DeviceDetailFragment for the recipient tid.
                                Intent target = new Intent(this, BaseActivity.class);
                                target.putExtra("Tid", message.getTo());
                                target.putExtra("fragment_name", DeviceDetailFragment.class.getName());
                                startActivity(target);
                                break;
                            case 2: // 聊天消息
                            case 3:
                                String tid1 = tid;
                                // When the message was addressed to the signed-in user, the chat
                                // opens with the sender instead; e.g. to equal to the user's tid
                                // and from = X opens the chat for X.
                                if (tid.equals(ThingsManager.getInstance().getSession().getUserTid())) {
                                    tid1 = message.getFrom();
                                }
                                Intent target2 = new Intent(this, BaseActivity.class);
                                target2.putExtra("Tid", tid1);
                                target2.putExtra("fragment_name", ChatFragment.class.getName());
                                startActivity(target2);
                                break;
                        }
                    }
                    logger.debug(message.toString());

                    // Target 4 splits on account kind: user accounts go to PoliceFragment with a
                    // type taken from getType(), other accounts are routed by getTaskType().
                    if (message.getTarget() == 4) {
                        if (ThingsManager.getInstance().getSession().isUserAccount()) {
                            if (!TextUtils.isEmpty(message.getType())) {
                                Intent target = new Intent(this, BaseActivity.class);
                                // Case-insensitive mapping: inspect gives 2, trouble gives 1, and
                                // any other non-empty type stays 0.
                                int type = 0;
                                if (message.getType().equalsIgnoreCase("inspect")){
                                    type = 2;
                                } else if (message.getType().equalsIgnoreCase("trouble")){
                                    type = 1;
                                }
                                target.putExtra("type", type);
                                target.putExtra("fragment_name", PoliceFragment.class.getName());
                                startActivity(target);
                            }
                        } else {
                            // The isEmpty check also keeps null out of the string switch below,
                            // which would throw on null.
                            if (!TextUtils.isEmpty(message.getTaskType())) {
                                // The task type alarm opens PoliceFragment with type 0; every
                                // other non-empty task type opens InspectFragment.
                                if (message.getTaskType().equalsIgnoreCase("alarm")) {
                                    Intent target = new Intent(this, BaseActivity.class);
                                    target.putExtra("type", 0);
                                    target.putExtra("fragment_name", PoliceFragment.class.getName());
                                    startActivity(target);
                                } else {
                                    Intent target = new Intent(this, BaseActivity.class);
                                    int fType = 0;
                                    String processName = "";
                                    // Maps the task type to fType and a display label, e.g.
                                    // test-rm gives fType 1 and stop gives 3. An unlisted type
                                    // keeps fType 0 with an empty label. Unlike the alarm check
                                    // above, this switch is case-sensitive.
                                    switch (message.getTaskType()) {
                                        case "surs-ld":
                                        case "test-ld":
                                        case "install":
                                            fType = 0;
                                            processName = "装机";
                                            break;
                                        case "surs-rm":
                                        case "test-rm":
                                        case "shifting":
                                            fType = 1;
                                            processName = "移机";
                                            break;
                                        case "inspect":
                                            fType = 2;
                                            processName = "巡检";
                                            break;
                                        case "run":
                                        case "test-rn":
                                            fType = 4;
                                            processName = "复机";
                                            break;
                                        case "trouble":
                                            fType = 5;
                                            processName = "报修";
                                            break;
                                        case "stop":
                                            fType = 3;
                                            processName = "停机";
                                            break;
                                    }

                                    // The raw task type string is passed along with the derived
                                    // fType and label.
                                    target.putExtra("type", message.getTaskType());
                                    target.putExtra("fType", fType);
                                    target.putExtra("processName", processName);
                                    target.putExtra("fragment_name", InspectFragment.class.getName());
                                    startActivity(target);
                                }
                            }
                        }
                    }
                    // Target 5 opens ReportFragment with no extra data.
                    if (message.getTarget() == 5) {//报修效果评价
                        Intent target = new Intent(this, BaseActivity.class);
                        target.putExtra("fragment_name", ReportFragment.class.getName());
                        startActivity(target);
                    }
                }
            }
            // Runs for any non-null intent, even one that carried no message.
            setPendingIntent(null);
        }
    }

    @Override
    public void popFragment() {
        // With an empty back stack, the task goes to the background and the launcher is started
        // instead of finishing this activity; otherwise the top fragment is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            moveTaskToBack(true);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2000 ms after the last, only shows a toast and records
        // the time. E.g. presses at t=10000 and t=11500 exit on the second, while t=10000 and
        // t=12500 show the toast twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showShortToast(getString(R.string.main_click_again_back_to_home));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 更新设备未读消息个数
        updateDeviceUnread(0);

        // 处理检测器图片消息
        if (detectorIntent != null) {
            // A stored detector intent is forwarded once: its extras go under Bundle to a
            // DetectorImageFragment host, then the field is cleared so later resumes skip it.
            Intent intent = new Intent(this, BaseActivity.class);
            intent.putExtra("Bundle", detectorIntent.getExtras());
            intent.putExtra("fragment_name", DetectorImageFragment.class.getName());
            startActivity(intent);
            detectorIntent = null;
        }

        // The version check runs on every resume.
        checkUpdate();

        ThingsManager.getInstance().refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 检查App是否需要更新
     */
    private void checkUpdate(){
        // No request is sent while UpdateService.isDownloading is set, so resuming during a
        // download does not prompt again.
        if(UpdateService.isDownloading){
            return;
        }

        // Only onSuccess is overridden here; the response is parsed as AppUpdate.
        new JsonRequestTask<AppUpdate>("http://download.example/api/get-last-version?model=cn0903&level=alpha"){

            @Override
            protected void onSuccess(AppUpdate result) {
                // A result code of 0 with non-null data counts as a usable answer.
                if(result != null && result.getResult() == 0 && result.getData() != null){

                    boolean needUpdate = false;
                    try {
                        // Prompts only when the installed versionCode is strictly lower, e.g. 12
                        // against 13 prompts while 13 against 13 does not. If the package lookup
                        // throws, needUpdate stays false.
                        needUpdate = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < result.getData().getVersionCode();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if(needUpdate){
                        showUpdateDialog(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * 显示更新提示框
     *
     * @param appUpdate 更新信息
     */
    private void showUpdateDialog(final AppUpdate appUpdate){
        final int versionCode = appUpdate.getData().getVersionCode();
        // Each server version has its own flag, e.g. reminder_update_app13; once either dialog
        // button was pressed for that version, this returns before any dialog is built.
        if(SettingsStore.getBoolean("reminder_update_app" + versionCode)) return;

        UpdateDialog dialog = new UpdateDialog(this, appUpdate.getData().getName(), appUpdate.getData().getDescription());
        dialog.setListener(new UpdateDialog.UpdateDialogListener() {

            @Override
            public void onCancel(UpdateDialog dialog) {
                dialog.dismiss();
                SettingsStore.putBoolean("reminder_update_app" + versionCode, true);
            }

            @Override
            public void onConfirm(UpdateDialog dialog) {
                dialog.dismiss();
                SettingsStore.putBoolean("reminder_update_app" + versionCode, true);
                // Confirm also sets the flag, so the prompt does not come back for this version,
                // and then starts the download.
                startUpdateService(appUpdate);
            }
        });
        dialog.show();
    }

    /**
     * 启动更新服务
     *
     * @param appUpdate 更新信息
     */
    private void startUpdateService(AppUpdate appUpdate){
        // UpdateService receives the download URL and version name as extras.
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("downloadUrl", appUpdate.getData().getDurl());
        intent.putExtra("versionName", appUpdate.getData().getName());
        startService(intent);
    }

    /**
     * Builds one tab indicator; index must be 0 to 2 to fit tabIcons and tabTitles. The index is
     * stored as the view's tag for onTouch, which this activity receives for every tab view.
     */
    private View createTabView(int index) {
        View view = getLayoutInflater().inflate(R.layout.layout_home_tab_item, null);
        ImageView icon = view.findViewById(R.id.tab_icon);
        TextView txt = view.findViewById(R.id.tab_text);
        icon.setImageResource(tabIcons[index]);
        txt.setText(tabTitles[index]);

        view.setTag(index);
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * 检测是否需要登录，如果需要登录就跳转到登录页面
     */
    private void checkLogin() {
        // With no user in the session, LoginActivity is started and this activity finishes; the
        // rest of onCreate still runs after this call returns.
        if(ThingsManager.getInstance().getSession().getUser() == null){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void showPermissionDialog(){
        // Only a positive button is set; confirming it calls requestPermissions.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_request_permission_dialog_title))
                .setMessage(getString(R.string.main_request_permission_dialog_message))
                .setPositiveButton(getString(R.string.main_request_permission_dialog_confirm),
                        (dialog, which) -> MainActivity.this.onPermissionDialogConfirm(dialog, which))
                .show();
    }

    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        requestPermissions();
    }

    private void requestPermissions() {
        // A new helper replaces any earlier one; each setCallback registers one permission through
        // its getPermission value, and request(this) is called at the end of the chain.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean isAllowed) {
            }

            @Override
            public String getPermission()
            {
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        }).setCallback(new PermissionCallback() {

            @Override
            public void onResult(boolean isAllowed) {
            }

            @Override
            public String getPermission() {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        }).setCallback(new PermissionCallback() {

            @Override
            public void onResult(boolean isAllowed) {
            }

            @Override
            public String getPermission() {
                return Manifest.permission.READ_PHONE_STATE;
            }
        }).setCallback(new PermissionCallback() {

            @Override
            public void onResult(boolean isAllowed) {
            }

            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }
        }).setCallback(new PermissionCallback() {

            @Override
            public void onResult(boolean isAllowed) {
            }

            @Override
            public String getPermission() {
                return Manifest.permission.ACCESS_FINE_LOCATION;
            }
        }).request(this);
    }

    private void setStatusBarStyle(boolean isBlackIcon) {
        // Below API 21 the window is left unchanged, since setStatusBarColor needs API 21.
        if (Build.VERSION.SDK_INT < 21) return;

        Window window = getWindow();
        // The translucent status flag has to be cleared and system bar background drawing enabled,
        // or the status bar color is not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.bg_status_bar));

        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces every UI flag, so each branch leaves exactly one flag
            // set.
            if (isBlackIcon) {
                // 状态栏亮色模式，设置状态栏黑色文字、图标
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // 状态栏暗色模式，清除黑色文字、图标
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Tab未读消息设置
     *
     * @param tabIndex tab index
     * @param count    message count
     */
    private void setTabTip(int tabIndex, int count) {
        // tabIndex indexes the tab widget's children, which follow the addTab order: 0 home, 1
        // device, 2 personal.
        TextView tip = tabHost.getTabWidget().getChildTabViewAt(tabIndex).findViewById(R.id.tab_tip);

        // The update is posted to the view's queue so it runs on the UI thread; a count of 0 or
        // less hides the badge but keeps its space.
        tip.post(new Runnable() {
            @Override
            public void run() {
                tip.setText(String.valueOf(count));
                tip.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    // 更新设备未读消息个数
    public void updateDeviceUnread(int count) {
        // The badge total is the given count plus each device's stored unread count, keyed by its
        // tid followed by unreadMessageCount. E.g. count 1 with devices holding 2 and 0 shows 3. A
        // null device list leaves just the given count.
        int uCount = count;

        List<Things> things = ThingsManager.getInstance().getThingsCache().getThingsByType("device");
        if (things != null) {
            for (Things t : things) {
                uCount += MessageCountUtils.getCount(getApplicationContext(), t.getTid() + "unreadMessageCount");
            }
        }

        setTabTip(1, uCount);
    }


    /**
     * Only target 1 messages change the badge, which then shows 1 more than the stored counts.
     */
    public void onMessageReceived(Message message) {
        if (message != null && message.getTarget() == 1) {
            updateDeviceUnread(1);
        }
    }

    /**
     * 更新主界面 未读消息个数
     */
    public void updateHomeUnread() {
        // The home badge shows the single stored count under unreadMessageCountWithHome.
        setTabTip(0, MessageCountUtils.getCount(getApplicationContext(), "unreadMessageCountWithHome"));
    }

    /**
     * 底部Tab选项改变回调函数
     *
     * @param tabId tab id
     */
    @Override
    public void onTabChanged(String tabId) {
    }

    /**
     * Tab index of the most recent touch event on any tab, starting at 0.
     */
    private int lastTouchedTab;

    /**
     * Time of the last ACTION_DOWN on the same tab as the event before it.
     */
    private long lastTouchTime;

    // TAB控件双击时间检测事件监听
    private OnTabTouchListener tabTouchListener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tag set in createTabView gives the tab index.
        int index = (Integer) v.getTag();
        // An ACTION_DOWN on the same tab as the previous event fires the listener when it comes
        // less than 250 ms after the last recorded DOWN; each such DOWN then records its own time.
        if (lastTouchedTab == index && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastTouchTime < 250) {
                if (tabTouchListener != null) {
                    tabTouchListener.onTabTouched(index);
                }
            }
            lastTouchTime = System.currentTimeMillis();
        }
        lastTouchedTab = index;
        // Returning false leaves the touch to the tab widget, so tab switching still works.
        return false;
    }

    /**
     * Passing null clears the listener; onTouch checks for null before calling it.
     */
    public void setTabTouchListener(OnTabTouchListener tabTouchListener) {
        this.tabTouchListener = tabTouchListener;
    }

    /**
     * 底部TAB控件双击监听事件
     */
    public interface OnTabTouchListener {
        /**
         * Receives the index of a tab tapped twice within 250 ms.
         */
        void onTabTouched(int tabIndex);
    }
}
