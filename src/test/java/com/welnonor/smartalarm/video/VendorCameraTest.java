package com.welnonor.smartalarm.video;

import static com.welnonor.smartalarm.StartHelper.*;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.openScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.PlayMenu;
import com.welnonor.smartalarm.ez.EZPlayFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.hm.HMPlayFragment;
import com.welnonor.smartalarm.lc.LCHelper;
import com.welnonor.smartalarm.lc.LCPlayFragment;
import com.welnonor.standin.VideoRoutes;
import com.welnonor.smartalarm.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The HM, EZ and LC cameras of the seed, opened as the device list opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class VendorCameraTest {

    @Before
    public void setUp() {
        freshRun();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        loginAs("user");
    }

    @Test
    public void hmLivePlayCapturesRecordsAndListsTheRecording() {
        String tid = "HM3000002";
        Activity screen = openScreen(HMPlayFragment.class, "tid", tid);
        View bar = screen.findViewById(R.id.pb_more_hm_play);
        waitFor("HM live play", () -> bar.getVisibility() == View.INVISIBLE);
        waitFor("the play thumbnail", () -> SettingsStore.getString(tid + "thumbnail") != null);
        assertTrue(new File(SettingsStore.getString(tid + "thumbnail")).length() > 0);

        TextView record = screen.findViewById(R.id.tv_more_hm_record);
        tap(record);
        waitFor("recording", () -> app().getString(R.string.hm_play_recording).contentEquals(record.getText()));
        tap(record);
        waitFor("recording stopped", () -> app().getString(R.string.hm_play_record).contentEquals(record.getText()));

        tap(screen.findViewById(R.id.tv_more_hm_local));
        ListView list = screen.findViewById(R.id.lv_hm_record_list);
        assertEquals(1, list.getCount());
        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_hm_video);
        waitFor("local playback", () -> loading.getVisibility() != View.VISIBLE);
        assertEquals("01:00", ((TextView) screen.findViewById(R.id.tv_hm_video_end_time)).getText().toString());
    }

    @Test
    public void ezLivePlayAsksTheVerifyCodeThenListsCardRecords() {
        Intent intent = new Intent(app(), BaseActivity.class)
                .putExtra("fragment_name", EZPlayFragment.class.getName()).putExtra("tid", "EZ3000003")
                .putExtra("serial", "EZSN0003").putExtra("token", "ez-token-3").putExtra("app_key", "ez-app-key")
                .putExtra("encrypt", true).putExtra("channel", 1);
        Activity screen = open(intent);
        enterVerifyCode();
        View bar = screen.findViewById(R.id.pb_ez_play);
        waitFor("EZ live play", () -> bar.getVisibility() == View.GONE);
        NetSdkVideoTest.tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_capture);
        waitFor("the EZ thumbnail", () -> SettingsStore.getString("EZ3000003thumbnail") != null);
        assertTrue(new File(SettingsStore.getString("EZ3000003thumbnail")).length() > 0);

        NetSdkVideoTest.tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_card_record);
        ListView list = screen.findViewById(R.id.lv_ez_video_list);
        waitFor("card records", () -> list.getCount() > 0);
        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        enterVerifyCode();
        View loading = screen.findViewById(R.id.pb_more_ez_video);
        waitFor("EZ playback", () -> loading.getVisibility() == View.GONE);
        tap(screen.findViewById(R.id.iv_ez_video_play));
        tap(screen.findViewById(R.id.iv_ez_video_play));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void lcLivePlayZoomsInAndListsYesterdaysCloudRecords() {
        ArrayList<Integer> channels = new ArrayList<>(Arrays.asList(1, 2));
        Intent intent = new Intent(app(), BaseActivity.class)
                .putExtra("fragment_name", LCPlayFragment.class.getName()).putExtra("tid", "LC3000004")
                .putExtra("token", "lc-token-4").putExtra("deviceId", "LCID0004")
                .putExtra("ability", LCHelper.parseAbility("WLAN,AudioTalk,PTZ,CloudStorage"))
                .putExtra("channel", channels);
        Activity screen = open(intent);
        View bar = screen.findViewById(R.id.pb_lc_play);
        waitFor("LC live play", () -> bar.getVisibility() == View.INVISIBLE);
        assertTrue(new File(SettingsStore.getString("LC3000004thumbnail")).length() > 0);
        NetSdkVideoTest.tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_talk);
        GridView menu = screen.findViewById(R.id.gv_lc_play_menu);
        waitFor("LC talk", () -> app().getString(R.string.lc_video_talking).equals(((PlayMenu) menu.getItemAtPosition(1)).getTitle()));

        tap(screen.findViewById(R.id.iv_lc_cloud));
        View zoom = screen.findViewById(R.id.zv_lc);
        zoom.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        NetSdkVideoTest.touch(zoom, 100, 50);
        waitFor("zoom in", () -> VideoRoutes.ptzLog().contains("LCID0004:1:8"));

        TextView record = screen.findViewById(R.id.tv_lc_record);
        tap(record);
        waitFor("LC recording", () -> app().getString(R.string.lc_video_recording).contentEquals(record.getText()));
        tap(record);
        waitFor("LC recording stopped", () -> app().getString(R.string.lc_video_record).contentEquals(record.getText()));
        NetSdkVideoTest.tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_local_record);
        ListView local = screen.findViewById(R.id.lv_lc_record_list);
        waitFor("the local recording", () -> local.getCount() == 1);
        screen.onBackPressed();
        idle();

        NetSdkVideoTest.tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_cloud_record);
        pickYesterday();
        ListView list = screen.findViewById(R.id.lv_lc_video);
        waitFor("yesterday's cloud records", () -> list.getCount() == 2);
        assertEquals(app().getString(R.string.lc_video_cloud_record),
                ((TextView) screen.findViewById(R.id.tv_base_toolbar_title)).getText().toString());
        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_lc_video);
        waitFor("LC cloud playback", () -> loading.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void hmCardRecordsSearchedByDateAndPlayed() {
        Activity screen = openScreen(HMPlayFragment.class, "tid", "HM3000002");
        View bar = screen.findViewById(R.id.pb_more_hm_play);
        waitFor("HM live play", () -> bar.getVisibility() == View.INVISIBLE);
        tap(screen.findViewById(R.id.tv_more_hm_card));
        pickYesterday();
        ListView list = screen.findViewById(R.id.lv_hm_cloud_record_list);
        waitFor("yesterday's card records", () -> list.getCount() == 3);

        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_hm_cloud_video);
        waitFor("card playback started", () -> loading.getVisibility() == View.INVISIBLE);
        ProgressBar progress = screen.findViewById(R.id.pb_hm_cloud_video_progress);
        assertEquals(30 * 60, progress.getMax());
        assertEquals("30:00", ((TextView) screen.findViewById(R.id.tv_hm_cloud_video_end_time)).getText().toString());
    }

    static void pickYesterday() {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void enterVerifyCode() {
        waitFor("the verify code dialog", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
        AlertDialog ask = (AlertDialog) latestDialog();
        findEdit(ask.getWindow().getDecorView()).setText("ABCDEF");
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
