/*
 * Robolectric tests of the Personal tab after logging in as "user". setUp opens the third tab, and
 * each test then finds rows by title in lv_personal, toggles their switches or opens the pages
 * they start. Results are checked in SettingsStore values, toasts, files on disk, the stored
 * UserInfo, the records kept by AlarmServer and PersonalRoutes, or QR images decoded with ZXing.
 * The helpers chain: row scrolls an item into view and returns its title view, toggle taps the
 * switch beside that view, and page taps it and returns the started activity. Two tests close a
 * page while a request is still pending and make no assertions afterwards, so they pass as long as
 * the late answers raise nothing.
 */
package com.welnonor.smartalarm.personal;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.LoginActivity;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.PersonalItem;
import com.welnonor.smartalarm.entity.UserInfo;
import com.welnonor.smartalarm.frame.core.alarm.ShakeAlarmController;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.widget.UpdateDialog;
import com.welnonor.smartalarm.statistics.StatisticsAnalysisFragment;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.PersonalRoutes;
import com.welnonor.standin.StandInHttpServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The Personal tab after a login: settings, logout and the pages its rows open. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * Set in setUp from loginAs and read by row, toggle and page.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        freshRun();
        main = loginAs("user");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Child tab view at index 2, the third tab.
        tap(tabs.getTabWidget().getChildTabViewAt(2));
    }

    /** The row with the title, scrolled into view. */
    private View row(int titleRes) {
        ListView list = main.findViewById(R.id.lv_personal);
        String title = app().getString(titleRes);
        // getCount and getItemAtPosition index the same positions. Only PersonalItem entries are
        // compared with the title.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PersonalItem && title.equals(((PersonalItem) item).getTitle())) {
                // setSelection scrolls the row in, and idle lays it out, so findText can find it
                // among the list's children. The title view is returned, not the row.
                list.setSelection(i);
                idle();
                View text = findText(list, title);
                assertNotNull("row " + title + " not shown", text);
                return text;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void toggle(int titleRes) {
        // The switch is a sibling of the title view under the same parent.
        tap(((View) row(titleRes).getParent()).findViewById(R.id.sc_item_personal_content));
    }

    /** Taps the row and opens the page it starts. */
    private FragmentActivity page(int titleRes) {
        tap(row(titleRes));
        // The activity the row started, taken from main.
        return (FragmentActivity) follow(main);
    }

    private static void waitForToast(int res) {
        String text = app().getString(res);
        // Exact equality, unlike the prefix match in LanTest's waitForToast. A toast with appended
        // text would not end this wait.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app starting again with the shake alarm saved on, on a phone with an accelerometer. */
    public static class RestartedWithShakeOn extends App {
        @Override
        public void onCreate() {
            // commit writes at once, and the sensor is added before super.onCreate. Both already
            // exist when App.onCreate runs.
            getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("shake_alarm_quickly", true).commit();
            shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
                    .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            super.onCreate();
        }
    }

    @Test
    @Config(application = RestartedWithShakeOn.class)
    public void shakeAlarmListensAfterARestart() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading of 30 on the x axis with 9.8 on z goes to every registered listener. Only a
        // listener registered during startup can turn it into an alarm.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.8f}).build());
        waitFor("the shake alarm", () -> AlarmServer.get().messages().stream().anyMatch(
                m -> "e".equals(m.get("type").getAsString()) && "u1001".equals(m.get("from").getAsString())));
        ShakeAlarmController.getInstance().stop();
    }

    @Test
    public void settingsPersistAndTakeEffect() throws Exception {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added before the alarm toggle so the controller can start. isStarted
        // is checked right after.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        toggle(R.string.personal_item_save_control_password);
        assertTrue(SettingsStore.getBoolean("password_control_save"));
        toggle(R.string.personal_item_open_detector_flow);
        assertTrue(SettingsStore.getBoolean("open_detector_flow_window"));
        toggle(R.string.personal_item_alarm);
        assertTrue(SettingsStore.getBoolean("shake_alarm_quickly"));
        assertTrue(ShakeAlarmController.getInstance().isStarted());
        // The second toggle of the same row must stop the controller.
        toggle(R.string.personal_item_alarm);
        assertFalse(ShakeAlarmController.getInstance().isStarted());
        // The start value is read first, so the check holds whichever way auto login began.
        boolean autoLogin = SettingsStore.getBoolean("auto_login");
        toggle(R.string.personal_item_auto_login);
        assertEquals(!autoLogin, SettingsStore.getBoolean("auto_login"));

        // The key is the device id followed by "unreadMessageCount". Clearing sets the stored 4
        // back to 0.
        MessageCountUtils.setCount(app(), "d1100001unreadMessageCount", 4);
        tap(row(R.string.personal_item_clear_device_unread_message));
        assertEquals(0, MessageCountUtils.getCount(app(), "d1100001unreadMessageCount"));

        File cached = new File(main.getCacheDir(), "pictures/old.jpg");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(cached, "rw")) {
            // A 2048-byte file under the cache's pictures folder, so the cleanup has something to
            // delete.
            out.setLength(2048);
        }
        tap(row(R.string.personal_item_save_clean));
        waitForToast(R.string.personal_item_cleanup);
        assertFalse(cached.exists());
    }

    @Test
    public void logoutReturnsToLoginKeepingTheAccount() {
        View logout = main.findViewById(R.id.tv_personal_login);
        // With the server connection cancelled, logout is refused with the network error toast and
        // no activity starts.
        ThingsSDK.cancelConnectServer();
        tap(logout);
        assertEquals(app().getString(R.string.personal_logout_network_error_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
        ThingsSDK.connectServer();
        // connected, and the new login's session (its token) taken in
        waitFor("the reconnection", () -> ThingsSDK.getConnectState() == 1
                && AlarmServer.get().accountOfToken(ThingsManager.getInstance().getSession().getToken()) != null);

        tap(logout);
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Logging out sets the account's push token on the server to the empty string.
        waitFor("the push token cleared", () -> "".equals(PersonalRoutes.profile("user", "apn-token")));
        // -1 is stored as the user id for automatic login.
        assertEquals(-1, SettingsStore.getInt("auto_login_user_id"));
        assertTrue(main.isFinishing());
        LoginActivity login = (LoginActivity) follow(main);
        // The login screen still shows one account card, for "user".
        assertEquals(1, cardCount(login));
        assertEquals("user", cardName(login, 0));
    }

    @Test
    public void streamNetworkSettingsAndServerStatus() {
        FragmentActivity page = page(R.string.personal_item_video);
        tap(page.findViewById(R.id.tv_stream_network_p2p_cw));
        tap(page.findViewById(R.id.tv_stream_network_direct_dh));
        // The second arguments are defaults for missing keys, so the stored 0 and 1 come from the
        // taps and not from fallbacks.
        assertEquals(0, SettingsStore.getInt("video_connect_type_cw", 2));
        assertEquals(1, SettingsStore.getInt("video_connect_type_dh", 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_stream_network_p2p_cw).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_stream_network_direct_dh).getVisibility());

        tap(page.findViewById(R.id.tv_stream_network_intranet));
        assertTrue(SettingsStore.getBoolean("stream_protocol"));
        // Choosing intranet stores true and reports the server status as normal.
        waitForToast(R.string.stream_net_server_status_normal);
        // With the status set to "fault", choosing the outside network stores false and reports
        // the fault.
        PersonalRoutes.setStreamStatus("fault");
        tap(page.findViewById(R.id.tv_stream_network_out_net));
        assertFalse(SettingsStore.getBoolean("stream_protocol"));
        waitForToast(R.string.stream_net_server_status_fault);
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
        FragmentActivity page = page(R.string.personal_item_save_about);
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // The version label ends with versionName from the package manager.
        assertTrue(text(page, R.id.tv_about_version).endsWith(version));
        tap(page.findViewById(R.id.tv_about_update));
        // With no newer release, the check reports that this is the latest version.
        waitForToast(R.string.personal_about_check_update_last);

        // Once a release with version code 99 is published, the check offers it in an UpdateDialog
        // that shows its description.
        AlarmServer.get().publishRelease(99, "9.9", "Map view");
        tap(page.findViewById(R.id.tv_about_update));
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("Map view", ((TextView) latestDialog().findViewById(R.id.tv_update_description)).getText().toString());
    }

    @Test
    public void hiddenStatisticsCountForTheChosenRange() throws Exception {
        FragmentActivity page = page(R.string.personal_item_save_about);
        // Nine taps on the about image open the password dialog.
        for (int i = 0; i < 9; i++) {
            tap(page.findViewById(R.id.iv_about));
        }
        AlertDialog ask = (AlertDialog) latestDialog();
        // First EditText in the dialog's decor view.
        EditText password = findEditText(ask.getWindow().getDecorView());
        password.setText("cw666");
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        // The wait also checks that the statistics view exists, since text would throw before the
        // page is shown.
        waitFor("the statistics", () -> page.findViewById(R.id.tv_statistics_user_activation_total) != null
                && "5".equals(text(page, R.id.tv_statistics_user_activation_total)));
        assertEquals("60%", text(page, R.id.tv_statistics_user_activation_android_percent));
        // the start counts and the phone brands come in their own answers: they may arrive later
        waitFor("the start count", () -> "6".equals(text(page, R.id.tv_statistics_user_start_total)));
        ListView brands = page.findViewById(R.id.lv_statistics_user_phone_brand);
        waitFor("the phone brands", () -> brands.getAdapter() != null && brands.getAdapter().getCount() == 3);

        // March 2024 only: two Android devices (three sessions), one iPhone
        tap(((ViewGroup) page.findViewById(R.id.tb_statistics_analysis)).findViewById(R.id.iv_base_toolbar_right_image));
        Dialog range = latestDialog();
        // Clickable views in pre-order. By position, 0 and 1 set the start and end of the range
        // and 3 confirms.
        List<View> rows = clickable(range.getWindow().getDecorView(), new ArrayList<>());
        pick(rows.get(0), 2024, 3, 1, 0, 0);
        pick(rows.get(1), 2024, 3, 31, 23, 59);
        tap(rows.get(3));
        waitFor("the new range", () -> "3".equals(text(page, R.id.tv_statistics_user_activation_total)));
        assertEquals("2", text(page, R.id.tv_statistics_user_activation_android));
        // Four minutes and zero seconds, each number followed by its localized unit.
        String duration = "4" + app().getString(R.string.statistics_user_duration_minute) + "0"
                + app().getString(R.string.statistics_user_duration_second);
        waitFor("the durations", () -> duration.equals(text(page, R.id.tv_statistics_user_duration_android)));

        // answers that land after the page has closed show nothing
        tap(((ViewGroup) page.findViewById(R.id.tb_statistics_analysis)).findViewById(R.id.iv_base_toolbar_right_image));
        rows = clickable(latestDialog().getWindow().getDecorView(), new ArrayList<>());
        pick(rows.get(0), 2024, 3, 1, 0, 0);
        pick(rows.get(1), 2024, 3, 31, 23, 59);
        tap(rows.get(3));
        // The page is destroyed while the range request is pending. The sleep lets the answers
        // arrive and idle runs what they post.
        controllerOf(page).pause().stop().destroy();
        Thread.sleep(500);
        idle();
    }

    private static void pick(View row, int year, int month, int day, int hour, int minute) {
        tap(row);
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // DatePickerDialog counts months from 0, so month 3 is passed as 2.
        date.updateDate(year, month - 1, day);
        tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(hour, minute);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static List<View> clickable(View root, List<View> found) {
        // Pre-order walk that adds a view before its children into the list passed in, and returns
        // that same list.
        if (root.hasOnClickListeners()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickable(((ViewGroup) root).getChildAt(i), found);
            }
        }
        return found;
    }

    private static EditText findEditText(View root) {
        // Same search as LanTest's editIn: depth-first, root first, null when none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static void fill(Activity page, String old, String next, String repeat) {
        ((EditText) page.findViewById(R.id.ed_reset_password_old)).setText(old);
        ((EditText) page.findViewById(R.id.ed_reset_password_new)).setText(next);
        ((EditText) page.findViewById(R.id.ed_reset_password_new_two)).setText(repeat);
        // Taps commit without idling or waiting. Callers read the toast themselves.
        tap(page.findViewById(R.id.btn_reset_password_commit));
    }

    /** A cache cleanup that ends after the app closed shows nothing on the closed page. */
    @Test
    public void cleanupEndingAfterTheAppClosedShowsNothing() throws Exception {
        answered();
        View clean = row(R.string.personal_item_save_clean);
        ListView list = main.findViewById(R.id.lv_personal);
        // The item click is fired directly on the row's position. main is destroyed straight
        // after, while the cleanup is still running.
        int position = list.getPositionForView(clean);
        list.performItemClick(clean, position, list.getItemIdAtPosition(position));
        controllerOf(main).pause().stop().destroy();
        // The pause lets the cleanup finish after destruction. The test passes if that raises
        // nothing.
        Thread.sleep(300);
        idle();
    }

    @Test
    public void resetPasswordChangesTheStoredAccount() {
        FragmentActivity page = page(R.string.personal_item_update_password);
        // Different confirmation, empty new password and wrong old password each give their own
        // toast.
        fill(page, "123456", "abc", "abd");
        assertEquals(app().getString(R.string.personal_reset_password_different), ShadowToast.getTextOfLatestToast());
        fill(page, "123456", "", "");
        assertEquals(app().getString(R.string.personal_reset_password_length), ShadowToast.getTextOfLatestToast());
        fill(page, "654321", "abc", "abc");
        assertEquals(app().getString(R.string.personal_old_password_different), ShadowToast.getTextOfLatestToast());

        fill(page, "123456", "abc", "abc");
        waitForToast(R.string.personal_reset_password_succeed);
        List<UserInfo> stored = net.tsz.afinal.FinalDb.create(app()).findAll(UserInfo.class);
        // The new password reaches the first stored UserInfo.
        assertEquals("abc", stored.get(0).getPasswordName());
        // The server no longer takes the old password 123456.
        assertFalse(AlarmServer.get().changePassword("user", "123456", "x"));

        // a change answered after the user left the page still reaches the stored account
        ((EditText) page.findViewById(R.id.ed_reset_password_old)).setText("abc");
        ((EditText) page.findViewById(R.id.ed_reset_password_new)).setText("xyz");
        ((EditText) page.findViewById(R.id.ed_reset_password_new_two)).setText("xyz");
        // performClick skips the idle that tap would run. The page is destroyed before the answer
        // is handled.
        page.findViewById(R.id.btn_reset_password_commit).performClick();
        controllerOf(page).pause().stop().destroy();
        answered();
        // Even after the page closed, the later answer updates the stored password to xyz.
        assertEquals("xyz", net.tsz.afinal.FinalDb.create(app()).findAll(UserInfo.class).get(0).getPasswordName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodePageShowsTheDownloadCode() {
        FragmentActivity page = page(R.string.personal_item_qr_code);
        View image = page.findViewById(R.id.sv_qr_code);
        assertNotNull(findText(screen(page), app().getString(R.string.personal_item_qr_code)));
        JsonObject release = AlarmServer.get().release();
        // The expected link is built from the server address and the release's model and
        // version_code, in the form model-versioncode.apk.
        String download = "http://" + StandInHttpServer.get().address() + "/download/"
                + release.get("model").getAsString() + "-" + release.get("version_code").getAsInt() + ".apk";
        waitFor("the download code", () -> download.equals(shownCode(image)));
    }

    /** The text of the QR code the view shows, or null. */
    private static String shownCode(View view) {
        // Before layout the view has no size and there is nothing to draw.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (ReaderException none) {
            return null;
        }
    }

    @Test
    public void audioRecordsAtEachRateAndPlaysBack() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        FragmentActivity page = page(R.string.personal_item_record_audio);
        // Each pair is a radio button id and the sample rate the file must record.
        int[][] rates = {{R.id.rb_audio_record_8k, 8000}, {R.id.rb_audio_record_11k, 11025}, {R.id.rb_audio_record_22k, 22050}};
        String path = null;
        for (int[] rate : rates) {
            ((RadioButton) page.findViewById(rate[0])).setChecked(true);
            tap(page.findViewById(R.id.tv_audio_record));
            waitFor("recording", () -> app().getString(R.string.record_audio_stop_record).equals(text(page, R.id.tv_audio_record)));
            tap(page.findViewById(R.id.tv_audio_record));
            waitFor("the file", () -> text(page, R.id.tv_audio_record_file).contains(".wav"));
            // The file path is the second line of the file label.
            path = text(page, R.id.tv_audio_record_file).split("\n")[1];
            try (RandomAccessFile wav = new RandomAccessFile(path, "r")) {
                // In a WAV header the sample rate sits at byte 24, little-endian, while readInt
                // reads big-endian. For example, 8000 (0x1F40) is stored as 40 1F 00 00, readInt
                // gives 0x401F0000, and reverseBytes restores 0x1F40.
                wav.seek(24);
                assertEquals(rate[1], Integer.reverseBytes(wav.readInt()));
            }
        }
        // Registers a 1000 ms duration with no preparation delay for the last file, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        com.facebook.drawee.view.SimpleDraweeView icon = page.findViewById(R.id.iv_audio_record);
        // Cleared so that a controller set by playback ends the wait.
        icon.setController(null);
        tap(page.findViewById(R.id.iv_audio_record_audition));
        waitFor("playback", () -> icon.getController() != null);
    }

    @Test
    public void toolboxPingsAndTelnets() throws Exception {
        FragmentActivity page = page(R.string.personal_item_toolbox);
        ((EditText) page.findViewById(R.id.et_toolbox_ip)).setText("127.0.0.1");
        tap(page.findViewById(R.id.tv_toolbox_ping));
        waitFor("ping replies", () -> text(page, R.id.tv_toolbox_log).contains("bytes from 127.0.0.1"));
        // The log starts with the command line before the replies.
        assertTrue(text(page, R.id.tv_toolbox_log).startsWith("ping 127.0.0.1 ..."));

        ((EditText) page.findViewById(R.id.et_toolbox_port)).setText(String.valueOf(StandInHttpServer.get().port()));
        tap(page.findViewById(R.id.tv_toolbox_telnet));
        String connected = app().getString(R.string.personal_toolbox_telnet_succeed);
        waitFor("telnet", () -> text(page, R.id.tv_toolbox_log).endsWith(connected));

        int closed;
        // Port 0 takes a free port. Closing the socket right away leaves that port with no
        // listener, so the connection should fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ((EditText) page.findViewById(R.id.et_toolbox_port)).setText(String.valueOf(closed));
        tap(page.findViewById(R.id.tv_toolbox_telnet));
        String failed = app().getString(R.string.personal_toolbox_telnet_failed);
        waitFor("telnet failure", () -> text(page, R.id.tv_toolbox_log).endsWith(failed));
    }

    @Test
    public void deviceOnlySettingsAreSavedAndPreviewed() {
        FragmentActivity timing = page(R.string.personal_item_timing_upload_location);
        android.widget.SeekBar interval = timing.findViewById(R.id.sb_upload_location);
        interval.setProgress(7);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly.
        shadowOf(interval).getOnSeekBarChangeListener().onStopTrackingTouch(interval);
        // Progress 7 shows as 10 on the label, while 7 is what gets stored.
        assertEquals("10", text(timing, R.id.tv_upload_location_time));
        tap(timing.findViewById(R.id.btn_upload_location));
        assertEquals(7, SettingsStore.getInt("upload_location_interval"));
        assertTrue(SettingsStore.getBoolean("able_upload_location_interval"));

        FragmentActivity task = page(R.string.personal_item_unprocessed_task);
        android.widget.SeekBar period = task.findViewById(R.id.sb_unprocessed_task);
        period.setProgress(0);
        // Progress 0 is stored as a period of 1.
        shadowOf(period).getOnSeekBarChangeListener().onStopTrackingTouch(period);
        tap(task.findViewById(R.id.btn_unprocessed_task));
        assertEquals(1, SettingsStore.getInt("getUnprocessedTaskPeriod"));
        assertTrue(SettingsStore.getBoolean("getUnprocessedTask"));
        // Once enabled, the button offers to turn the task off.
        assertEquals(app().getString(R.string.task_unprocessed_close), text(task, R.id.btn_unprocessed_task));

        FragmentActivity voice = page(R.string.personal_item_voice);
        ListView rings = voice.findViewById(R.id.lv_notify_voice);
        assertEquals(12, rings.getAdapter().getCount());
        // getChildAt(3) is the fourth visible row. Storing 3 assumes the list is scrolled to its
        // top.
        tap(rings.getChildAt(3));
        assertEquals(3, SettingsStore.getInt("default_ring"));
    }
}
