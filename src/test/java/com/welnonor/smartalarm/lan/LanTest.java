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

import com.welnonor.smartalarm.LoginActivity;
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
import org.robolectric.shadows.ShadowToast;

import android.Manifest;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The LAN device tools, from the login screen's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

    @Before
    public void setUp() {
        freshRun();
        LanDevices.apply();
    }

    /** Login screen, "more", the given entry: the screen it opens. */
    static BaseActivity openFromMore(int entry) {
        LoginActivity login = launch();
        agreeIfAsked();
        tap(login.findViewById(R.id.iv_login_more));
        tapText(dialogView(), entry);
        return (BaseActivity) follow(login);
    }

    static Fragment shown(BaseActivity activity) {
        Fragment top = null;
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
        waitFor("the devices' replies", () -> list.getAdapter().getCount() == 2);
        return list;
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the list's row at the position. */
    static void tapRow(ListView list, int position) {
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
        assertNotNull(findText(screen(lan), "n3000001"));
        assertNotNull(findText(screen(lan), "127.0.0.22"));
    }

    // ------------------------------------------------------------------ device info

    /** From the launcher: the local search, then the row of the device with the tid. */
    static BaseActivity openDevice(String tid) {
        BaseActivity lan = openFromMore(R.string.login_lan);
        ListView list = searchLocal(lan);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i, R.id.tv_item_lan_tid).endsWith(tid)) {
                tapRow(list, i);
                return lan;
            }
        }
        throw new AssertionError("no row for " + tid);
    }

    /** Fills the user+password dialog showing and confirms. */
    static void logIn(String user, String password) {
        View d = dialogView();
        ((EditText) d.findViewById(R.id.et_lan_password_dialog_user)).setText(user);
        ((EditText) d.findViewById(R.id.et_lan_password_dialog_password)).setText(password);
        tap(d.findViewById(R.id.tv_succeed_dialog_confirm));
    }

    static void confirmAlert() {
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void waitForToast(int text) {
        String expected = app().getString(text);
        waitFor("\"" + expected + "\"", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(expected));
    }

    static EditText editIn(View root) {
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
        logIn("admin", "wrong");
        waitForToast(R.string.lan_video_get_config_verify_failed);
        tap(lan.findViewById(R.id.tv_lan_info_add));
        logIn("admin", "gate2024");
        waitFor("the name dialog", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        editIn(dialogView()).setText("Front gate");
        confirmAlert();
        waitForToast(R.string.lan_info_add_succeed);
        List<LANDevice> mine = LocalDeviceRepository.getInstance().getDevices(app());
        assertEquals(1, mine.size());
        assertEquals("Front gate", mine.get(0).getName());
        assertEquals(LanDevices.get().token("c2000001"), mine.get(0).getToken());

        lan.onBackPressed();
        idle();
        tap(((BaseToolBar) lan.findViewById(R.id.tb_lan)).getVSLeftTextView());
        ListView list = lan.findViewById(R.id.lv_lan);
        waitFor("the mine list", () -> list.getAdapter().getCount() == 1);
        assertTrue(rowText(list, 0, R.id.tv_item_lan_tid).endsWith("Front gate"));
        tapRow(list, 0);
        waitFor("the remove entry", () -> lan.findViewById(R.id.tv_lan_info_remove).isShown());
        tap(lan.findViewById(R.id.tv_lan_info_remove));
        confirmAlert();
        waitFor("the removal", () -> LocalDeviceRepository.getInstance().getDevices(app()).isEmpty());
    }

    @Test
    public void networkSettingsRebootResetAndWebPage() {
        BaseActivity lan = openDevice("c2000001");
        LanDevices.Device gate = LanDevices.get().device("c2000001");
        tap(lan.findViewById(R.id.tv_lan_info_network_update));
        logIn("admin", "gate2024");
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
        waitFor("the reboot", () -> gate.boots() == 1 && gate.up());

        tap(lan.findViewById(R.id.tv_lan_info_reset));
        confirmAlert();
        waitForToast(R.string.lan_info_reset_succeed);
        assertEquals("dhcp", gate.mode());
        assertEquals("admin", gate.password());

        tap(lan.findViewById(R.id.tv_lan_info_config));
        assertTrue(shown(lan) instanceof WebFragment);
        assertEquals("http://127.0.0.21:7000", shown(lan).getArguments().getString("url"));
    }

    // ------------------------------------------------------------------ video and records

    private static void grantMediaPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String text(BaseActivity a, int id) {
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
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("Gate", text(lan, R.id.tv_play_stream_channel));

        tap(lan.findViewById(R.id.tv_play_stream_mode));
        assertEquals(app().getString(R.string.play_mode_hd), text(lan, R.id.tv_play_stream_mode));
        tap(lan.findViewById(R.id.iv_play_stream_listen_bg));
        assertEquals(app().getString(R.string.device_play_listening), text(lan, R.id.tv_play_stream_listen));
        tap(lan.findViewById(R.id.iv_play_stream_talk_bg));
        assertEquals(app().getString(R.string.device_play_talking), text(lan, R.id.tv_play_stream_talk));
        tap(lan.findViewById(R.id.iv_play_stream_capture_bg));
        waitForToast(R.string.device_play_save_image);
        String picture = ShadowToast.getTextOfLatestToast().substring(app().getString(R.string.device_play_save_image).length());
        assertTrue(new File(picture).isFile());

        tap(lan.findViewById(R.id.tv_play_stream_record));
        assertEquals(app().getString(R.string.hm_play_recording), text(lan, R.id.tv_play_stream_record));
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
        waitFor("today's recordings", () -> list.getAdapter().getCount() == 2);

        // the range from 00:30 today: the 00:40 recording alone
        BaseToolBar toolbar = lan.findViewById(R.id.tb_lan_record_list);
        tap(toolbar.findViewById(R.id.iv_base_toolbar_right_image));
        Dialog range = latestDialog();
        tap(findText(range.getWindow().getDecorView(), startOfToday()));
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(0, 30);
        tap(time.getButton(DialogInterface.BUTTON_POSITIVE));
        tapText(range.getWindow().getDecorView(), R.string.date_range_dialog_confirm);
        waitFor("the narrowed list", () -> list.getAdapter().getCount() == 1);
        assertTrue(rowText(list, 0, R.id.tv_item_detector_view_list_title).contains(" 00:40:00 - "));

        tapRow(list, 0);
        waitFor("the playback", () -> shown(lan) instanceof LANRecordFragment
                && "00:45".equals(text(lan, R.id.tv_lan_record_play_end)));

        tap(shown(lan).getView().findViewById(R.id.tv_base_toolbar_center_subtitle));
        confirmAlert();
        waitForToast(R.string.record_play_download_complete);
        File[] files = new File(StorageUtils.getRecordDir(app(), "download")).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
    }

    private static String startOfToday() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()) + " 00:00";
    }
}
