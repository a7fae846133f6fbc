/*
 * Exercises the HM, EZ and LC camera screens reached from the Device tab's list; each test opens
 * one seeded camera and drives live view, PTZ, capture, talk, listen, recording or record
 * playback. Results are read from the vendor classes' logs (ShadowHMJniInterface, EZOpenSDK,
 * VideoRoutes), from SettingsStore thumbnail keys, and from toasts and view text. Navigation and
 * touch helpers come from NetSdkVideoTest, so every test begins with loggedIn in setUp. The
 * helpers at the end handle the date picker, the EZ verify-code dialog and push-to-talk presses.
 * Asynchronous steps are awaited with waitFor, or by advancing the main looper with later.
 */
package com.welnonor.smartalarm.video;

import static com.welnonor.smartalarm.StartHelper.*;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.layout;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.loggedIn;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.menuTitle;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.openFromDeviceList;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.tapMenu;
import static com.welnonor.smartalarm.video.NetSdkVideoTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovan.api.ShadowHMJniInterface;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.standin.VideoRoutes;
import com.welnonor.smartalarm.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The HM, EZ and LC cameras of the seed, opened from the Device tab's list as it opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class VendorCameraTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // The same start as the NetSDK tests: a fresh run, storage and microphone granted, and a
        // login as "user".
        main = loggedIn();
    }

    @Test
    public void hmLivePlaySwitchesMovesCapturesListensTalksRecordsAndPlaysTheRecording() {
        Activity screen = openFromDeviceList(main, "Dock camera");
        View bar = screen.findViewById(R.id.pb_more_hm_play);
        // On the HM screen the progress bar turns INVISIBLE, not GONE, once live play runs.
        waitFor("HM live play", () -> bar.getVisibility() == View.INVISIBLE);
        // The thumbnail key is written some time after play starts, so the test waits for it
        // before checking that the file it names is non-empty.
        waitFor("the play thumbnail", () -> SettingsStore.getString("HM3000002thumbnail") != null);
        assertTrue(new File(SettingsStore.getString("HM3000002thumbnail")).length() > 0);

        RecyclerView channels = screen.findViewById(R.id.rv_more_hm_channel);
        // The same scroll-then-layout order as in the NetSDK test, so the holder at position 1
        // exists when it is fetched.
        channels.scrollToPosition(1);
        layout(screen);
        tap(channels.findViewHolderForAdapterPosition(1).itemView);
        // The channel switch is confirmed by the HM camera log rather than by any view.
        waitFor("channel 2 playing", () -> ShadowHMJniInterface.cameraLog().contains("video 2/2"));
        tap(screen.findViewById(R.id.tv_more_hm_mode));
        // The mode button opens a popup window; the HD entry is found by its text in the
        // application shadow's latest popup, after which the mode text must read the HD title.
        tap(findText(shadowOf(app()).getLatestPopupWindow().getContentView(), app().getString(R.string.hm_play_hd)));
        TextView mode = screen.findViewById(R.id.tv_more_hm_mode);
        waitFor("HD stream", () -> app().getString(R.string.hm_play_hd).contentEquals(mode.getText()));

        tap(screen.findViewById(R.id.iv_more_hm_cloud));
        layout(screen);
        View direction = screen.findViewById(R.id.dv_more_hm);
        // Centre of the direction view's bottom edge, exactly at its height rather than two pixels
        // past it.
        touch(direction, direction.getWidth() / 2f, direction.getHeight());
        // The newest HM log entry must be the PTZ command this touch caused.
        assertEquals("ptz 2/3", last(ShadowHMJniInterface.cameraLog()));

        tap(screen.findViewById(R.id.tv_more_hm_capture));
        // On this screen a capture is confirmed only by the image-saved toast.
        waitFor("the capture", () -> app().getString(R.string.hm_play_image_save).equals(ShadowToast.getTextOfLatestToast()));
        TextView listen = screen.findViewById(R.id.tv_more_hm_listener);
        tap(listen);
        waitFor("listening", () -> app().getString(R.string.hm_play_listening).contentEquals(listen.getText()));
        TextView talk = screen.findViewById(R.id.tv_more_hm_talk);
        // Talk is push-to-talk: the DOWN alone must bring up the talking title, and only the
        // separate UP ends it. press sends one action, while touch sends both.
        press(talk, MotionEvent.ACTION_DOWN);
        waitFor("talking", () -> app().getString(R.string.hm_play_talking).contentEquals(talk.getText()));
        press(talk, MotionEvent.ACTION_UP);
        waitFor("talk over", () -> !app().getString(R.string.hm_play_talking).contentEquals(talk.getText()));

        TextView record = screen.findViewById(R.id.tv_more_hm_record);
        // The record button toggles: the first tap shows the recording title, and the second
        // returns to the record title.
        tap(record);
        waitFor("recording", () -> app().getString(R.string.hm_play_recording).contentEquals(record.getText()));
        tap(record);
        waitFor("recording stopped", () -> app().getString(R.string.hm_play_record).contentEquals(record.getText()));

        tap(screen.findViewById(R.id.tv_more_hm_local));
        ListView list = screen.findViewById(R.id.lv_hm_record_list);
        // The local list then holds exactly the one recording just made.
        assertEquals(1, list.getCount());
        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_hm_video);
        waitFor("local playback", () -> loading.getVisibility() != View.VISIBLE);
        // Playing it sets the end-time label to 01:00.
        assertEquals("01:00", ((TextView) screen.findViewById(R.id.tv_hm_video_end_time)).getText().toString());
    }

    @Test
    public void hmCardRecordsSearchedByDateAndPlayed() {
        Activity screen = openFromDeviceList(main, "Dock camera");
        View bar = screen.findViewById(R.id.pb_more_hm_play);
        waitFor("HM live play", () -> bar.getVisibility() == View.INVISIBLE);
        tap(screen.findViewById(R.id.tv_more_hm_card));
        // The card button opens a date picker; the records searched are yesterday's, of which
        // there are three.
        pickYesterday();
        ListView list = screen.findViewById(R.id.lv_hm_cloud_record_list);
        waitFor("yesterday's card records", () -> list.getCount() == 3);

        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_hm_cloud_video);
        waitFor("card playback started", () -> loading.getVisibility() == View.INVISIBLE);
        ProgressBar progress = screen.findViewById(R.id.pb_hm_cloud_video_progress);
        // Progress runs in seconds: 30 * 60 = 1800 for a 30-minute record, which matches the 30:00
        // end label.
        assertEquals(30 * 60, progress.getMax());
        assertEquals("30:00", ((TextView) screen.findViewById(R.id.tv_hm_cloud_video_end_time)).getText().toString());
    }

    @Test
    public void ezLivePlayAsksTheVerifyCodeMovesCapturesTalksListensAndSwitchesQuality() {
        Activity refused = openFromDeviceList(main, "Office camera");
        // ABCDEG differs from the default ABCDEF. With it, the screen shows a toast whose text is
        // EZPlayer.VERIFY_CODE_ERROR, and talk is refused with the no-play toast.
        enterVerifyCode("ABCDEG");
        waitFor("the refusal", () -> EZPlayer.VERIFY_CODE_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        tapMenu(refused, R.id.gv_ez_play_menu, R.string.play_menu_ez_talk);
        assertEquals(app().getString(R.string.ez_play_no_play_talk_failed), ShadowToast.getTextOfLatestToast());
        // Back closes the refused screen, so the second opening starts a new screen that asks for
        // the code again.
        refused.onBackPressed();
        idle();

        Activity screen = openFromDeviceList(main, "Office camera");
        enterVerifyCode();
        View bar = screen.findViewById(R.id.pb_ez_play);
        waitFor("EZ live play", () -> bar.getVisibility() == View.GONE);
        // Video level 0 for serial EZSN0003, channel 1, at the start; the quality switch at the
        // end must change it to 2.
        assertEquals(0, EZOpenSDK.videoLevel("EZSN0003", 1));

        tap(screen.findViewById(R.id.iv_ez_cloud));
        layout(screen);
        View direction = screen.findViewById(R.id.dv_ez);
        // x = 2 at mid height, on the left edge; the log line for the Left command with STOP is
        // awaited.
        touch(direction, 2, direction.getHeight() / 2f);
        waitFor("pan left", () -> EZOpenSDK.ptzLog().contains("EZSN0003/1 EZPTZCommandLeft EZPTZActionSTOP"));
        // Centre of the bottom edge, two pixels inside, for the Down command.
        touch(direction, direction.getWidth() / 2f, direction.getHeight() - 2);
        waitFor("tilt down", () -> EZOpenSDK.ptzLog().contains("EZSN0003/1 EZPTZCommandDown EZPTZActionSTOP"));

        tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_capture);
        // The EZ capture stores its path under EZ3000003thumbnail, and only after a delay.
        waitFor("the EZ thumbnail", () -> SettingsStore.getString("EZ3000003thumbnail") != null);
        assertTrue(new File(SettingsStore.getString("EZ3000003thumbnail")).length() > 0);
        tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_talk);
        // Talk and listen change the grid's titles at positions 1 and 2 at once, without a wait.
        assertEquals(app().getString(R.string.ez_play_talked), menuTitle(screen, R.id.gv_ez_play_menu, 1));
        tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_listen);
        assertEquals(app().getString(R.string.ez_play_listening), menuTitle(screen, R.id.gv_ez_play_menu, 2));

        tap(screen.findViewById(R.id.iv_ez_mode));
        // The quality switch asks for the verify code again before the level changes to 2.
        enterVerifyCode();
        waitFor("HD video", () -> EZOpenSDK.videoLevel("EZSN0003", 1) == 2);
    }

    @Test
    public void ezCloudAndCardRecordsListedAndPlayedWithPauseResumeAndSeek() {
        Activity screen = openFromDeviceList(main, "Office camera");
        enterVerifyCode();
        View bar = screen.findViewById(R.id.pb_ez_play);
        waitFor("EZ live play", () -> bar.getVisibility() == View.GONE);
        tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_cloud_record);
        ListView cloud = screen.findViewById(R.id.lv_ez_video_list);
        waitFor("cloud records", () -> cloud.getCount() > 0);
        // Back leaves the cloud-record list; the card-record menu is then tapped on the same
        // screen, and the list is looked up again by the same id.
        screen.onBackPressed();
        idle();

        tapMenu(screen, R.id.gv_ez_play_menu, R.string.play_menu_ez_card_record);
        ListView list = screen.findViewById(R.id.lv_ez_video_list);
        waitFor("card records", () -> list.getCount() > 0);
        assertTrue(list.performItemClick(null, 0, 0));
        idle();
        // Playing a card record asks for the verify code again.
        enterVerifyCode();
        View loading = screen.findViewById(R.id.pb_more_ez_video);
        waitFor("EZ playback", () -> loading.getVisibility() == View.GONE);
        SeekBar progress = screen.findViewById(R.id.sb_ez_video_progress);
        // later advances the main looper two seconds; progress must be above 0 by then. After the
        // pause tap, two more seconds must leave it unchanged.
        later(2000);
        assertTrue("playback running", progress.getProgress() > 0);
        tap(screen.findViewById(R.id.iv_ez_video_play));
        int paused = progress.getProgress();
        later(2000);
        assertEquals(paused, progress.getProgress());
        tap(screen.findViewById(R.id.iv_ez_video_play));
        // Resumes playback, then seeks to 20 * 60 = 1200 by setting the progress and calling the
        // stop-tracking callback by hand; one second later, progress must be at least 1200.
        progress.setProgress(20 * 60);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        later(1000);
        assertTrue("seeked", progress.getProgress() >= 20 * 60);
    }

    @Test
    public void lcLivePlaySnapshotsTalksListensSwitchesModeMovesAndRecords() {
        Activity screen = openFromDeviceList(main, "Lobby camera");
        View bar = screen.findViewById(R.id.pb_lc_play);
        waitFor("LC live play", () -> bar.getVisibility() == View.INVISIBLE);
        // Unlike HM and EZ, the LC thumbnail is expected to be written by the time the bar turns
        // INVISIBLE, with no wait.
        assertTrue(new File(SettingsStore.getString("LC3000004thumbnail")).length() > 0);
        tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_capture);
        assertEquals(app().getString(R.string.lc_video_image_saved), ShadowToast.getTextOfLatestToast());
        tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_talk);
        waitFor("LC talk", () -> app().getString(R.string.lc_video_talking).equals(menuTitle(screen, R.id.gv_lc_play_menu, 1)));
        tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_listen);
        assertEquals(app().getString(R.string.lc_video_listening), menuTitle(screen, R.id.gv_lc_play_menu, 2));

        ImageView mode = screen.findViewById(R.id.iv_lc_mode);
        // The mode tap restarts play. Once the bar is INVISIBLE again, the icon must have been
        // created from icon_lc_hd, which is read through the drawable's shadow.
        tap(mode);
        waitFor("LC replay", () -> bar.getVisibility() == View.INVISIBLE);
        assertEquals(R.mipmap.icon_lc_hd, shadowOf(mode.getDrawable()).getCreatedFromResId());

        tap(screen.findViewById(R.id.iv_lc_cloud));
        layout(screen);
        View direction = screen.findViewById(R.id.dv_lc);
        // Centre of the direction view's top edge, two pixels inside.
        touch(direction, direction.getWidth() / 2f, 2);
        View zoom = screen.findViewById(R.id.zv_lc);
        zoom.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        touch(zoom, 100, 50);
        // The VideoRoutes log must equal exactly these two entries: the direction touch first,
        // then the zoom touch at (100, 50) on the drawn 400 by 100 view.
        waitFor("up, then zoom in", () -> VideoRoutes.ptzLog().equals(Arrays.asList("LCID0004:1:0", "LCID0004:1:8")));

        TextView record = screen.findViewById(R.id.tv_lc_record);
        tap(record);
        waitFor("LC recording", () -> app().getString(R.string.lc_video_recording).contentEquals(record.getText()));
        tap(record);
        waitFor("LC recording stopped", () -> app().getString(R.string.lc_video_record).contentEquals(record.getText()));
        // Stopping a recording shows a toast that begins with the save-path text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.lc_video_record_save_path)));
        tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_local_record);
        ListView local = screen.findViewById(R.id.lv_lc_record_list);
        waitFor("the local recording", () -> local.getCount() == 1);
        // Every data source reports 60,000 ms of duration and no preparation delay, so the local
        // player can prepare in this run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        assertTrue(local.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_lc_video);
        waitFor("local playback", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void lcLivePlayerLeftAndResumedKeepsOneView() {
        Activity screen = openFromDeviceList(main, "Lobby camera");
        View bar = screen.findViewById(R.id.pb_lc_play);
        waitFor("LC live play", () -> bar.getVisibility() == View.INVISIBLE);
        FrameLayout frame = screen.findViewById(R.id.fl_lc_play);
        // Two pause-and-resume cycles through the Activity's controller; the play frame must still
        // hold exactly one child, so the test fails if a resume adds another view.
        controllerOf(screen).pause().resume();
        controllerOf(screen).pause().resume();
        idle();
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void lcCloudAndCardRecordsByDateAndPlayed() {
        Activity screen = openFromDeviceList(main, "Lobby camera");
        View bar = screen.findViewById(R.id.pb_lc_play);
        waitFor("LC live play", () -> bar.getVisibility() == View.INVISIBLE);
        tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_cloud_record);
        // The cloud-record menu opens a date picker; yesterday has two cloud records, and the
        // toolbar title must name the cloud list.
        pickYesterday();
        ListView cloud = screen.findViewById(R.id.lv_lc_video);
        waitFor("yesterday's cloud records", () -> cloud.getCount() == 2);
        assertEquals(app().getString(R.string.lc_video_cloud_record),
                ((TextView) screen.findViewById(R.id.tv_base_toolbar_title)).getText().toString());
        assertTrue(cloud.performItemClick(null, 0, 0));
        idle();
        View loading = screen.findViewById(R.id.pb_more_lc_video);
        waitFor("LC cloud playback", () -> loading.getVisibility() == View.INVISIBLE);
        // Two back presses, one for the playback and one for the list opened above, come before
        // the card menu is used on the same screen.
        screen.onBackPressed();
        screen.onBackPressed();
        idle();

        tapMenu(screen, R.id.gv_lc_play_menu, R.string.play_menu_lc_card_record);
        pickYesterday();
        ListView card = screen.findViewById(R.id.lv_lc_video);
        // Yesterday has three card records; the loading view has the same id as the cloud one, so
        // it is looked up again.
        waitFor("yesterday's card records", () -> card.getCount() == 3);
        assertEquals(app().getString(R.string.lc_video_card_record),
                ((TextView) screen.findViewById(R.id.tv_base_toolbar_title)).getText().toString());
        assertTrue(card.performItemClick(null, 0, 0));
        idle();
        View cardLoading = screen.findViewById(R.id.pb_more_lc_video);
        waitFor("LC card playback", () -> cardLoading.getVisibility() == View.INVISIBLE);
    }

    /** Lets the emulated clock run on (the players' timers and clocks go with it). */
    static void later(long ms) {
        // idleFor moves the clock forward by the whole duration and runs each task that falls due
        // on the way, unlike idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T> T last(List<T> list) {
        // The newest element; on an empty list, get throws IndexOutOfBoundsException, which fails
        // the calling test.
        return list.get(list.size() - 1);
    }

    /** A press or release on a push-to-talk button. */
    static void press(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // A single event whose down time and event time are the same, at (1, 1) inside the view;
        // after a DOWN the caller must send the matching UP itself.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        idle();
    }

    static void pickYesterday() {
        // The cast fails unless the latest dialog is the date picker that the preceding tap
        // opened.
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar rolls the month and year over, so on the first of a month this gives the last
        // day of the previous month.
        day.add(Calendar.DATE, -1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void enterVerifyCode() {
        // The code that lets the EZ screens play; the overload with another code, as ABCDEG, shows
        // the refusal.
        enterVerifyCode("ABCDEF");
    }

    static void enterVerifyCode(String code) {
        // latestDialog is read again on each poll, so the wait ends only when a showing
        // AlertDialog with an EditText is the newest dialog.
        waitFor("the verify code dialog", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && findEdit(latestDialog().getWindow().getDecorView()) != null);   // not a progress dialog
        AlertDialog ask = (AlertDialog) latestDialog();
        findEdit(ask.getWindow().getDecorView()).setText(code);
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Depth-first search in child order, counting the root itself; it returns the first EditText,
     * or null when the tree has none.
     */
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
