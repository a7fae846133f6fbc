/*
 * Drives the camera features end to end under Robolectric: live view with PTZ, talk, listen,
 * record and capture, multi-screen play, device and local recordings, the alarm log with its
 * clips, the alarm pop-up and the intercom. Each test opens a screen through the same taps a user
 * would make, using the private helpers at the bottom. It then advances the main looper with the
 * two later methods until the UI or the StreamRoutes counters reach the expected state. Files
 * checked by the tests live in the record directory that StorageUtils gives for the camera id.
 */
package com.welnonor.smartalarm.detector;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.device.DeviceDetailFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.intercom.IntercomFragment;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.standin.StreamRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import lib.media.core.storage.StorageUtils;

/** Stream cameras, their recordings, the alarm log and clips, alarm pop-ups and the intercom. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
    /**
     * Camera id used by most tests; it also prefixes SettingsStore keys and appears spelled out in
     * the "c2000001-1" and "c2000001-2" channel ids below, so those literals must change with it.
     */
    private static final String CAMERA = "c2000001";

    @Before
    public void setUp() {
        freshRun();
        // Granting storage and audio permissions up front lets recording, capture, talk and
        // intercom proceed without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void liveStreamPlaysSwitchesAndControlsTheCamera() {
        BaseActivity detail = openDetail(CAMERA);
        menu(detail, R.string.dialog_device_menu_common_live);
        tapLabel(dialogView(), "ch1");
        View screen = screen(detail);
        later("the stream", () -> !screen.findViewById(R.id.pb_play_stream_bar).isShown());
        // channel(n) is the channel label string with the number appended, so this checks that the
        // screen names channel 1.
        assertEquals(channel(1), text(screen, R.id.tv_play_stream_channel));

        tap(screen.findViewById(R.id.iv_play_stream_ptz));
        tap(screen.findViewById(R.id.iv_ptz_up));
        tap(screen.findViewById(R.id.iv_ptz_zoom_add));
        // The test waits until element 3 of the ptz record for ch1 is 0 and element 2 is 1, then
        // checks element 1; the indices are read exactly as the route stores them.
        later("the PTZ stop", () -> StreamRoutes.ptz(CAMERA, "ch1")[3] == 0 && StreamRoutes.ptz(CAMERA, "ch1")[2] == 1);
        assertEquals(1, StreamRoutes.ptz(CAMERA, "ch1")[1]);

        tap(screen.findViewById(R.id.iv_play_stream_talk_bg));
        later("the talk", () -> app().getString(R.string.device_play_talking).equals(text(screen, R.id.tv_play_stream_talk)));
        // Talk requests are counted per channel id, which is the camera id followed by "-" and the
        // channel number.
        assertEquals(1, StreamRoutes.talks("c2000001-1"));
        tap(screen.findViewById(R.id.iv_play_stream_listen_bg));
        assertEquals(app().getString(R.string.device_play_listening), text(screen, R.id.tv_play_stream_listen));

        tap(screen.findViewById(R.id.tv_play_stream_record));
        // A recording runs for 1500 ms of looper time between the two taps, and the stop must
        // leave exactly one file in the camera's record directory.
        later(1500);
        tap(screen.findViewById(R.id.tv_play_stream_record));
        idle();
        assertEquals(1, recordings(CAMERA).length);

        tap(screen.findViewById(R.id.iv_play_stream_capture_bg));
        // Capture stores the snapshot path in SettingsStore under the camera id followed by
        // "thumbnail"; the assertion message is that path, so a failure shows which file is
        // missing.
        String thumbnail = SettingsStore.getString(CAMERA + "thumbnail");
        assertTrue(thumbnail, new File(thumbnail).isFile());

        // another channel from the list beside the picture
        ListView channels = screen.findViewById(R.id.lv_play_stream_channel);
        // Position 2 is the third entry, so the label must switch to channel 3.
        channels.performItemClick(null, 2, 2);
        later("channel 3", () -> channel(3).equals(text(screen, R.id.tv_play_stream_channel)));

        // all four at once
        detail = openDetail(CAMERA);
        // The detail screen is reopened so that play-all starts from a fresh screen rather than
        // from the single-channel view.
        menu(detail, R.string.dialog_device_menu_common_live);
        tapLabel(dialogView(), app().getString(R.string.device_detail_play_all_tip));
        View grid = screen(detail);
        later(500);
        assertTrue(grid.findViewById(R.id.cl_play_multi_screen).isShown());
        // After play-all the main label names channel 4.
        assertEquals(channel(4), text(grid, R.id.tv_play_stream_channel));
        for (int id : new int[]{R.id.fl_play_multi_screen_0, R.id.fl_play_multi_screen_1,
                R.id.fl_play_multi_screen_2, R.id.fl_play_multi_screen_3}) {
            // Each tile is selected before capture; if any tile were not playing, capture would
            // raise the no-play toast.
            tap(grid.findViewById(id));
            tap(grid.findViewById(R.id.iv_play_stream_capture_bg));
            assertFalse(app().getString(R.string.detector_no_play_tip).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void liveResumesOnTheFirstChannelAfterAnEmptyTileWasPicked() {
        BaseActivity detail = openDetail(CAMERA);
        menu(detail, R.string.dialog_device_menu_common_live);
        tapLabel(dialogView(), "ch1");
        View screen = screen(detail);
        later("the stream", () -> !screen.findViewById(R.id.pb_play_stream_bar).isShown());
        tap(screen.findViewById(R.id.iv_play_stream_multi));
        tap(screen.findViewById(R.id.fl_play_multi_screen_1));
        // Pausing and resuming after selecting tile 1 in multi-screen mode must bring the label
        // back to channel 1.
        controllerOf(detail).pause().resume();
        idle();
        assertEquals(channel(1), text(screen, R.id.tv_play_stream_channel));
    }

    @Test
    public void deviceRecordingsListByDateAndPlayWithMarkersAndDownload() {
        BaseActivity detail = openDetail(CAMERA);
        menu(detail, R.string.dialog_device_menu_common_record);
        tapLabel(dialogView(), "ch1");
        View screen = screen(detail);
        ListView list = screen.findViewById(R.id.lv_detector_record_list);
        // Today's list is expected to hold two recordings.
        later("today's recordings", () -> list.getAdapter().getCount() == 2);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Row titles use "yyyy-MM-dd HH:mm:ss - yyyy-MM-dd HH:mm:ss", and sizes are shown with two
        // decimals and a unit.
        assertEquals(today + " 08:00:00 - " + today + " 08:10:00", rowText(list, 0, R.id.tv_item_detector_view_list_title));
        assertEquals("50.00 MB", rowText(list, 0, R.id.tv_item_detector_view_list_size));

        // yesterday from 20:00 to today 08:30: yesterday's and today's first
        tap(shown(detail).getView().findViewById(R.id.iv_base_toolbar_right_image));
        Dialog range = latestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Index 0 is the start row and index 1 the end row, so the range runs from yesterday 20:00
        // to today 08:30.
        pickDateTime(range, 0, day, 20, 0);
        pickDateTime(range, 1, Calendar.getInstance(), 8, 30);
        tapText(range.getWindow().getDecorView(), R.string.date_range_dialog_confirm);
        later("the range", () -> list.getAdapter().getCount() == 2
                && rowText(list, 0, R.id.tv_item_detector_view_list_title).endsWith(" 22:30:00"));

        list.performItemClick(null, 1, 1);
        // Either end-label format is accepted, mm:ss or HH:mm:ss, for the same ten-minute
        // recording.
        later("the recording", () -> "10:00".equals(text(screen, R.id.tv_detector_record_play_end))
                || "00:10:00".equals(text(screen, R.id.tv_detector_record_play_end)));
        ListView alarms = screen.findViewById(R.id.lv_detector_record_play);
        // The play screen lists two alarm markers for the chosen recording.
        assertEquals(2, alarms.getAdapter().getCount());
        sleep(3000); // a seek waits 3 s (wall clock) after the screen opens
        tap(alarms.getAdapter().getView(1, null, alarms).findViewById(R.id.iv_item_detector_record_alarm_list_jump));
        later(1000);
        android.widget.SeekBar bar = screen.findViewById(R.id.sb_detector_record_play);
        // Jumping to the second marker must put the seek bar within 2 of 405; the bar's progress
        // is part of the failure message.
        assertTrue(String.valueOf(bar.getProgress()), Math.abs(bar.getProgress() - 405) <= 2);

        tap(screen.findViewById(R.id.tv_detector_record_play_speech));
        PopupWindow speeds = shadowOf(app()).getLatestPopupWindow();
        // The speed pop-up is Robolectric's latest popup window, and the chosen speed must show on
        // the speed button.
        tap(findText(speeds.getContentView(), "2.0x"));
        assertEquals("2.0x", text(screen, R.id.tv_detector_record_play_speech));
        tap(screen.findViewById(R.id.iv_detector_record_play_voice));
        tap(screen.findViewById(R.id.tv_detector_record_play_record));
        later(1200);
        tap(screen.findViewById(R.id.tv_detector_record_play_record));
        // One file is expected here, from this play-screen recording.
        assertEquals(1, recordings(CAMERA).length);

        tap(shown(detail).getView().findViewById(R.id.tv_base_toolbar_center_subtitle));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later("the download", () -> app().getString(R.string.record_play_download_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The download adds a second file beside the earlier recording.
        assertEquals(2, recordings(CAMERA).length);
    }

    @Test
    public void localRecordingsListAndPlay() throws Exception {
        // The file is named after its start time in milliseconds plus ".mp4". It holds two
        // key=value lines giving a duration of 8 and that start, one minute in the past.
        File dir = new File(StorageUtils.getRecordDir(app(), CAMERA));
        // mkdirs returns false when the directory already exists, so isDirectory keeps this
        // passing when the folder is left from an earlier run.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        long start = System.currentTimeMillis() - 60_000;
        try (FileOutputStream out = new FileOutputStream(new File(dir, start + ".mp4"))) {
            out.write(("duration=8\nstart=" + start + "\n").getBytes(StandardCharsets.UTF_8));
        }
        BaseActivity detail = openDetail(CAMERA);
        menu(detail, R.string.dialog_device_menu_common_local_record);
        View screen = screen(detail);
        ListView list = screen.findViewById(R.id.lv_local_record_list);
        later("the files", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Playback must reach 00:03 on the elapsed label within the wait limit.
        later("3 s played", () -> "00:03".equals(text(screen, R.id.tv_local_record_start)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void alarmLogPagesSearchesAndPlaysTheClip() {
        MainActivity main = loginAs("user");
        BaseActivity log = openHomeTile(main, 102);
        View screen = screen(log);
        RecyclerView list = screen.findViewById(R.id.rv_alarm_log);
        // The first page holds 100 alarms.
        later("the alarms", () -> list.getAdapter().getItemCount() == 100);
        // Scrolling to the last row before pulling up puts the list at its end, where the pull
        // loads the next page.
        list.scrollToPosition(99);
        later(100);
        pullUp(screen.findViewById(R.id.rfl_alarm_log));
        // 107 stream alarms and the Office panel's "Zone 2 alarm: Hall motion", linked to the gate camera
        later("the next page", () -> list.getAdapter().getItemCount() == 108);

        ((TextView) screen.findViewById(R.id.et_alarm_log_search)).setText("Front door");
        tap(screen.findViewById(R.id.iv_alarm_log_search));
        later("the search", () -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates child views only during layout, so measure and layout are needed
        // before getChildAt(0) can return the row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Zone 1 burglary: Front door", text(row, R.id.tv_item_alarm_log_content));
        // The multi-channel label is the channel count followed by the label string, here 2.
        assertEquals("2" + app().getString(R.string.alarm_log_list_multi_channel), text(row, R.id.tv_item_alarm_log_multi_channel));
        row.performClick();
        idle();
        View play = screen(log);
        // The clip is loaded once the end label ends in "30".
        later("the clip", () -> text(play, R.id.tv_alarm_log_end) != null
                && text(play, R.id.tv_alarm_log_end).endsWith("30"));
        // the cycle loops over the two seconds either side of the alarm (10 s into the clip)
        tap(play.findViewById(R.id.iv_detector_play_cycle_bg));
        android.widget.SeekBar clip = play.findViewById(R.id.sb_alarm_log_progress);
        // Three checks 4000 ms apart show that progress stays inside the cycle window instead of
        // running on towards the end of the clip.
        for (int i = 0; i < 3; i++) {
            later(4000);
            assertTrue(String.valueOf(clip.getProgress()), clip.getProgress() >= 8 && clip.getProgress() <= 12);
        }
        tap(play.findViewById(R.id.iv_detector_play_image_bg));
        later("the images", () -> shown(log) instanceof DetectorImageFragment);
        // The image screen opens on the first of three images.
        assertEquals("1/3", text(screen(log), R.id.tv_detector_image_tip));
    }

    @Test
    public void alarmWithLinkagePopsUpAndOpensTheImages() {
        MainActivity main = loginAs("user");
        Intent start = shadowOf(main).getNextStartedService();
        // Login starts several services; this skips them until it reaches the
        // DetectorWindowService intent.
        while (!DetectorWindowService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main).getNextStartedService();
        }
        // Robolectric records started services without running them, so the service is built and
        // started by hand with the captured intent.
        Robolectric.buildService(DetectorWindowService.class, start).create().startCommand(0, 1);
        StreamRoutes.raiseAlarm(CAMERA, null, "Motion at the gate", true, 1);
        // With the pop-up setting still off, the first alarm only raises the camera's unread count
        // to 1, and no window shows.
        later("the alarm", () -> MessageCountUtils.getCount(app(), CAMERA + "unreadMessageCount") == 1);
        assertFalse("the alarm window is off", DetectorFloatWindow.getInstance().isShowing());
        // Turning on the setting makes the second alarm of the same kind show the floating window.
        SettingsStore.putBoolean("open_detector_flow_window", true);
        StreamRoutes.raiseAlarm(CAMERA, null, "Motion at the gate", true, 1);
        later("the pop-up", () -> DetectorFloatWindow.getInstance().isShowing());
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The pop-up is the most recently added window view, and it is a TextView carrying the
        // alarm text.
        TextView window = (TextView) views.get(views.size() - 1);
        assertTrue(window.getText().toString().contains("Motion at the gate"));
        tap(window);
        // Tapping the pop-up must close it.
        assertFalse(DetectorFloatWindow.getInstance().isShowing());

        // The image screen is started only after main pauses and resumes, as the next started
        // activity shows.
        controllerOf(main).pause().resume();
        idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetectorImageFragment.class.getName(), opened.getStringExtra("fragment_name"));
        BaseActivity images = (BaseActivity) open(opened);
        // The images screen's title is the camera id.
        assertEquals(CAMERA, text(screen(images), R.id.tv_detector_image_title));
    }

    @Test
    public void intercomStartsSwitchesMutesAndHangsUp() {
        BaseActivity detail = openDetail(CAMERA);
        menu(detail, R.string.dialog_device_menu_common_intercom);
        View screen = screen(detail);
        // The call counts as started once the status shows the talking string.
        later("the call", () -> app().getString(R.string.intercom_status_talking).equals(text(screen, R.id.tv_intercom_status)));

        tap(screen.findViewById(R.id.tv_intercom_switch));
        // Switching sets the route's track "1" for channel 1 to "on", and the button then offers
        // the audio option.
        later("the switch", () -> "on".equals(StreamRoutes.track("c2000001-1", "1")));
        assertEquals(app().getString(R.string.intercom_switch_audio), text(screen, R.id.tv_intercom_switch));

        tap(screen.findViewById(R.id.tv_intercom_voice));
        assertEquals(app().getString(R.string.intercom_status_talking), text(screen, R.id.tv_intercom_status));
        // The voice button toggles: the first tap leaves the status on talking and the second sets
        // it to voice on.
        tap(screen.findViewById(R.id.tv_intercom_voice));
        assertEquals(app().getString(R.string.intercom_status_voice_on), text(screen, R.id.tv_intercom_status));

        tap(screen.findViewById(R.id.iv_intercom_hangup));
        // Hanging up shows a Material snackbar whose action confirms it; the action view is found
        // from the root, because the snackbar is attached above the screen view.
        View action = screen.getRootView().findViewById(com.google.android.material.R.id.snackbar_action);
        tap(action);
        later(300);
        // After the confirm the intercom fragment is no longer the visible one.
        assertFalse(shown(detail) instanceof IntercomFragment);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void liveRefusesWhatTheChannelLacks() {
        BaseActivity detail = openDetail(CAMERA);
        menu(detail, R.string.dialog_device_menu_common_live);
        // Channel 2 is the one without PTZ or talk support.
        tapLabel(dialogView(), "ch2");
        View screen = screen(detail);
        later("the stream", () -> !screen.findViewById(R.id.pb_play_stream_bar).isShown());
        tap(screen.findViewById(R.id.iv_play_stream_ptz));
        assertEquals(app().getString(R.string.play_not_support_ptz_tip), ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.iv_play_stream_talk_bg));
        assertEquals(app().getString(R.string.detector_play_enable_talk), ShadowToast.getTextOfLatestToast());
        // A refused talk must not reach the route, so channel 2's talk count stays 0.
        assertEquals(0, StreamRoutes.talks("c2000001-2"));
        // the channel already playing is refused when picked again
        ListView channels = screen.findViewById(R.id.lv_play_stream_channel);
        // Position 1 is channel 2, which is already playing.
        channels.performItemClick(null, 1, 1);
        assertEquals(app().getString(R.string.play_multi_screen_playing_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmLogShowsOnlyAlarmsWithAClipAndMatchesTheSearch() {
        // Two alarms are raised on another device before login so that they are among the newest
        // entries on the first page.
        StreamRoutes.raiseAlarm("d1100001", "999", "Zone 4 tamper: Loft", false, 1);
        StreamRoutes.raiseAlarm("d1100001", "130", "Zone 5 burglary: Loft", false, 1);
        MainActivity main = loginAs("user");
        View screen = screen(openHomeTile(main, 102));
        RecyclerView list = screen.findViewById(R.id.rv_alarm_log);
        // the first page settles first (the newest 100 alarms, less the tamper without a rule):
        // its rule queries would otherwise add rows to the search's list
        later("the alarms", () -> list.getAdapter().getItemCount() == 99);
        ((TextView) screen.findViewById(R.id.et_alarm_log_search)).setText("Loft");
        tap(screen.findViewById(R.id.iv_alarm_log_search));
        later("the search", () -> list.getAdapter().getItemCount() == 1);
        // Waiting a further 200 ms and checking again shows that no late rows join the single
        // search result.
        later(200);
        assertEquals(1, list.getAdapter().getItemCount());
        ((TextView) screen.findViewById(R.id.et_alarm_log_search)).setText("Cellar");
        tap(screen.findViewById(R.id.iv_alarm_log_search));
        // A search with no match must empty the list.
        later(300);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ steps

    /** Logs in and opens a device's detail screen the way its row in the device list does. */
    private static BaseActivity openDetail(String tid) {
        // Login happens only when the device is not yet cached, so the second call in a test
        // reuses the session the first one opened.
        if (ThingsManager.getInstance().getThingsCache().get(tid) == null) {
            loginAs("user");
        }
        Intent intent = new Intent(app(), BaseActivity.class)
                .putExtra("Tid", tid)
                .putExtra("fragment_name", DeviceDetailFragment.class.getName());
        // The detail screen is a BaseActivity that hosts the fragment named in the extras, with
        // the device id passed as "Tid".
        return (BaseActivity) open(intent);
    }

    /** Taps a Home tile by its id and opens the screen it starts. */
    private static BaseActivity openHomeTile(MainActivity main, int tile) {
        android.widget.GridView tiles = main.findViewById(R.id.gv_home_function);
        // Tiles are matched by their Project id, not by their position; the click uses the
        // matching adapter position. For example, an id found at index 3 is clicked at position 3.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if (((com.welnonor.smartalarm.entity.Project) tiles.getAdapter().getItem(i)).getId() == tile) {
                tiles.performItemClick(null, i, i);
                idle();
                return (BaseActivity) follow(main);
            }
        }
        // Reached only when no tile has the id, so a wrong id fails with a message instead of a
        // null screen.
        throw new AssertionError("no tile " + tile);
    }

    /** Pulls a list up past its end, as a finger does to load more. */
    private static void pullUp(View refresh) {
        // All events share one down time and carry event times 10 ms apart, so the view treats
        // them as one continuous gesture.
        long t = android.os.SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // The drag starts at the horizontal centre, 10 px above the bottom edge.
        float y = refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves each rise 60 px; for a height of 800, y starts at 790 and ends at 190. That is
        // a 600 px upward drag over 100 ms.
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // The finger lifts at the last move's position, 120 ms after the down event.
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
        idle();
    }

    /** Opens the device menu and picks an entry; the screen opens 100 ms later. */
    private static void menu(BaseActivity detail, int entry) {
        tap(detail.findViewById(R.id.iv_device_detail_menu));
        tapText(dialogView(), entry);
        // 150 ms is three 50 ms looper steps, enough to cover the 100 ms delay before the screen
        // opens.
        later(150);
    }

    private static void tapLabel(View root, String text) {
        View view = findText(root, text);
        // A missing label fails here with its text in the message.
        assertNotNull("no \"" + text + "\" on screen", view);
        tap(view);
    }

    /**
     * The date dialog must be answered before the time dialog appears, which is why each confirm
     * is followed by idle. The month comes straight from Calendar, and both Calendar and
     * updateDate count it from 0.
     */
    private static void pickDateTime(Dialog range, int which, Calendar day, int hour, int minute) {
        View root = range.getWindow().getDecorView();
        // the rows show "yyyy-MM-dd HH:mm": the first is the start, the second the end
        java.util.List<TextView> values = new java.util.ArrayList<>();
        collectDates(root, values);
        tap(values.get(which));
        // Tapping a row opens a DatePickerDialog, which becomes the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the date opens a TimePickerDialog, which replaces it as the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collectDates(View root, List<TextView> into) {
        // A depth-first walk collects matching text views in layout order, so the start row comes
        // before the end row. A TextView whose text does not match is skipped and not searched
        // further.
        if (root instanceof TextView && ((TextView) root).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            into.add((TextView) root);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                collectDates(((android.view.ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    private static Fragment shown(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Scanning from the end returns the most recently added visible fragment; the result is
        // null when none is visible.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    private static String channel(int n) {
        return app().getString(R.string.device_play_channel) + n;
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null when the view is not found or has no text, so callers can compare with
        // equals on a literal without a null check.
        return view == null || view.getText() == null ? null : view.getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        // The row is built straight from the adapter with no recycled view, so this works even
        // when the ListView has not been laid out.
        View view = list.getAdapter().getView(row, null, list);
        return text(view, id);
    }

    private static File[] recordings(String tid) {
        File[] files = new File(StorageUtils.getRecordDir(app(), tid)).listFiles();
        // listFiles returns null when the directory does not exist, which becomes an empty array
        // so that a count of 0 can be asserted.
        return files == null ? new File[0] : files;
    }

    /** Runs the main looper with its clock for the given time. */
    private static void later(long ms) {
        // Time passes in 50 ms looper steps, each followed by a 5 ms real sleep so that background
        // threads can progress. A time that is not a multiple of 50 rounds up, so 1200 ms gives 24
        // steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    private static void later(String what, BooleanSupplier condition) {
        // The condition is checked after each 50 ms step, never before the first one. The limit is
        // 400 steps, which is 20 s of looper time plus about 4 s of real sleeping, and reaching it
        // fails with the name of what was awaited.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static void sleep(long ms) {
        try {
            // An interrupt becomes an AssertionError, so helpers need no checked exception and the
            // test fails at that point.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
