package com.welnonor.smartalarm.video;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.company.NetSDK.INetSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.device.PlayFragment;
import com.welnonor.smartalarm.entity.PlayMenu;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** Live video and card recordings of a NetSDK-type camera (the seed's "Yard camera"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NetSdkVideoTest {
    static final String TID = "v3000001";

    @Before
    public void setUp() {
        freshRun();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        loginAs("user");
    }

    static Activity openScreen(Class<? extends Fragment> type, String... extras) {
        Intent intent = new Intent(app(), BaseActivity.class).putExtra("fragment_name", type.getName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(intent);
    }

    /** Lays the screen out as a tall phone would, so rows and panels have their size. */
    static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        idle();
    }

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

    static String menuTitle(Activity screen, int position) {
        return ((PlayMenu) ((GridView) screen.findViewById(R.id.gv_play_menu)).getItemAtPosition(position)).getTitle();
    }

    static void tapMenu(Activity screen, int title) {
        tapMenu(screen, R.id.gv_play_menu, title);
    }

    /** Taps the entry of the play menu (a grid) with the given title. */
    static void tapMenu(Activity screen, int grid, int title) {
        GridView menu = screen.findViewById(grid);
        for (int i = 0; i < menu.getCount(); i++) {
            if (app().getString(title).equals(((PlayMenu) menu.getItemAtPosition(i)).getTitle())) {
                assertTrue(menu.performItemClick(null, i, i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + app().getString(title));
    }

    @Test
    public void livePlaySwitchesChannelsMovesCapturesListensAndTalks() {
        Activity screen = openScreen(PlayFragment.class, "tid", TID);
        View bar = screen.findViewById(R.id.pb_play_bar);
        waitFor("channel 1 playing", () -> bar.getVisibility() == View.GONE);
        TextView channel = screen.findViewById(R.id.tv_play_channel);
        assertTrue(channel.getText().toString().endsWith("1"));

        layout(screen);
        RecyclerView channels = screen.findViewById(R.id.rv_play_channel);
        channels.scrollToPosition(1);
        layout(screen);
        tap(channels.findViewHolderForAdapterPosition(1).itemView);
        waitFor("channel 2 playing", () -> bar.getVisibility() == View.GONE);
        assertTrue(channel.getText().toString().endsWith("2"));

        tap(screen.findViewById(R.id.iv_play_cloud));
        layout(screen);
        View direction = screen.findViewById(R.id.dv_play);
        touch(direction, direction.getWidth() / 2f, direction.getHeight() + 2);
        View zoom = screen.findViewById(R.id.zv_play);
        zoom.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        touch(zoom, 100, 50);
        assertEquals(Arrays.asList("1:1:false", "1:1:true", "1:4:false", "1:4:true"), INetSDK.ptzLog());

        tapMenu(screen, R.string.play_menu_dh_capture);
        String picture = SettingsStore.getString(TID + "thumbnail");
        assertTrue(picture, new File(picture).length() > 0);

        tapMenu(screen, R.string.play_menu_dh_listen);
        assertEquals(app().getString(R.string.device_play_listening), menuTitle(screen, 2));
        tapMenu(screen, R.string.device_play_listening);
        tapMenu(screen, R.string.play_menu_dh_talk);
        waitFor("talk open", () -> app().getString(R.string.device_play_talking).equals(menuTitle(screen, 1)));
        assertEquals(1, INetSDK.openTalks());
    }

    @Test
    public void cardRecordsListByDayAndRangeAndPlayPauseSeekStop() {
        Activity screen = openScreen(PlayFragment.class, "tid", TID);
        tapMenu(screen, R.string.play_menu_dh_card_record);
        ListView list = screen.findViewById(R.id.lv_video);
        check(screen, R.id.rb_video_center);
        waitFor("yesterday's recordings", () -> list.getCount() == 3);

        check(screen, R.id.rb_video_right);
        assertEquals(0, list.getCount());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        String from = String.format(Locale.US, "%tF 00:00", day);
        day.add(Calendar.DATE, 1);
        ((TextView) screen.findViewById(R.id.tv_video_time_start)).setText(from);
        ((TextView) screen.findViewById(R.id.tv_video_time_end)).setText(String.format(Locale.US, "%tF 13:00", day));
        tap(screen.findViewById(R.id.tv_video_search));
        waitFor("two days' recordings", () -> list.getCount() == 5);

        assertTrue(list.performItemClick(null, 1, 1));
        idle();
        SeekBar bar = screen.findViewById(R.id.sb_video_play);
        tap(screen.findViewById(R.id.iv_video_play_play));
        waitFor("playback running", () -> bar.getProgress() > 2);
        tap(screen.findViewById(R.id.iv_video_play_play));
        int paused = bar.getProgress();
        SystemClock.sleep(400);
        idle();
        assertEquals(paused, bar.getProgress());
        tap(screen.findViewById(R.id.iv_video_play_play));
        bar.setProgress(1000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("seeked", () -> bar.getProgress() >= 1000);
        tap(screen.findViewById(R.id.iv_video_play_stop));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void directLoginPlaysWithoutTheProxy() {
        SettingsStore.putInt("video_connect_type_dh", 1);
        Activity screen = openScreen(PlayFragment.class, "tid", TID);
        waitFor("direct play", () -> screen.findViewById(R.id.pb_play_bar).getVisibility() == View.GONE);
        tapMenu(screen, R.string.play_menu_dh_capture);
        assertTrue(new File(SettingsStore.getString(TID + "thumbnail")).length() > 0);
        assertEquals(1, SettingsStore.getInt("video_connect_type_dh", 0));
    }

    @Test
    public void failedLoginRetriesWithTheOtherConnectTypeThenReports() {
        Activity screen = openScreen(PlayFragment.class, "tid", "v3000005");
        waitFor("the retry", () -> SettingsStore.getInt("video_connect_type_dh", 0) == 1
                && screen.findViewById(R.id.pb_play_bar).getVisibility() == View.GONE);
        assertEquals(app().getString(R.string.device_play_login_failed), ShadowToast.getTextOfLatestToast());
        SystemClock.sleep(300);
        idle();
        // one retry only: the flipped type stays (a second failure would flip it back)
        assertEquals(1, SettingsStore.getInt("video_connect_type_dh", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_play_cloud).getVisibility());
    }
}
