/*
 * Robolectric tests drive the LAN device tools end to end. Each test opens a screen from the login
 * screen's "more" menu or from a device detail page, works its views and dialogs, and checks the
 * result. Results are read from view text, toasts, saved files, LocalDeviceRepository, or the
 * device records kept by LanDevices. The static helpers chain into one flow: openFromMore,
 * searchLocal, openDevice (which taps a row), logIn for the user and password dialog, then
 * confirmAlert or waitForToast. Device replies arrive after the tap, so most checks go through
 * waitFor rather than asserting at once.
 */
package com.welnonor.smartalarm.lan;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import android.content.Intent;

import com.welnonor.smartalarm.LoginActivity;
import com.welnonor.smartalarm.device.DeviceDetailFragment;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.data.LocalDeviceRepository;
import com.welnonor.smartalarm.home.WebFragment;
import com.welnonor.smartalarm.lan.entity.LANDevice;

import lib.media.core.storage.StorageUtils;
import com.welnonor.standin.lan.LanDevices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.widget.Spinner;

import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welnonor.smartalarm.frame.widget.QrCodeDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The LAN device tools, from the login screen's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

    @Before
    public void setUp() {
        // freshRun comes before LanDevices.apply. The search in searchLocal then expects exactly
        // the two devices these tests use, with tids c2000001 and n3000001.
        freshRun();
        LanDevices.apply();
    }

    /** Login screen, "more", the given entry: the screen it opens. */
    static BaseActivity openFromMore(int entry) {
        LoginActivity login = launch();
        agreeIfAsked();
        tap(login.findViewById(R.id.iv_login_more));
        tapText(dialogView(), entry);
        // follow returns the activity the login screen started. The cast assumes the chosen entry
        // opens a BaseActivity.
        return (BaseActivity) follow(login);
    }

    static Fragment shown(BaseActivity activity) {
        Fragment top = null;
        // Keeps overwriting top, so the last visible fragment in the manager's list wins. With
        // nothing visible it returns null, and the instanceof checks in the tests then fail
        // instead of throwing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                top = f;
            }
        }
        return top;
    }

    /** Searches the local network and waits for the seeded devices. */
    static ListView searchLocal(BaseActivity lan) {
        BaseToolBar toolbar = lan.findViewById(R.id.tb_lan);
        tap(toolbar.getVSRightTextView());
        ListView list = lan.findViewById(R.id.lv_lan);
        // Two replies are expected. A search that finds any other count keeps this wait from
        // ending with success.
        waitFor("the devices' replies", () -> list.getAdapter().getCount() == 2);
        return list;
    }

    static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter with no recycled view instead of reading a list
        // child. Rows outside the visible area can be read this way too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the list's row at the position. */
    static void tapRow(ListView list, int position) {
        // performItemClick returns true only when an item click listener is set, so a list without
        // one fails here. idle then runs the main looper so the screen change has happened before
        // the caller checks.
        assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position)));
        idle();
    }

    @Test
    public void searchFilterAndOpenADevice() {
        BaseActivity lan = openFromMore(R.string.login_lan);
        assertTrue(shown(lan) instanceof LANFragment);
        ListView list = searchLocal(lan);
        ((EditText) lan.findViewById(R.id.et_lan_search)).setText("nvr");
        tap(lan.findViewById(R.id.iv_lan_search));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("NVR-4", rowText(list, 0, R.id.tv_item_lan_model));
        tapRow(list, 0);
        assertTrue(shown(lan) instanceof LANInfoFragment);
        // The info screen shows the chosen device's tid and its address.
        assertNotNull(findText(screen(lan), "n3000001"));
        assertNotNull(findText(screen(lan), "127.0.0.22"));
    }

    // ------------------------------------------------------------------ device info

    /** From the launcher: the local search, then the row of the device with the tid. */
    static BaseActivity openDevice(String tid) {
        BaseActivity lan = openFromMore(R.string.login_lan);
        ListView list = searchLocal(lan);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // endsWith allows the tid cell to carry text in front of the tid itself.
            if (rowText(list, i, R.id.tv_item_lan_tid).endsWith(tid)) {
                tapRow(list, i);
                return lan;
            }
        }
        // Reached only when no row of the finished search matches the tid.
        throw new AssertionError("no row for " + tid);
    }

    /** Fills the user+password dialog showing and confirms. */
    static void logIn(String user, String password) {
        // The dialog is looked up once and both fields are filled before confirming. Nothing waits
        // here, so callers follow with waitFor or waitForToast for the device's answer.
        View d = dialogView();
        ((EditText) d.findViewById(R.id.et_lan_password_dialog_user)).setText(user);
        ((EditText) d.findViewById(R.id.et_lan_password_dialog_password)).setText(password);
        tap(d.findViewById(R.id.tv_succeed_dialog_confirm));
    }

    static void confirmAlert() {
        // Assumes the latest dialog is an AlertDialog and presses its positive button without
        // waiting afterwards.
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void waitForToast(int text) {
        String expected = app().getString(text);
        // A prefix match, because some toasts append text to the message. The capture toast
        // appends the saved picture's path, which the live video test cuts out after the prefix.
        waitFor("\"" + expected + "\"", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(expected));
    }

    /** Waits for the dialog asking for the name of a device to add. */
    static void waitForNameDialog() {
        // ProgressDialog is itself an AlertDialog. Excluding it keeps a progress spinner from
        // ending the wait before the name dialog appears.
        waitFor("the name dialog", () -> latestDialog() instanceof AlertDialog
                && !(latestDialog() instanceof android.app.ProgressDialog) && latestDialog().isShowing());
    }

    static EditText editIn(View root) {
        // Depth-first search in child order with the root tested first. Returns the first EditText
        // found, or null when the tree has none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = editIn(((ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void wrongPasswordRefusedThenAddedToMineAndRemoved() {
        BaseActivity lan = openDevice("c2000001");
        tap(lan.findViewById(R.id.tv_lan_info_add));
        // The wrong password must be refused with the verify-failed toast. The next tap on "add"
        // then opens the login dialog again.
        logIn("admin", "wrong");
        waitForToast(R.string.lan_video_get_config_verify_failed);
        tap(lan.findViewById(R.id.tv_lan_info_add));
        logIn("admin", "gate2024");
        waitForNameDialog();
        // The first EditText in the name dialog takes the device's name.
        editIn(dialogView()).setText("Front gate");
        confirmAlert();
        waitForToast(R.string.lan_info_add_succeed);
        // Exactly one device is saved, under the typed name, holding the token LanDevices issued
        // for that tid.
        List<LANDevice> mine = LocalDeviceRepository.getInstance().getDevices(app());
        assertEquals(1, mine.size());
        assertEquals("Front gate", mine.get(0).getName());
        assertEquals(LanDevices.get().token("c2000001"), mine.get(0).getToken());

        // Back to the list screen. The toolbar's left text then switches the list to the saved
        // devices.
        lan.onBackPressed();
        idle();
        tap(((BaseToolBar) lan.findViewById(R.id.tb_lan)).getVSLeftTextView());
        ListView list = lan.findViewById(R.id.lv_lan);
        waitFor("the mine list", () -> list.getAdapter().getCount() == 1);
        // On the saved list the tid cell ends with the name given when adding.
        assertTrue(rowText(list, 0, R.id.tv_item_lan_tid).endsWith("Front gate"));
        tapRow(list, 0);
        waitFor("the remove entry", () -> lan.findViewById(R.id.tv_lan_info_remove).isShown());
        tap(lan.findViewById(R.id.tv_lan_info_remove));
        // Confirming removal must empty the repository; the wait polls it until it does.
        confirmAlert();
        waitFor("the removal", () -> LocalDeviceRepository.getInstance().getDevices(app()).isEmpty());
    }

    @Test
    public void networkSettingsRebootResetAndWebPage() {
        BaseActivity lan = openDevice("c2000001");
        LanDevices.Device gate = LanDevices.get().device("c2000001");
        tap(lan.findViewById(R.id.tv_lan_info_network_update));
        logIn("admin", "gate2024");
        // The network dialog exists only after the login succeeds, so the wait checks for its
        // gateway field.
        waitFor("the network dialog", () -> latestDialog().findViewById(R.id.et_network_dialog_gateway) != null);
        View d = dialogView();
        ((EditText) d.findViewById(R.id.et_network_dialog_gateway)).setText("127.0.0.9");
        ((EditText) d.findViewById(R.id.et_network_dialog_server2)).setText("");
        tap(d.findViewById(R.id.tv_succeed_dialog_confirm));
        waitFor("the new settings", () -> "127.0.0.9".equals(gate.gateway()));
        assertEquals("127.0.0.1", gate.nameserver());
        assertEquals("static", gate.mode());

        tap(lan.findViewById(R.id.tv_lan_info_reboot));
        confirmAlert();
        // One boot counted and the device up again means the reboot went through and finished.
        waitFor("the reboot", () -> gate.boots() == 1 && gate.up());

        tap(lan.findViewById(R.id.tv_lan_info_reset));
        confirmAlert();
        waitForToast(R.string.lan_info_reset_succeed);
        // A reset puts the device back on dhcp with the password admin. The factory reset test
        // relies on that password when it logs in again.
        assertEquals("dhcp", gate.mode());
        assertEquals("admin", gate.password());

        tap(lan.findViewById(R.id.tv_lan_info_config));
        assertTrue(shown(lan) instanceof WebFragment);
        assertEquals("http://127.0.0.21:7000", shown(lan).getArguments().getString("url"));
    }

    // ------------------------------------------------------------------ video and records

    private static void grantMediaPermissions() {
        // Granted on the application's shadow, so checks for these permissions report granted with
        // no prompt shown.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String text(BaseActivity a, int id) {
        // Assumes the view with the id is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void liveVideoChannelsModeListenTalkCaptureRecord() {
        grantMediaPermissions();
        BaseActivity lan = openDevice("c2000001");
        tap(lan.findViewById(R.id.tv_lan_info_video));
        logIn("admin", "gate2024");
        waitFor("the live screen", () -> shown(lan) instanceof LANVideoFragment);
        ListView channels = lan.findViewById(R.id.lv_play_stream_channel);
        assertEquals("Gate", text(lan, R.id.tv_play_stream_channel));
        // Pauses and resumes the activity, then idles. The channel count is read only after the
        // resume.
        controllerOf(lan).pause().resume();
        idle();
        assertEquals(2, channels.getAdapter().getCount());

        tap(lan.findViewById(R.id.tv_play_stream_mode));
        // One tap on the mode label switches it to the HD text.
        assertEquals(app().getString(R.string.play_mode_hd), text(lan, R.id.tv_play_stream_mode));
        tap(lan.findViewById(R.id.iv_play_stream_listen_bg));
        assertEquals(app().getString(R.string.device_play_listening), text(lan, R.id.tv_play_stream_listen));
        tap(lan.findViewById(R.id.iv_play_stream_talk_bg));
        assertEquals(app().getString(R.string.device_play_talking), text(lan, R.id.tv_play_stream_talk));
        tap(lan.findViewById(R.id.iv_play_stream_capture_bg));
        waitForToast(R.string.device_play_save_image);
        // Cutting the message prefix off the toast leaves the path of the saved picture, which
        // must be an existing file.
        String picture = ShadowToast.getTextOfLatestToast().substring(app().getString(R.string.device_play_save_image).length());
        assertTrue(new File(picture).isFile());

        tap(lan.findViewById(R.id.tv_play_stream_record));
        assertEquals(app().getString(R.string.hm_play_recording), text(lan, R.id.tv_play_stream_record));
        // The second tap stops recording. Exactly one file must then exist in the record directory
        // for this tid.
        tap(lan.findViewById(R.id.tv_play_stream_record));
        File[] recordings = new File(StorageUtils.getRecordDir(app(), "c2000001")).listFiles();
        assertEquals(1, recordings.length);
    }

    @Test
    public void recordsByTimeRangePlayedAndDownloaded() {
        grantMediaPermissions();
        BaseActivity lan = openDevice("c2000001");
        tap(lan.findViewById(R.id.tv_lan_info_record));
        logIn("admin", "gate2024");
        waitFor("the record list", () -> shown(lan) instanceof LANRecordListFragment);
        ListView list = lan.findViewById(R.id.lv_lan_record_list);
        // Two recordings are listed before any range is set.
        waitFor("today's recordings", () -> list.getAdapter().getCount() == 2);

        // the range from 00:30 today: the 00:40 recording alone
        BaseToolBar toolbar = lan.findViewById(R.id.tb_lan_record_list);
        tap(toolbar.findViewById(R.id.iv_base_toolbar_right_image));
        Dialog range = latestDialog();
        // Tapping the start text opens a date dialog. Confirming it opens the time picker, where
        // 00:30 is set.
        tap(findText(range.getWindow().getDecorView(), startOfToday()));
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(0, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the range requests the list again. Only the recording that starts at 00:40 is
        // after 00:30.
        tapText(range.getWindow().getDecorView(), R.string.date_range_dialog_confirm);
        waitFor("the narrowed list", () -> list.getAdapter().getCount() == 1);
        assertTrue(rowText(list, 0, R.id.tv_item_detector_view_list_title).contains(" 00:40:00 - "));

        tapRow(list, 0);
        // The playback screen is ready once its end label shows 00:45.
        waitFor("the playback", () -> shown(lan) instanceof LANRecordFragment
                && "00:45".equals(text(lan, R.id.tv_lan_record_play_end)));

        // The toolbar subtitle starts the download, which must be confirmed first.
        tap(shown(lan).getView().findViewById(R.id.tv_base_toolbar_center_subtitle));
        confirmAlert();
        waitForToast(R.string.record_play_download_complete);
        File[] files = new File(StorageUtils.getRecordDir(app(), "download")).listFiles();
        assertEquals(1, files.length);
        // One non-empty file must land in the "download" record directory.
        assertTrue(files[0].length() > 0);
    }

    private static String startOfToday() {
        // Locale.US keeps the digits ASCII whatever the default locale. The result is today's date
        // as yyyy-MM-dd followed by " 00:00" in the default time zone, and it must match the start
        // text the range dialog shows.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()) + " 00:00";
    }

    // ------------------------------------------------------------------ configuration by QR code

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(BaseActivity activity, Class<T> type) {
        // The configuration pages live in the child manager of the screen that holds them.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment that is not added has no usable child manager, so it contributes an empty
            // list. The first page of the type, in parent order, is returned.
            for (Fragment page : f.isAdded() ? f.getChildFragmentManager().getFragments() : List.<Fragment>of()) {
                if (type.isInstance(page)) {
                    return (T) page;
                }
            }
        }
        // Thrown when no added fragment holds a page of the type, for example before the pager has
        // created it.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text the QR code showing encodes, read back from its picture. */
    static String shownQrText() throws Exception {
        QrCodeDialog qr = (QrCodeDialog) latestDialog();
        assertTrue(qr.isShowing());
        Bitmap b = qr.getBitmap();
        // One ARGB int per pixel, width times height. RGBLuminanceSource turns them into
        // brightness and HybridBinarizer into black and white for the reader.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // decode throws when no code is found. The method declares Exception, so the test fails
        // there.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void qrCodesForWifiNetworkAndCenter() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A single scan result, so row 0 of the Wi-Fi list is that network.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
                ShadowScanResult.newInstance("Harbour-Office", "02:00:00:00:00:01", "[WPA2-PSK]", -45, 2412)));
        BaseActivity config = openFromMore(R.string.login_config_device);

        View wifi = fragment(config, ConfigWifiFragment.class).getView();
        tapRow(wifi.findViewById(R.id.lv_config_wifi), 0);
        type(dialogView(), R.id.et_succeed_dialog_password, "sea-breeze");
        tap(dialogView().findViewById(R.id.tv_succeed_dialog_confirm));
        // The expected text comes from the same encoder the screen uses, given the network name
        // and the typed password.
        assertEquals(ConfigEncryptor.encryptWifiConfig("Harbour-Office", "sea-breeze"), shownQrText());
        tap(dialogView().findViewById(R.id.tv_qr_code_dialog_save));
        // Saving the code must show the save-succeeded toast.
        assertEquals(app().getString(R.string.qr_code_dialog_save_succeed), ShadowToast.getTextOfLatestToast());

        // The custom entry takes a name and password for a network that is not in the scan list.
        tap(wifi.findViewById(R.id.tv_config_wifi_custom));
        type(dialogView(), R.id.et_wifi_name, "Hidden-Dock");
        type(dialogView(), R.id.et_wifi_password, "tide");
        tap(dialogView().findViewById(R.id.tv_succeed_dialog_confirm));
        assertEquals(ConfigEncryptor.encryptWifiConfig("Hidden-Dock", "tide"), shownQrText());
        tap(dialogView().findViewById(R.id.tv_qr_code_dialog_close));

        ViewPager2 pager = config.findViewById(R.id.vp_config_device);
        // false skips the animation, and idle lets the pager create the page before fragment()
        // looks it up.
        pager.setCurrentItem(1, false);
        idle();
        View network = fragment(config, ConfigNetworkFragment.class).getView();
        ((Spinner) network.findViewById(R.id.sp_config_network_mode)).setSelection(1);
        idle();
        type(network, R.id.et_config_network_ip, "");
        tap(network.findViewById(R.id.btn_config_network_confirm));
        // An empty address is refused with a toast. Since the earlier code dialog was closed, the
        // latest dialog is not showing, so no new code was opened.
        assertEquals(app().getString(R.string.config_network_input_empty_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());
        type(network, R.id.et_config_network_ip, "192.168.1.60");
        type(network, R.id.et_config_network_mask, "255.255.255.0");
        type(network, R.id.et_config_network_gateway, "192.168.1.1");
        tap(network.findViewById(R.id.btn_config_network_confirm));
        assertEquals(ConfigEncryptor.encryptNetworkConfig(2, 1, "192.168.1.60", "255.255.255.0", "192.168.1.1"),
                shownQrText());
        tap(dialogView().findViewById(R.id.tv_qr_code_dialog_close));

        pager.setCurrentItem(2, false);
        idle();
        View center = fragment(config, ConfigCenterFragment.class).getView();
        type(center, R.id.et_config_center_ip, "10.8.0.2");
        type(center, R.id.et_config_center_port, "7100");
        type(center, R.id.et_config_center_stream_ip, "10.8.0.3");
        type(center, R.id.et_config_center_stream_port, "7200");
        type(center, R.id.et_config_center_user_id, "C1001");
        tap(center.findViewById(R.id.btn_config_center_confirm));
        // The center page encodes both address and port pairs and the user id.
        assertEquals(ConfigEncryptor.encrypt(4, 3, "10.8.0.2", "7100", "10.8.0.3", "7200", "C1001"), shownQrText());
    }

    // ------------------------------------------------------------------ rules and failures

    @Test
    public void networkDialogRefusesEmptyFieldsAndAMovedDeviceIsUnreachable() {
        // Same device and login as the network settings test, but this time the device is moved to
        // another subnet.
        BaseActivity lan = openDevice("c2000001");
        tap(lan.findViewById(R.id.tv_lan_info_network_update));
        logIn("admin", "gate2024");
        waitFor("the network dialog", () -> latestDialog().findViewById(R.id.et_network_dialog_gateway) != null);
        Dialog network = latestDialog();
        type(dialogView(), R.id.et_network_dialog_gateway, "");
        tap(dialogView().findViewById(R.id.tv_succeed_dialog_confirm));
        // An empty gateway gives the modify tip and the dialog stays open for correction.
        assertEquals(app().getString(R.string.lan_info_modify_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(network.isShowing());
        type(dialogView(), R.id.et_network_dialog_address, "192.168.50.20");
        type(dialogView(), R.id.et_network_dialog_netmask, "255.255.255.0");
        type(dialogView(), R.id.et_network_dialog_gateway, "192.168.50.1");
        tap(dialogView().findViewById(R.id.tv_succeed_dialog_confirm));
        LanDevices.Device gate = LanDevices.get().device("c2000001");
        // The wait ends when the device's record shows the new address.
        waitFor("the move", () -> "192.168.50.20".equals(gate.address()));

        // the screen still knows the old address, where nothing answers now
        tap(lan.findViewById(R.id.tv_lan_info_reset));
        confirmAlert();
        waitForToast(R.string.lan_info_reset_failed);
        // No reset reached the device: the count stays at 0.
        assertEquals(0, gate.resets());
    }

    @Test
    public void savedTokenRefusedAfterFactoryResetAsksAgain() {
        // The device n3000001 is added with its own password, then factory reset.
        BaseActivity lan = openDevice("n3000001");
        tap(lan.findViewById(R.id.tv_lan_info_add));
        logIn("admin", "yard2024");
        waitForNameDialog();
        editIn(dialogView()).setText("Yard");
        confirmAlert();
        waitForToast(R.string.lan_info_add_succeed);
        tap(lan.findViewById(R.id.tv_lan_info_reset));
        confirmAlert();
        waitForToast(R.string.lan_info_reset_succeed);

        lan.onBackPressed();
        idle();
        tap(((BaseToolBar) lan.findViewById(R.id.tb_lan)).getVSLeftTextView());
        ListView mine = lan.findViewById(R.id.lv_lan);
        waitFor("the mine list", () -> mine.getAdapter().getCount() == 1);
        tapRow(mine, 0);
        // The saved token no longer works after the reset, so opening video shows the
        // verify-failed toast.
        tap(shown(lan).getView().findViewById(R.id.tv_lan_info_video));
        waitForToast(R.string.lan_video_get_config_verify_failed);
        tap(shown(lan).getView().findViewById(R.id.tv_lan_info_video));
        // The next tap asks for the login again. After the reset the login is admin with password
        // admin.
        assertNotNull(latestDialog().findViewById(R.id.et_lan_password_dialog_user));
        logIn("admin", "admin");
        waitFor("the live screen", () -> shown(lan) instanceof LANVideoFragment);
    }

    @Test
    public void deviceDetailLanEntryFindsTheCameraOnTheNetwork() {
        loginAs("user");
        // Opens the detail page directly with fragment_name and Tid extras instead of going
        // through the device list.
        Intent detail = new Intent(app(), BaseActivity.class)
                .putExtra("fragment_name", DeviceDetailFragment.class.getName()).putExtra("Tid", "c2000001");
        BaseActivity screen = (BaseActivity) open(detail);
        tap(screen.findViewById(R.id.iv_device_detail_menu));
        tapText(dialogView(), R.string.dialog_device_menu_common_lan);
        // Moves the main looper clock forward by 100 ms, so callbacks posted with a delay run
        // before the wait starts polling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor("the device info", () -> shown(screen) instanceof LANInfoFragment);
        LANDevice found = (LANDevice) shown(screen).getArguments().getSerializable("Device");
        assertEquals("127.0.0.21", found.getAddress());
        assertTrue(shown(screen).getArguments().getBoolean("hide"));
    }
}
