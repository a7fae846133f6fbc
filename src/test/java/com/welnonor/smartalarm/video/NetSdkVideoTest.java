/*
 * Drives the app under Robolectric from a logged-in main screen to the Yard camera's live view and
 * card-recording list, then checks what the screens show and what INetSDK records: logins, PTZ
 * commands, open talks, and saved thumbnails. The static helpers here (loggedIn,
 * openFromDeviceList, layout, touch, tapMenu, menuTitle) are shared with VendorCameraTest. Each
 * test starts from setUp's fresh logged-in MainActivity. Navigation goes tab, then row, then the
 * Activity that follow returns. Taps that depend on view geometry need layout first, because views
 * have no size until they are measured.
 */
package com.welnonor.smartalarm.video;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.NetSDK.INetSDK;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.device.DeviceTest;
import com.welnonor.smartalarm.entity.PlayMenu;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.standin.AlarmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Live video and card recordings of a NetSDK-type camera (the seed's "Yard camera"), from the Device tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NetSdkVideoTest {
    /**
     * Camera id that is prefixed to "thumbnail" to form the SettingsStore key where a capture
     * stores its picture path, giving "v3000001thumbnail".
     */
    static final String TID = "v3000001";

    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from a fresh run and a new login rather than
        // from a screen an earlier test left.
        main = loggedIn();
    }

    /** A fresh run with storage and microphone granted, logged in as "user" (VendorCameraTest's start too). */
    static MainActivity loggedIn() {
        freshRun();
        // Granted on the application's shadow after the fresh run and before login, so screens
        // opened later find storage and microphone already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return loginAs("user");
    }

    /** The Device tab of the main screen, on its sub-tab with the given title. */
    static void deviceTab(MainActivity main, int tab) {
        // Index 1 of the main TabHost's tab widget is the Device tab. The sub-tab is then found by
        // its text inside root_device_layout, so the title id must resolve to a string shown
        // there.
        tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1));
        tap(findText(main.findViewById(R.id.root_device_layout), app().getString(tab)));
    }

    /** The row of the Device tab's list that shows the name. */
    static View deviceRow(MainActivity main, String name) {
        // The row lookup is DeviceTest's. The assertion names the missing device, instead of
        // letting a null surface later as a NullPointerException.
        View row = DeviceTest.row(main, name);
        assertNotNull("no row " + name, row);
        return row;
    }

    /** Device tab, all devices: a tap on the camera's row opens what the list opens for it. */
    static Activity openFromDeviceList(MainActivity main, String name) {
        deviceTab(main, R.string.device_tab_all);
        tap(deviceRow(main, name));
        return follow(main);
    }

    /** The camera's detail, from its row; its menu entry, then the channel in the picker. */
    static Activity fromDetailMenu(MainActivity main, String name, int entry, String channel) {
        Activity detail = openFromDeviceList(main, name);
        tap(detail.findViewById(R.id.iv_device_detail_menu));
        tapText(dialogView(), entry);
        // Lets 200 ms of main-looper time pass between the menu entry and the channel tap, so the
        // dialog the entry opened is in place when dialogView is searched for the channel text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(findText(dialogView(), channel));
        // Returns the detail Activity itself; the tests look up the player's views on it after the
        // channel tap.
        return detail;
    }

    /** Device tab, cameras: a tap on the camera's preview opens its live video. */
    static Activity playFromCameraList(MainActivity main, String name) {
        deviceTab(main, R.string.device_tab_video);
        // Taps the row's preview image rather than the row; this is what sets this path apart from
        // openFromDeviceList.
        tap(deviceRow(main, name).findViewById(R.id.sv_item_device_video_img));
        return follow(main);
    }

    /** Lays the screen out as a tall phone would, so rows and panels have their size. */
    static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // Exact specs of 1080 by 6000 pixels force one size regardless of the qualifiers. This
        // makes the RecyclerView bind scrolled rows and gives the PTZ views a nonzero width and
        // height for touch coordinates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        idle();
    }

    /**
     * A tap at view-local coordinates: a DOWN and then an UP at the same point 50 ms apart. Both
     * go straight to dispatchTouchEvent, so the view's own touch handling decides what the point
     * means.
     */
    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void check(Activity screen, int radio) {
        screen.findViewById(radio).performClick();
        idle();
    }

    /**
     * Reads the grid's PlayMenu item; the tests read positions 1 and 2 to see whether the talk and
     * listen titles changed.
     */
    static String menuTitle(Activity screen, int position) {
        return menuTitle(screen, R.id.gv_play_menu, position);
    }

    static String menuTitle(Activity screen, int grid, int position) {
        return ((PlayMenu) ((GridView) screen.findViewById(grid)).getItemAtPosition(position)).getTitle();
    }

    static void tapMenu(Activity screen, int title) {
        tapMenu(screen, R.id.gv_play_menu, title);
    }

    /** Taps the entry of the play menu (a grid) with the given title. */
    static void tapMenu(Activity screen, int grid, int title) {
        // Matches each PlayMenu title against the resolved string, so an entry whose title has
        // changed (listen to listening) must be tapped under its new id. performItemClick returns
        // false when the grid has no item-click listener, and the assertion catches that.
        GridView menu = screen.findViewById(grid);
        for (int i = 0; i < menu.getCount(); i++) {
            if (app().getString(title).equals(((PlayMenu) menu.getItemAtPosition(i)).getTitle())) {
                assertTrue(menu.performItemClick(null, i, i));
                idle();
                return;
            }
        }
        // Reached only when no entry carries the title.
        throw new AssertionError("no menu entry " + app().getString(title));
    }

    @Test
    public void livePlaySwitchesChannelsMovesCapturesListensAndTalks() {
        Activity screen = fromDetailMenu(main, "Yard camera", R.string.dialog_device_menu_common_live, "ch1");
        View bar = screen.findViewById(R.id.pb_play_bar);
        // On this screen, the progress bar turning GONE is the sign that the channel is playing.
        waitFor("channel 1 playing", () -> bar.getVisibility() == View.GONE);
        // The login must go to the loopback address on any port; only the last field is pinned, to
        // 19.
        assertTrue("logged in through the P2P proxy", INetSDK.lastLogin().matches("127\\.0\\.0\\.1:\\d+:19"));
        TextView channel = screen.findViewById(R.id.tv_play_channel);
        assertTrue(channel.getText().toString().endsWith("1"));

        // The channel list binds view holders only in layout. So the test lays out, scrolls to
        // position 1, and lays out again before fetching the holder; without the second layout,
        // findViewHolderForAdapterPosition can return null.
        layout(screen);
        RecyclerView channels = screen.findViewById(R.id.rv_play_channel);
        channels.scrollToPosition(1);
        layout(screen);
        tap(channels.findViewHolderForAdapterPosition(1).itemView);
        waitFor("channel 2 playing", () -> bar.getVisibility() == View.GONE);
        assertTrue(channel.getText().toString().endsWith("2"));

        tap(screen.findViewById(R.id.iv_play_cloud));
        // The cloud tap brings up the direction and zoom views, which need another layout to get
        // the sizes the touch points use.
        layout(screen);
        View direction = screen.findViewById(R.id.dv_play);
        // Horizontal centre, two pixels below the direction view's bottom edge (height + 2).
        touch(direction, direction.getWidth() / 2f, direction.getHeight() + 2);
        View zoom = screen.findViewById(R.id.zv_play);
        // The zoom view is drawn once into a 400 by 100 bitmap before it is touched at (100, 50),
        // inside that drawn area.
        zoom.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        touch(zoom, 100, 50);
        // Exactly four entries in this order, two for each touch, with the direction touch's
        // entries before the zoom touch's.
        assertEquals(Arrays.asList("1:1:false", "1:1:true", "1:4:false", "1:4:true"), INetSDK.ptzLog());

        tapMenu(screen, R.string.play_menu_dh_capture);
        // The capture stores its file path under TID + "thumbnail"; a nonzero file length shows
        // the picture was written, and the path is the failure message.
        String picture = SettingsStore.getString(TID + "thumbnail");
        assertTrue(picture, new File(picture).length() > 0);

        tapMenu(screen, R.string.play_menu_dh_listen);
        // After the listen tap, position 2 carries the listening title, and the next tap uses that
        // new title.
        assertEquals(app().getString(R.string.device_play_listening), menuTitle(screen, 2));
        tapMenu(screen, R.string.device_play_listening);
        tapMenu(screen, R.string.play_menu_dh_talk);
        // Talk opens asynchronously, so the test waits for position 1 to show the talking title
        // before counting open talks.
        waitFor("talk open", () -> app().getString(R.string.device_play_talking).equals(menuTitle(screen, 1)));
        assertEquals(1, INetSDK.openTalks());
    }

    @Test
    public void cardRecordsListByDayAndRangeAndPlayPauseSeekStop() {
        // "today" is read with Time.setToNow, which takes the emulated clock: set it to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity screen = fromDetailMenu(main, "Yard camera", R.string.dialog_device_menu_common_record, "ch1");
        ListView list = screen.findViewById(R.id.lv_video);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // One of today's recordings per hour mark already reached, out of 8, 12 and 18. At hour 13
        // this gives 1 + 1 + 0 = 2; before 8 it gives 0.
        int today = (hour >= 8 ? 1 : 0) + (hour >= 12 ? 1 : 0) + (hour >= 18 ? 1 : 0);
        waitFor("today's recordings so far", () -> list.getCount() == today);
        // The centre radio button lists yesterday, which has all three recordings.
        check(screen, R.id.rb_video_center);
        waitFor("yesterday's recordings", () -> list.getCount() == 3);

        check(screen, R.id.rb_video_right);
        // The right radio button switches to a range search, which lists nothing until the search
        // button is tapped.
        assertEquals(0, list.getCount());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        // %tF formats as year-month-day, so for a day D the range runs from D-2 00:00 to D-1
        // 13:00, after the next line moves day forward by one.
        String from = String.format(Locale.US, "%tF 00:00", day);
        day.add(Calendar.DATE, 1);
        ((TextView) screen.findViewById(R.id.tv_video_time_start)).setText(from);
        ((TextView) screen.findViewById(R.id.tv_video_time_end)).setText(String.format(Locale.US, "%tF 13:00", day));
        tap(screen.findViewById(R.id.tv_video_search));
        // Five is the three recordings of the day before yesterday plus the two of yesterday's
        // three that the 13:00 end admits.
        waitFor("two days' recordings", () -> list.getCount() == 5);

        // Opens the second result (position 1) in the player.
        assertTrue(list.performItemClick(null, 1, 1));
        idle();
        SeekBar bar = screen.findViewById(R.id.sb_video_play);
        // The play button toggles: the first tap starts playback and the second pauses it.
        // Progress above 2 shows that playback advanced.
        tap(screen.findViewById(R.id.iv_video_play_play));
        waitFor("playback running", () -> bar.getProgress() > 2);
        tap(screen.findViewById(R.id.iv_video_play_play));
        int paused = bar.getProgress();
        // Advances the emulated clock by 400 ms; a paused player must leave the progress where it
        // was.
        SystemClock.sleep(400);
        idle();
        assertEquals(paused, bar.getProgress());
        tap(screen.findViewById(R.id.iv_video_play_play));
        // setProgress does not call the stop-tracking callback, so the listener is taken from the
        // shadow and called as a finished drag would call it. The third play tap resumes playback
        // first.
        bar.setProgress(1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("seeked", () -> bar.getProgress() >= 1000);
        tap(screen.findViewById(R.id.iv_video_play_stop));
        // Stop resets the bar to 0.
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void directLoginPlaysWithoutTheProxy() {
        // Connect type 1 chooses direct login; the other tests leave the setting unset, so getInt
        // returns its default of 0.
        SettingsStore.putInt("video_connect_type_dh", 1);
        Activity screen = playFromCameraList(main, "Yard camera");
        waitFor("direct play", () -> screen.findViewById(R.id.pb_play_bar).getVisibility() == View.GONE);
        // Direct login goes to the fixed port 37777 with last field 20, unlike the proxy login's
        // any-port form.
        assertEquals("127.0.0.1:37777:20", INetSDK.lastLogin());
        tapMenu(screen, R.string.play_menu_dh_capture);
        assertTrue(new File(SettingsStore.getString(TID + "thumbnail")).length() > 0);
        // A successful direct play leaves the stored type at 1.
        assertEquals(1, SettingsStore.getInt("video_connect_type_dh", 0));
    }

    @Test
    public void failedLoginRetriesWithTheOtherConnectTypeThenReports() {
        // the server keeps an old password of the camera, which the camera refuses
        AlarmServer.get().thing(TID).getAsJsonObject("sessions").getAsJsonObject("1").getAsJsonObject("runtime")
                .getAsJsonObject("devs").getAsJsonObject("videos").getAsJsonObject("default")
                .getAsJsonObject("access").addProperty("pass", "old-password");
        // Opened from the camera list with no stored connect type, so the first login uses the
        // default, type 0.
        Activity screen = playFromCameraList(main, "Yard camera");
        // Waits until the failure has flipped the stored type to 1 and the retried play has
        // stopped loading.
        waitFor("the retry", () -> SettingsStore.getInt("video_connect_type_dh", 0) == 1
                && screen.findViewById(R.id.pb_play_bar).getVisibility() == View.GONE);
        assertEquals(app().getString(R.string.device_play_login_failed), ShadowToast.getTextOfLatestToast());
        // 300 ms more of clock and idle give a further retry time to run before the type is read
        // again.
        SystemClock.sleep(300);
        idle();
        // one retry only: the flipped type stays (a second failure would flip it back)
        assertEquals(1, SettingsStore.getInt("video_connect_type_dh", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_play_cloud).getVisibility());
    }
}
