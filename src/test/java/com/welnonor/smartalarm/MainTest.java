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
import com.welnonor.standin.AlarmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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
    public void deviceBadgeSumsTheUnreadCounts() {
        MessageCountUtils.setCount(app(), "d1100001unreadMessageCount", 2);
        MessageCountUtils.setCount(app(), "c2000001unreadMessageCount", 3);
        MainActivity main = loginAs("user");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView badge = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_tip);
        assertEquals("5", badge.getText().toString());
        assertTrue(badge.isShown());
    }

    @Test
    public void notificationOpensTheScreenItNames() {
        loginAs("user");
        // a tapped notification starts the main screen with its message ...
        Intent tapped = new Intent(app(), MainActivity.class)
                .putExtra("SerializableMessage", message(1, "d1100002"));
        MainActivity main = (MainActivity) open(tapped);
        assertOpened(main, DeviceDetailFragment.class, "d1100002");
        // ... or brings it back with it
        assertRoute(main, message(1, "d1100001"), DeviceDetailFragment.class, "d1100001");
        assertRoute(main, message(2, "u2001"), ChatFragment.class, "u2001");
        assertRoute(main, message(3, "g40001"), ChatFragment.class, "g40001");
        Message task = message(4, "u1001");
        task.setType("inspect");
        assertRoute(main, task, PoliceFragment.class, null);
        assertRoute(main, message(5, "u1001"), ReportFragment.class, null);
    }

    private static Message message(int target, String to) {
        Message message = new Message();
        message.setTarget(target);
        message.setTo(to);
        message.setFrom("d1100001");
        return message;
    }

    private static void assertRoute(MainActivity main, Message message, Class<?> screen, String tid) {
        Intent tapped = new Intent(app(), MainActivity.class).putExtra("SerializableMessage", message);
        controllerOf(main).windowFocusChanged(false).newIntent(tapped).windowFocusChanged(true);
        idle();
        assertOpened(main, screen, tid);
    }

    private static void assertOpened(MainActivity main, Class<?> screen, String tid) {
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", opened);
        assertEquals(BaseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(screen.getName(), opened.getStringExtra("fragment_name"));
        assertEquals(tid, opened.getStringExtra("Tid"));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = loginAs("user");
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
        AlarmServer.get().publishRelease(2, "1.1", "Faster alarm list");
        MainActivity main = loginAs("user");
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offer = latestDialog();
        assertEquals("Faster alarm list",
                ((TextView) offer.findViewById(R.id.tv_update_description)).getText().toString());
        tap(offer.findViewById(R.id.btn_update_confirm));

        Intent start = shadowOf(main).getNextStartedService();
        while (start != null && !UpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main).getNextStartedService();
        }
        assertNotNull("UpdateService not started", start);
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notifications).getNotification(600);
        TextView percent = progress.contentView.apply(app(), new FrameLayout(app()))
                .findViewById(R.id.notification_percent);
        assertEquals("0%", percent.getText().toString());

        waitFor("the download", () -> shadowOf(notifications).getNotification(601) != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(android.os.Environment.getExternalStorageDirectory(),
                app().getPackageName() + "/app/1.1.apk");
        assertEquals(262144, apk.length());
        assertFalse(UpdateService.isDownloading);
    }

    @Test
    public void olderVersionIsNotOffered() throws InterruptedException {
        AlarmServer.get().publishRelease(0, "0.9", "Old build");
        loginAs("user");
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
