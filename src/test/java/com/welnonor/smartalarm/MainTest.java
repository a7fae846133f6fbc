/*
 * Checks the main screen after loginAs("user"): switching tabs, the device tab's unread badge,
 * notifications raised while the activity is stopped for messages from AlarmServer and
 * PoliceRoutes, the screen a notification opens, leaving with two back presses, and the update
 * offer. A screen counts as opened when main starts BaseActivity with the fragment's class name in
 * fragment_name and the target tid, or null, in Tid, as assertOpened checks.
 */
package com.welnonor.smartalarm;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnonor.smartalarm.contact.ChatFragment;
import com.welnonor.smartalarm.device.DeviceDetailFragment;
import com.welnonor.smartalarm.device.DeviceFragment;
import com.welnonor.smartalarm.evaluate.ReportFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.widget.UpdateDialog;
import com.welnonor.smartalarm.home.HomeFragment;
import com.welnonor.smartalarm.personal.PersonalFragment;
import com.welnonor.smartalarm.police.PoliceFragment;
import com.welnonor.smartalarm.update.UpdateService;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.PoliceRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** The main screen after a login. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        freshRun();
    }

    private static Fragment shownTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void tabsSwitch() {
        MainActivity main = loginAs("user");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertTrue(shownTab(main) instanceof HomeFragment);
        tap(tabs.getTabWidget().getChildTabViewAt(1));
        assertTrue(shownTab(main) instanceof DeviceFragment);
        tap(tabs.getTabWidget().getChildTabViewAt(2));
        assertTrue(shownTab(main) instanceof PersonalFragment);
        tap(tabs.getTabWidget().getChildTabViewAt(0));
        assertTrue(shownTab(main) instanceof HomeFragment);
    }

    @Test
    public void deviceBadgeCountsArrivingMessages() {
        MainActivity main = loginAs("user");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView badge = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_tip);
        // Two im messages from the police account, one naming d1100001 and one c2000001. The badge
        // is expected to show both, 2, while the stored unread count for d1100001 alone is 1.
        AlarmServer.get().push("police", "d1100001,,text,Back door checked", "im");
        AlarmServer.get().push("police", "c2000001,,text,Lens cleaned", "im");
        // isShown is false while the badge or any parent is hidden, so the right text on a hidden
        // badge does not pass.
        waitFor("the badge", () -> "2".equals(badge.getText().toString()) && badge.isShown());
        assertEquals(1, MessageCountUtils.getCount(app(), "d1100001unreadMessageCount"));
    }

    @Test
    public void notificationStartsTheMainScreenOnTheScreenItNames() {
        loginAs("user");
        // a tapped notification starts the main screen with its message
        Message message = new Message();
        message.setTarget(Message.DEVICE);
        message.setTo("d1100002");
        Intent tapped = new Intent(app(), MainActivity.class).putExtra("SerializableMessage", message);
        MainActivity main = (MainActivity) open(tapped);
        assertOpened(main, DeviceDetailFragment.class, "d1100002");
    }

    @Test
    public void messagesInTheBackgroundNotifyAndOpenTheirScreen() {
        // Saved before the login so the main screen starts with them; below, two TONE_PROP_ACK
        // tones are expected, one for each count of notify_voice_count.
        SettingsStore.putInt("default_ring", 3);
        SettingsStore.putInt("notify_voice_count", 2);
        MainActivity main = loginAs("user");
        // Tones already played, for example during login, are skipped by comparing only from this
        // index on.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // Stopping the activity puts the app in the background, the state in which each push below
        // is expected to raise a notification.
        controllerOf(main).pause().stop();

        AlarmServer.get().push("police", "d1100001,,text,Back door open", "im");
        Notification device = notification("d1100001");
        assertEquals("Back door open", device.extras.getString(Notification.EXTRA_TEXT));
        // Advances the main looper 4000 ms so both repeats of the ring have played before the
        // tones are read.
        later(4000);
        assertEquals("the chosen ring, twice", List.of(ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_ACK),
                ShadowToneGenerator.getPlayedTones().subList(tones, ShadowToneGenerator.getPlayedTones().size())
                        .stream().map(ShadowToneGenerator.Tone::type).collect(Collectors.toList()));
        tapNotification(main, device, DeviceDetailFragment.class, "d1100001");
        assertNull("cleared by the tap", shadowOf(notifications()).getNotification("d1100001", 1));

        AlarmServer.get().push("police", "u1001,,text,Call me", "im");
        // A message naming the logged-in user's own tid, u1001, is expected to open the chat with
        // u2001 instead, while the one naming g40001 opens the chat with g40001.
        tapNotification(main, notification("u1001"), ChatFragment.class, "u2001");
        AlarmServer.get().push("police", "g40001,,text,Meet at the gate", "im");
        tapNotification(main, notification("g40001"), ChatFragment.class, "g40001");
        // Transfers and evaluations are also expected under tag u1001, opening PoliceFragment and
        // ReportFragment with no tid.
        PoliceRoutes.transfer("police", "T3001", "u1001");
        tapNotification(main, notification("u1001"), PoliceFragment.class, null);
        PoliceRoutes.evaluate("police", "W1002", "{\"attitude\":50,\"quality\":40,\"speed\":50}");
        tapNotification(main, notification("u1001"), ReportFragment.class, null);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(String tid) {
        waitFor("the notification for " + tid, () -> shadowOf(notifications()).getNotification(tid, 1) != null);
        return shadowOf(notifications()).getNotification(tid, 1);
    }

    /** Taps the notification of the app in the background: it comes back and opens the screen. */
    private static void tapNotification(MainActivity main, Notification notification, Class<?> screen, String tid) {
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // The intent arrives through onNewIntent while the activity is stopped, then restart,
        // resume and window focus follow, as when a notification brings the app back.
        controllerOf(main).newIntent(tapped).restart().resume().windowFocusChanged(true);
        idle();
        assertOpened(main, screen, tid);
        controllerOf(main).windowFocusChanged(false).pause().stop();
    }

    private static void later(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private static void assertOpened(MainActivity main, Class<?> screen, String tid) {
        // getNextStartedActivity removes what it returns, so each check sees the next screen
        // opened, not one already checked.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", opened);
        assertEquals(BaseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(screen.getName(), opened.getStringExtra("fragment_name"));
        assertEquals(tid, opened.getStringExtra("Tid"));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = loginAs("user");
        // The first press starts nothing; the second, with no looper time passed since the first,
        // is expected to start the home screen rather than finish.
        main.onBackPressed();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Version code 2 named 1.1 is published before login and expected to count as newer, while
        // olderVersionIsNotOffered publishes code 0 and expects no offer.
        AlarmServer.get().publishRelease(2, "1.1", "Faster alarm list");
        MainActivity main = loginAs("user");
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offer = latestDialog();
        assertEquals("Faster alarm list",
                ((TextView) offer.findViewById(R.id.tv_update_description)).getText().toString());
        tap(offer.findViewById(R.id.btn_update_confirm));

        // Started services are read from main in order, skipping any other service, until
        // UpdateService's intent; null means the list ran out.
        Intent start = shadowOf(main).getNextStartedService();
        while (start != null && !UpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main).getNextStartedService();
        }
        assertNotNull("UpdateService not started", start);
        // Robolectric only records startService, so the service is built from that intent and
        // onStartCommand is called by hand with start id 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification's custom view is inflated into a new FrameLayout to read its
        // percent text, which reads 0% right after the start.
        Notification progress = shadowOf(notifications).getNotification(600);
        TextView percent = progress.contentView.apply(app(), new FrameLayout(app()))
                .findViewById(R.id.notification_percent);
        assertEquals("0%", percent.getText().toString());

        // Notification 601 marks the finished download; the install intent is then read from the
        // service, not from main.
        waitFor("the download", () -> shadowOf(notifications).getNotification(601) != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is <external storage>/<package>/app/1.1.apk, named by the version name,
        // and its full length is checked.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(),
                app().getPackageName() + "/app/1.1.apk");
        assertEquals(262144, apk.length());
        assertFalse(UpdateService.isDownloading);
    }

    @Test
    public void olderVersionIsNotOffered() throws InterruptedException {
        AlarmServer.get().publishRelease(0, "0.9", "Old build");
        loginAs("user");
        // With no dialog to wait for, real time passes instead: 100 rounds of a 10 ms sleep, about
        // one second, each followed by idle to run work posted meanwhile.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
