/*
 * Drives the device list and detail screens through real taps under Robolectric, and checks each
 * result both on screen and in the JSON state the AlarmServer keeps for each device. The static
 * helpers form the usual path: deviceTab logs in and switches tabs, row or openDetail find and
 * open a device, menu and typeAndConfirm answer the detail's dialogs, and waitForText or areaStat
 * read the outcome. Commands take effect asynchronously, so their effects are checked inside
 * waitFor conditions or after later, which advances the main looper clock. The AlarmServer and
 * SettingsStore singletons are shared, so setUp resets the run before each test, and flags such as
 * password_control_save are written before a detail is opened.
 */
package com.welnonor.smartalarm.device;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.google.gson.JsonObject;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.DeviceRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The Device tab's alarm-panel screens, driven from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void setUp() {
        freshRun();
        // The storage permissions are granted for every test; the picture save in
        // captureComesBackAsAPicture writes under external storage.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Logs in as the given account and taps the second tab (index 1) of the launcher's TabHost,
     * which these tests use as the Device tab; it returns the launcher so callers can look up the
     * device list in it.
     */
    static MainActivity deviceTab(String user) {
        MainActivity main = loginAs(user);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tap(tabs.getTabWidget().getChildTabViewAt(1));
        return main;
    }

    /**
     * Returns the list row showing the name, or null when none does, which lets tests assert that
     * a filter hid a device. The RecyclerView is first measured and laid out at exactly 1080 by
     * 6000 pixels, because only laid-out rows exist as child views; a row beyond that height is
     * not found.
     */
    public static View row(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        View row = findText(list, name);
        if (row != null) {
            // findText may return a view nested inside the row, so the loop climbs parents until
            // it reaches a direct child of the list; tap then hits the item view rather than an
            // inner label.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
        }
        return row;
    }

    /** From the launcher: the Device tab, then the row of the device. */
    static Activity openDetail(String user, String name) {
        MainActivity main = deviceTab(user);
        tap(row(main, name));
        return follow(main);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that time, so delayed
     * posts fire, which a plain idle would not do.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the detail menu and taps the entry. */
    static void menu(Activity detail, int entry) {
        tap(detail.findViewById(R.id.iv_device_detail_menu));
        tapText(dialogView(), entry);
        later(200);
    }

    /**
     * Fills the field of the latest input dialog and confirms it; besides passwords, the same
     * dialog takes the value "30" for an output, and an empty string brings up the
     * missing-password tip.
     */
    static void typeAndConfirm(String text) {
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.et_succeed_dialog_password)).setText(text);
        tap(dialog.findViewById(R.id.tv_succeed_dialog_confirm));
    }

    /**
     * Reads the runtime object of session "1" from the device the AlarmServer holds; Gson returns
     * null for a missing member, so a device without that path fails with a NullPointerException
     * on the next call.
     */
    static JsonObject runtime(String tid) {
        return AlarmServer.get().thing(tid).getAsJsonObject("sessions").getAsJsonObject("1").getAsJsonObject("runtime");
    }

    /**
     * Returns one area's stat string; the tests expect "away" while it is armed and "open" once it
     * is disarmed.
     */
    static String areaStat(String tid, String area) {
        return runtime(tid).getAsJsonObject("areas").getAsJsonObject(area).get("stat").getAsString();
    }

    /**
     * The content list is re-measured and laid out inside the condition, so every check sees rows
     * built from the latest messages; measure(0, 0) passes unspecified specs, and the layout then
     * gives the list 1080 by 6000 pixels. On screens without that list this step is skipped.
     */
    static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\"", () -> {
            ListView list = activity.findViewById(R.id.lv_device_detail_content);
            if (list != null) {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 6000);
            }
            return findText(screen(activity), text) != null;
        });
    }

    /** The row of a list on the screen that shows the text. */
    static View listRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        // Unlike row, this searches only the list's direct children within 4000 pixels, and a
        // missing row fails at once with an AssertionError naming the text, so callers need no
        // null check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    /**
     * A wrong id or a view that is not a TextView fails with a NullPointerException or
     * ClassCastException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowTapAfterADeviceGoesAwayOpensThatRow() {
        MainActivity main = deviceTab("user");
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        assertNotNull(row(main, "Warehouse panel"));
        // the server drops the first device (the native followedUpdate callback)
        ThingsManager.getInstance().onFlowedUpdate(ThingsChange.TYPE_REMOVE, "d1100001");
        // One second of looper time lets the list apply the removal before any rows are read.
        later(1000);
        // Takes the row now at child index 1 and reads the tid its adapter position holds after
        // the removal; the tap must open exactly that device, not the one that sat there before.
        View shown = list.getChildAt(1);
        String tid = ((MultiAdapter<Things>) list.getAdapter()).getItem(list.getChildAdapterPosition(shown)).getTid();
        tap(shown);
        assertEquals(tid, follow(main).getIntent().getStringExtra("Tid"));
    }

    @Test
    public void listFiltersByNameAndOpensTheDetail() {
        MainActivity main = deviceTab("user");
        // Two messages from the police account: one to the Office panel (d1002001) and one to the
        // Gate camera (c2000001), as the asserts below and in captureComesBackAsAPicture show; the
        // first comma-separated field names the target device.
        AlarmServer.get().push("police", "d1002001,,text,Patrol note", "im");
        AlarmServer.get().push("police", "c2000001,,text,Lens cleaned", "im");
        // The video tab lists the camera with its unread badge, while panels such as the Warehouse
        // panel drop out until the all tab is chosen.
        tap(findText(main.findViewById(R.id.root_device_layout), app().getString(R.string.device_tab_video)));
        waitFor("the row badge", () -> {
            later(100);   // the row's change animation
            return "1".equals(text(row(main, "Gate camera"), R.id.tv_item_device_video_count));
        });
        // Unread counts are kept per device under the tid followed by "unreadMessageCount"; here
        // the count is 1, and it must drop to 0 once the Office panel's detail has been opened.
        assertEquals(1, MessageCountUtils.getCount(app(), "d1002001unreadMessageCount"));
        assertNull(row(main, "Warehouse panel"));
        tap(findText(main.findViewById(R.id.root_device_layout), app().getString(R.string.device_tab_all)));
        assertNotNull(row(main, "Warehouse panel"));

        ((EditText) main.findViewById(R.id.et_device_search)).setText("Office");
        // The idle lets the search text reach the list before rows are read, so only devices whose
        // name matches "Office" remain.
        idle();
        assertNull(row(main, "Warehouse panel"));
        tap(row(main, "Office panel"));
        Activity detail = follow(main);
        assertEquals("d1002001", detail.getIntent().getStringExtra("Tid"));
        // The detail runs in a generic host activity that is told which fragment to show through
        // the "fragment_name" extra, next to the device's "Tid".
        assertEquals(DeviceDetailFragment.class.getName(), detail.getIntent().getStringExtra("fragment_name"));
        assertEquals(0, MessageCountUtils.getCount(app(), "d1002001unreadMessageCount"));
    }

    @Test
    public void detailShowsZonesHistoryAndLinkage() {
        Activity detail = openDetail("user", "Office panel");
        // Waiting for the history line first makes sure the detail has loaded before the one-shot
        // findText checks below run.
        waitForText(detail, "Zone 2 alarm: Hall motion");
        assertNotNull(findText(screen(detail), "Offices armed"));
        assertNotNull(findText(screen(detail), "3"));   // the bypassed zone in the grid
        waitForText(detail, app().getString(R.string.device_detail_linkage));
    }

    @Test
    public void disarmNeedsTheRightPassword() {
        Activity detail = openDetail("user", "Office panel");
        menu(detail, R.string.dialog_device_menu_common_open);
        typeAndConfirm("");
        assertEquals(app().getString(R.string.device_detail_input_password_tip), ShadowToast.getTextOfLatestToast());
        // A wrong code does reach the panel: the refusal appears in the history, and area 1 stays
        // armed away.
        typeAndConfirm("1111");
        waitForText(detail, "Wrong password, command refused");
        assertEquals("away", areaStat("d1002001", "1"));

        menu(detail, R.string.dialog_device_menu_common_open);
        typeAndConfirm("2468");
        waitForText(detail, "Offices, Store room disarmed");
        assertEquals("open", areaStat("d1002001", "1"));
    }

    @Test
    public void savedPasswordIsSentWithoutAsking() {
        // With password_control_save on, the Warehouse panel is disarmed straight from the menu;
        // no password dialog is answered in this test.
        SettingsStore.putBoolean("password_control_save", true);
        Activity detail = openDetail("user", "Warehouse panel");
        menu(detail, R.string.dialog_device_menu_common_open);
        waitForText(detail, "Area 1, Area 2 disarmed");
        assertEquals("open", areaStat("d1100001", "1"));
    }

    @Test
    public void typedPasswordIsKeptAcrossStateUpdates() {
        SettingsStore.putBoolean("password_control_save", true);
        Activity detail = openDetail("user", "Office panel");
        menu(detail, R.string.dialog_device_menu_common_open);
        typeAndConfirm("2468");
        waitForText(detail, "Offices, Store room disarmed");
        // the panel's new state came in; arming asks no password
        menu(detail, R.string.dialog_device_menu_common_away);
        waitFor("the panel armed", () -> "away".equals(areaStat("d1002001", "1")));
    }

    @Test
    public void zoneIsBypassedAndRestored() {
        // Opened as the police account, whose zone rows show the bypass control, unlike the user
        // account in refusedAndHiddenControls.
        Activity detail = openDetail("police", "Office panel");
        menu(detail, R.string.device_detail_menu_zone);
        View zone = listRow(detail, R.id.lv_zone_list, "1 Office door");
        assertEquals(app().getString(R.string.device_zone_list_normal), text(zone, R.id.tv_item_zone_list_status));
        tap(zone.findViewById(R.id.tv_item_zone_list_bypass));
        typeAndConfirm("2468");
        // The row is looked up again on every check instead of reusing zone, so the status read is
        // that of the row currently laid out.
        waitFor("the bypass", () -> app().getString(R.string.device_zone_list_bypass)
                .equals(text(listRow(detail, R.id.lv_zone_list, "1 Office door"), R.id.tv_item_zone_list_status)));
        // A zone's state is stored under runtime.z.<zone number>.s, and "bypass" marks it as
        // bypassed.
        assertEquals("bypass", runtime("d1002001").getAsJsonObject("z").getAsJsonObject("1").get("s").getAsString());

        tap(listRow(detail, R.id.lv_zone_list, "1 Office door").findViewById(R.id.tv_item_zone_list_bypass));
        typeAndConfirm("2468");
        // The unbypass is checked on the server first and on the row's label after; the server
        // value only has to differ from "bypass".
        waitFor("the unbypass", () -> !"bypass".equals(runtime("d1002001").getAsJsonObject("z").getAsJsonObject("1").get("s").getAsString()));
        waitFor("the row restored", () -> app().getString(R.string.device_zone_list_normal)
                .equals(text(listRow(detail, R.id.lv_zone_list, "1 Office door"), R.id.tv_item_zone_list_status)));
    }

    @Test
    public void areaIsDisarmed() {
        Activity detail = openDetail("user", "Office panel");
        menu(detail, R.string.device_detail_menu_area);
        // The row label uses full-width parentheses, "2（Store room）"; ASCII parentheses would find
        // no row.
        tap(listRow(detail, R.id.lv_area_list, "2（Store room）").findViewById(R.id.tv_item_area_list_control));
        ((EditText) dialogView().findViewById(R.id.et_dialog_control_password)).setText("2468");
        // The area dialog has its own password field and open button instead of the shared confirm
        // dialog.
        tap(dialogView().findViewById(R.id.tv_dialog_control_open));
        waitFor("the area state", () -> app().getString(R.string.area_status_open)
                .equals(text(listRow(detail, R.id.lv_area_list, "2（Store room）"), R.id.tv_item_area_list_status)));
        // Only area 2 is disarmed; area 1 of the same panel stays armed away.
        assertEquals("away", areaStat("d1002001", "1"));
        assertEquals("open", areaStat("d1002001", "2"));
    }

    @Test
    public void outputIsSwitchedOnAndReset() {
        Activity detail = openDetail("user", "Office panel");
        menu(detail, R.string.device_detail_menu_output);
        // Output rows are titled with the output_refresh_item_title string followed by the output
        // number, so the first row reads that string plus "1".
        String title1 = app().getString(R.string.output_refresh_item_title) + "1";
        tap(listRow(detail, R.id.lv_output_list, title1).findViewById(R.id.tv_item_output_list_control));
        // The shared input dialog takes the value 30 here instead of a password.
        typeAndConfirm("30");
        String on = app().getString(R.string.output_refresh_item_open);
        waitFor("output 1 on", () -> on.equals(text(listRow(detail, R.id.lv_output_list, title1), R.id.tv_item_output_list_status)));
        tap(listRow(detail, R.id.lv_output_list, title1).findViewById(R.id.tv_item_output_list_control));
        // For an output that is on, the control opens a dialog confirmed without typing anything,
        // after which the relay reads 0 in the panel's pnl.relay map.
        tap(dialogView().findViewById(R.id.tv_succeed_dialog_confirm));
        waitFor("output 1 off", () -> !on.equals(text(listRow(detail, R.id.lv_output_list, title1), R.id.tv_item_output_list_status)));
        assertEquals(0, runtime("d1002001").getAsJsonObject("pnl").getAsJsonObject("relay").get("1").getAsInt());
    }

    @Test
    public void settingsRenameRebootAndClearPassword() {
        SettingsStore.putBoolean("password_control_save", true);
        Activity detail = openDetail("user", "Warehouse panel");
        // The toolbar's right-hand image opens the device settings inside the same detail
        // activity, so its views are looked up there.
        tap(detail.findViewById(R.id.tb_device_detail).findViewById(R.id.iv_base_toolbar_right_image));
        assertEquals("2.3.1", ((TextView) detail.findViewById(R.id.tv_device_setting_version)).getText().toString());
        ((EditText) detail.findViewById(R.id.et_device_setting_custom)).setText("Harbour store");
        tap(detail.findViewById(R.id.tv_device_setting_confirm));
        // The custom name is stored locally under "deviceCustomName" followed by the tid, here
        // "deviceCustomName" plus "d1100001".
        assertEquals("Harbour store", SettingsStore.getString("deviceCustomNamed1100001"));

        tap(detail.findViewById(R.id.tv_device_setting_restart_tip));
        // The reboot asks for a password, and the test then waits for a message in the AlarmServer
        // whose content is "Rebooting".
        typeAndConfirm("1234");
        waitFor("the reboot", () -> AlarmServer.get().messages().stream()
                .anyMatch(m -> m.has("content") && "Rebooting".equals(m.get("content").getAsString())));

        // After the saved control password is cleared and settings are left with back, the next
        // disarm must show the password field again instead of sending a saved code, and the panel
        // stays armed away.
        tap(detail.findViewById(R.id.tv_device_setting_clear_tip));
        tapText(screen(detail), R.string.device_detail_clear_control_password);
        detail.onBackPressed();
        idle();
        menu(detail, R.string.dialog_device_menu_common_open);
        assertNotNull(dialogView().findViewById(R.id.et_succeed_dialog_password));
        assertEquals("away", areaStat("d1100001", "1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // saving to the gallery decodes the picture
    public void captureComesBackAsAPicture() {
        Activity detail = openDetail("user", "Gate camera");
        menu(detail, R.string.dialog_device_menu_common_capture);
        tap(findText(dialogView(), "ch1"));   // the camera has four channels: a picker first
        waitForText(detail, "Capture ch1");
        List<JsonObject> messages = AlarmServer.get().messages();
        // The newest message the AlarmServer holds must come from the camera's tid, c2000001.
        assertEquals("c2000001", messages.get(messages.size() - 1).get("from").getAsString());
        View picture = findText(screen(detail), "Capture ch1");
        // The picture sits beside its caption in the same parent view, so it is found through the
        // caption's parent.
        View image = ((View) picture.getParent()).findViewById(R.id.iv_item_device_server_content);
        assertEquals(View.VISIBLE, image.getVisibility());
        tap(image);
        // Tapping the image opens a viewer dialog; tapping its clickArea leads to the save toast
        // awaited below.
        tap(latestDialog().findViewById(R.id.clickArea));
        String saved = app().getString(R.string.hm_play_image_save);
        waitFor("the saved picture", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must exist under the external storage directory, in <package
        // name>/download, after the save.
        File[] files = new File(android.os.Environment.getExternalStorageDirectory(),
                app().getPackageName() + "/download").listFiles();
        assertEquals(1, files.length);
    }

    @Test
    public void tabsFilterAndTabEdit() {
        MainActivity main = deviceTab("user");
        tap(main.findViewById(R.id.iv_device_filter));
        View filter = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Clearing all filters and then ticking only the offline box leaves only the offline
        // devices: the Shop panel is listed and the Office panel is not.
        tap(filter.findViewById(R.id.tv_popup_filter_clear_all));
        filter.findViewById(R.id.cb_popup_filter_offline).performClick();   // a check box toggles
        idle();
        assertNotNull(row(main, "Shop panel"));
        assertNull(row(main, "Office panel"));
        tap(filter.findViewById(R.id.tv_popup_filter_select_all));
        assertNotNull(row(main, "Office panel"));

        // Adds the away tab through the tab editor and opens it; the Office and Warehouse panels
        // remain, while the camera and the Shop panel are gone.
        tap(main.findViewById(R.id.iv_device_edit_tab));
        tap(findText(dialogView(), app().getString(R.string.device_tab_away)));
        tap(dialogView().findViewById(R.id.tv_dialog_tab_edit_confirm));
        tap(findText(main.findViewById(R.id.root_device_layout), app().getString(R.string.device_tab_away)));
        assertNotNull(row(main, "Office panel"));
        assertNotNull(row(main, "Warehouse panel"));
        assertNull(row(main, "Gate camera"));
        assertNull(row(main, "Shop panel"));
    }

    @Test
    public void bulkDisarmReachesEveryOnlinePanel() {
        MainActivity main = deviceTab("user");
        // Bulk operation takes one password and sends it with its open button; only the panel that
        // accepts the code changes state.
        tap(main.findViewById(R.id.tv_device_bulk_operation));
        ((EditText) dialogView().findViewById(R.id.et_dialog_bulk_operation_password)).setText("2468");
        tap(dialogView().findViewById(R.id.tv_dialog_bulk_operation_open));
        waitFor("the office panel", () -> "open".equals(areaStat("d1002001", "1")));
        assertEquals("away", areaStat("d1100001", "1"));   // its code is another
    }

    /** Pulls the message list down: the older page is asked for. */
    static void pullDown(Activity detail) {
        SwipeRefreshLayout layout = detail.findViewById(R.id.sv_device_detail_content);
        try {
            // SwipeRefreshLayout keeps the screen's listener in the private field mListener;
            // reading it by reflection and calling onRefresh runs the callback a drag would
            // trigger, without simulating touches. Any reflection failure becomes an
            // AssertionError.
            java.lang.reflect.Field f = layout.getClass().getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void historyPagesBackAndFallsBackToTheOldApi() {
        // 21 notes are pushed so the asserts can split them: the first page should show notes 2 to
        // 21, leaving note 1 and the older "Offices armed" entry for the page fetched by pullDown.
        for (int i = 1; i <= 21; i++) {
            AlarmServer.get().push("police", "d1002001,,text,Patrol note " + i, "im");
        }
        DeviceRoutes.setMessageApi(false);   // a server without /message/last answers 503
        Activity detail = openDetail("user", "Office panel");
        waitForText(detail, "Patrol note 21");
        assertNotNull(findText(screen(detail), "Patrol note 2"));
        assertNull(findText(screen(detail), "Patrol note 1"));
        assertNull(findText(screen(detail), "Offices armed"));
        // Both pages load while the message API answers 503, so the older page also comes through
        // the other listing.
        pullDown(detail);
        waitForText(detail, "Offices armed");
        assertNotNull(findText(screen(detail), "Patrol note 1"));
    }

    /** What the menu and the zone list refuse or leave out. */
    @Test
    public void refusedAndHiddenControls() {
        MainActivity main = deviceTab("user");
        tap(row(main, "Office panel"));
        Activity office = follow(main);
        menu(office, R.string.dialog_device_menu_common_away);   // already armed: only a tip
        assertEquals(app().getString(R.string.device_detail_already_away_tip), ShadowToast.getTextOfLatestToast());
        menu(office, R.string.device_detail_menu_zone);          // no bypass without the admin right
        assertEquals(View.GONE, listRow(office, R.id.lv_zone_list, "1 Office door")
                .findViewById(R.id.tv_item_zone_list_bypass).getVisibility());

        tap(row(main, "Shop panel"));
        Activity shop = follow(main);
        tap(shop.findViewById(R.id.iv_device_detail_menu));       // offline: nothing to command
        assertNull(findText(dialogView(), app().getString(R.string.dialog_device_menu_common_open)));
        assertNull(findText(dialogView(), app().getString(R.string.device_detail_menu_zone)));
        // The check covers every message held, so neither the refused arm nor the offline menu may
        // have sent a command.
        assertTrue("a command was pushed", AlarmServer.get().messages().stream()
                .noneMatch(m -> m.has("format") && "cmd".equals(m.get("format").getAsString())));
    }
}
