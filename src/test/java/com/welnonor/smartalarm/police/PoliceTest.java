/*
 * Robolectric UI tests for the dispatch screens reached from a police account's Home tiles: the
 * alarm task list, one case's detail flow, a maintenance trouble handed to another user, dated
 * records, and arrival checked against the device's location. Each test logs in through openTile,
 * drives widgets with StartHelper's tap, tapText and confirm, and waits for asynchronous loads
 * with waitFor or waitLater. It then checks both what the screen shows and the task records that
 * PoliceRoutes holds. The location test sets a fixed fix on ShadowAMapLocationClient and clears it
 * in a finally block.
 */
package com.welnonor.smartalarm.police;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.ShadowAMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.contact.ContactTest;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.image.ImageSelectorFragment;
import com.welnonor.smartalarm.query.QueryTest;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.PoliceRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.List;

/** Police dispatch from the Home tiles of a police account. */
@RunWith(RobolectricTestRunner.class)
public class PoliceTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of any login that openTile performs.
        freshRun();
    }

    /** Logs in as police and taps the Home tile with the title. */
    static Activity openTile(int title) {
        // loginAs returns the MainActivity. The tile is found by its title text on that screen,
        // and follow returns the activity the tap started, which is where callers look up the list
        // and detail views.
        MainActivity main = loginAs("police");
        tapText(screen(main), title);
        return follow(main);
    }

    static ListView list(Activity screen) {
        // The police tile and the maintenance tile both show their tasks in lv_police, so
        // openTrouble and the transfer test reuse this lookup.
        return screen.findViewById(R.id.lv_police);
    }

    static List<String> ids(ListView list) {
        // Each row becomes "task_id:status", for example "T1001:assigned". A whole list then
        // compares as one string, such as "[T1001:assigned, T1002:finished]", in the adapter's
        // order.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast expects every adapter item to be a Police; any other item type throws
            // ClassCastException.
            Police p = (Police) list.getAdapter().getItem(i);
            ids.add(p.getTask_id() + ":" + p.getStatus());
        }
        return ids;
    }

    static void tab(View tabs, int position) {
        // The tab view's first child is taken as the strip that holds the tabs, so position counts
        // tabs from the left. In the tests, 0 shows all tasks and 3 shows only finished ones.
        tap(((android.view.ViewGroup) ((android.view.ViewGroup) tabs).getChildAt(0)).getChildAt(position));
    }

    /** Lets the answers to requests already sent arrive (the screen reloads on resume and on a new range). */
    static void settle() {
        // Waits a fixed 500 ms of wall-clock time whether or not anything is pending. Each pass
        // idles the main looper and then sleeps 10 ms, about 50 rounds, so answers from background
        // threads get posted and run.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, which keeps the checked
                // exception out of every caller's signature.
                throw new AssertionError(e);
            }
        }
    }

    public static List<String> titles(AMap map) {
        List<String> titles = new ArrayList<>();
        // Only markers on screen are collected, which is why the map test moves the camera onto
        // the site before waiting for titles.
        map.getMapScreenMarkers().forEach(m -> titles.add(m.getTitle()));
        return titles;
    }

    /** waitFor, letting the screen's delayed refreshes fall due. */
    static void waitLater(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll advances the main looper's clock by 100 ms, so postDelayed refreshes run
            // without waiting real time. Plain waitFor would run only work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The detail's loads on opening (resume and show) answered and drawn, so none lands after a later one. */
    static void drawn() {
        answered();
        // Gives delayed redraws 500 ms of looper time after the pending answers arrive. This stops
        // a late load from overwriting the state a later tap produces.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The detail merges the server's record into the listed case; what that record leaves out stays. */
    @Test
    public void aMergedRecordWithoutCoordinatesKeepsTheListedOnes() {
        // The listed case has lat 30.5, quality 4 and status assigned. The server record carries
        // only status accepted. Fields the first argument of combine sets win, and absent ones
        // fall back to the listed case.
        Police listed = new Gson().fromJson("{\"location_lat\":30.5,\"evaluate_quality\":4,\"status\":\"assigned\"}", Police.class);
        Police merged = Police.combine(new Gson().fromJson("{\"status\":\"accepted\"}", Police.class), listed);
        // A delta of 0 works because 30.5 is exact as a float.
        assertEquals(30.5f, merged.getLocation_lat(), 0);
        assertEquals(4, merged.getEvaluateQuality());
        assertEquals("accepted", merged.getStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void taskListFiltersSearchesAndAccepts() throws Exception {
        Activity screen = openTile(R.string.home_function_police);
        ListView list = list(screen);
        // Both tasks start in the order assigned, then finished.
        waitFor("the alarm list", () -> list.getAdapter().getCount() == 2);
        answered();
        assertEquals("[T1001:assigned, T1002:finished]", ids(list).toString());

        tab(screen.findViewById(R.id.tab_police), 3);
        waitFor("finished tab", () -> ids(list).toString().equals("[T1002:finished]"));
        tab(screen.findViewById(R.id.tab_police), 0);
        waitFor("all again", () -> list.getAdapter().getCount() == 2);

        // The second toolbar icon toggles the compact row layout, which has
        // tv_police_list_simple_id. The second tap restores the full rows that the accept step
        // below uses.
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));
        assertNotNull(list.getChildAt(0).findViewById(R.id.tv_police_list_simple_id));
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));

        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        ((EditText) dialogView().findViewById(R.id.et_dialog_police_search_input)).setText("00001002");
        // Searching for the client code "00001002" narrows the list to T1002 alone.
        tap(dialogView().findViewById(R.id.tv_dialog_police_search_confirm));
        waitFor("search result", () -> ids(list).toString().equals("[T1002:finished]"));

        // the scan reads the client from a picture of the client's code
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        tap(dialogView().findViewById(R.id.iv_dialog_police_search_scan));
        tap(screen.findViewById(R.id.btn_scan_bitmap_picture));
        // The image chooser started for a result is answered with a QR picture that encodes
        // "client,00001001", which filters the list to T1001.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(QueryTest.qrPicture("client,00001001")));
        waitFor("scan result", () -> ids(list).toString().equals("[T1001:assigned]"));

        // Accepting from a row takes effect only after the snackbar's action is tapped.
        tap(list.getChildAt(0).findViewById(R.id.tv_police_list_accept));
        tap(screen.findViewById(com.google.android.material.R.id.snackbar_action));
        waitFor("accepted", () -> ids(list).contains("T1001:accepted"));
        // The change reaches the server record as well as the row.
        assertEquals("accepted", PoliceRoutes.task("T1001").get("status").getAsString());
        waitFor("the reporter told", () -> !PoliceRoutes.sent().isEmpty());
        // After an accept, a message whose body contains "caseChange" is sent.
        assertTrue(PoliceRoutes.sent().get(0).get("body").getAsString().contains("caseChange"));
    }

    @Test
    public void detailAcceptArriveFinishAndEvaluate() {
        Activity screen = openTile(R.string.home_function_police);
        ListView list = list(screen);
        waitLater("the alarm list", () -> list.getAdapter().getCount() == 2);
        // Tapping the id opens the detail inside the same activity, so its buttons are found on
        // screen.
        tap(list.getChildAt(0).findViewById(R.id.tv_police_list_id));
        View accept = screen.findViewById(R.id.tv_police_detail_accept);
        waitLater("the detail", () -> accept != null && accept.isShown());
        // Lets the detail's opening loads finish first, otherwise they could land after the accept
        // and redraw the older state.
        drawn();

        tap(accept);
        confirm();
        View arrive = screen.findViewById(R.id.tv_police_detail_arrive);
        // Accepting stamps incharge_time on the task and brings up the arrive button. Arriving
        // stamps arrive_time.
        waitLater("accepted", () -> PoliceRoutes.task("T1001").has("incharge_time") && arrive.isShown());
        tap(arrive);
        confirm();
        View finish = screen.findViewById(R.id.tv_police_detail_finish);
        waitLater("arrived", () -> PoliceRoutes.task("T1001").has("arrive_time") && finish.isShown());

        ((EditText) screen.findViewById(R.id.et_police_detail_result)).setText("Door checked, all clear");
        tap(finish);
        confirm();
        View evaluate = screen.findViewById(R.id.tv_police_detail_evaluate);
        waitLater("finished", () -> "finished".equals(PoliceRoutes.task("T1001").get("status").getAsString())
                && evaluate.isShown());
        assertEquals("Door checked, all clear", PoliceRoutes.task("T1001").get("note").getAsString());

        tap(evaluate);
        // The evaluate dialog's custom view holds the QR image as its first child. Decoding it
        // gives "evaluate,alarm,T1001,C5001".
        ImageView code = (ImageView) ((ViewGroup) ((AlertDialog) latestDialog()).findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("evaluate,alarm,T1001,C5001",
                ScanBitmapFragment.decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void transferHandsTheTroubleToAnotherUser() {
        Activity screen = openTile(R.string.home_function_maintain);
        ListView list = list(screen);
        waitLater("the trouble list", () -> list.getAdapter().getCount() == 2);
        tap(list.getChildAt(0).findViewById(R.id.tv_police_list_id));
        View accept = screen.findViewById(R.id.tv_police_detail_accept);
        waitLater("the detail", () -> accept != null && accept.isShown());
        drawn();
        tap(accept);
        confirm();
        View transfer = screen.findViewById(R.id.tv_police_detail_transfer);
        waitLater("accepted", () -> transfer.isShown());
        tap(transfer);
        // Picking a user closes T2001 as finished and creates T2001-1 with that user's id as tid.
        tap(findText(dialogView(), "Li Ming"));
        waitLater("transferred", () -> PoliceRoutes.task("T2001-1") != null);
        assertEquals("finished", PoliceRoutes.task("T2001").get("status").getAsString());
        assertEquals("u1001", PoliceRoutes.task("T2001-1").get("tid").getAsString());
    }

    @Test
    public void recordsForADateRangeSortedAndFilteredByName() {
        Activity screen = openTile(R.string.home_function_history);
        ListView list = screen.findViewById(R.id.lv_police_record);
        // The records screen first loads today's alarm records, two of them.
        waitFor("today's alarm records", () -> list.getAdapter().getCount() == 2);
        // Reloads on resume must land before the tab switch, or they would replace the inspect
        // records with alarm ones.
        settle();
        tab(screen.findViewById(R.id.tab_police_record), 2);
        waitFor("today's inspect records", () -> list.getAdapter().getCount() == 1);
        tab(screen.findViewById(R.id.tab_police_record), 0);
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        // Confirming the range dialog without changes reloads, and the count is again two.
        tapText(dialogView(), R.string.date_range_dialog_confirm);
        waitFor("alarm records", () -> list.getAdapter().getCount() == 2);
        settle();

        // After sorting, the assigned record comes first.
        tap(screen.findViewById(R.id.iv_police_record_sort));
        assertEquals("assigned", ((Police) list.getAdapter().getItem(0)).getStatus());
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));
        tap(findText(dialogView(), "Patrol Zhao"));
        tap(dialogView().findViewById(R.id.tv_dialog_selection_confirm));
        // Checked at once, without waiting, so the name filter acts on the loaded list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("T1002", ((Police) list.getAdapter().getItem(0)).getTask_id());
    }

    /** The maintenance tile's trouble T2002 (to be reached within 300 m), its detail opened. */
    static Activity openTrouble() {
        Activity screen = openTile(R.string.home_function_maintain);
        ListView list = list(screen);
        waitLater("the trouble list", () -> list.getAdapter().getCount() == 2);
        answered();
        // Switches to compact rows and opens the second row, T2002.
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));
        tap(list.getChildAt(1).findViewById(R.id.tv_police_list_simple_id));
        waitLater("the detail", () -> screen.findViewById(R.id.tv_police_detail_arrive) != null
                && screen.findViewById(R.id.tv_police_detail_arrive).isShown());
        return screen;
    }

    /** With location refused, arrival on a case with a range says the position is not known. */
    @Test
    public void arrivalWithoutLocationPermissionSaysThePositionIsUnknown() {
        Activity screen = openTrouble();
        // No location permission was granted here, so the position cannot be known.
        tap(screen.findViewById(R.id.tv_police_detail_arrive));
        confirm();
        waitLater("refused", () -> app().getString(R.string.police_detail_arrive_current_location_empty)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A refused arrival leaves the task without arrive_time.
        assertFalse(PoliceRoutes.task("T2002").has("arrive_time"));
    }

    /**
     * A trouble that must be reached (within 300 m): the map shows it with the nearby worker and
     * the route from the device's fix; arrival is refused from afar and taken at the site; the
     * task is finished with a photo from the gallery and a note.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arriveNearTheSiteAndFinishWithPhotos() throws Exception {
        // Location covers the arrival checks. Storage lets the gallery read the photo.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/Camera/siren.jpg");
        photo.getParentFile().mkdirs();
        // A 64×48 solid-colour JPEG is written, and its width is checked again after upload.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffaa3322);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery provider is registered under the MediaStore authority and lists only this
        // file.
        ContactTest.Gallery.FILES.clear();
        ContactTest.Gallery.FILES.add(photo);
        Robolectric.setupContentProvider(ContactTest.Gallery.class, MediaStore.AUTHORITY);
        // The first fix is far from the site, so the first arrival must be refused.
        ShadowAMapLocationClient.setPosition(31.2500, 121.5000);
        // The finally block clears the fix, so later tests don't inherit a position.
        try {
            Activity screen = openTrouble();
            View arrive = screen.findViewById(R.id.tv_police_detail_arrive);

            AMap map = ((MapView) screen.findViewById(R.id.mv_police_detail_map)).getMap();
            // The site is converted with CoordConverter, the same conversion used for the near
            // point below, and the camera is zoomed to 12 so the site, the worker and the route
            // markers are on screen.
            double[] site = CoordConverter.convert(31.2400, 121.4900);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(site[0], site[1]), 12));
            // the site, the worker nearby and the route's start and end
            waitLater("the map", () -> titles(map).containsAll(List.of(app().getString(
                    R.string.police_detail_map_alarm_title), "Patrol Zhao", "起点", "终点")));

            tap(arrive);
            confirm();
            waitLater("refused", () -> app().getString(R.string.police_detail_arrive_far_location)
                    .equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(PoliceRoutes.task("T2002").has("arrive_time"));
            // The near point is 0.0001° away in each axis, about 11 m north and 9.5 m east,
            // roughly 15 m in all, well inside 300 m.
            double[] near = CoordConverter.convert(31.2401, 121.4901);
            ShadowAMapLocationClient.setPosition(near[0], near[1]);
            tap(arrive);
            confirm();
            View finish = screen.findViewById(R.id.tv_police_detail_finish);
            waitLater("arrived", () -> PoliceRoutes.task("T2002").has("arrive_time") && finish.isShown());

            GridView images = screen.findViewById(R.id.gv_police_detail_image);
            // The first cell of the photo grid opens the image selector fragment.
            tap(images.getChildAt(0));
            Fragment selector = ((FragmentActivity) screen).getSupportFragmentManager()
                    .findFragmentByTag(ImageSelectorFragment.class.getName());
            GridView gallery = selector.getView().findViewById(R.id.gv_image_select);
            // The selector shows two cells for one file, so the photo sits at position 1.
            waitFor("the gallery", () -> gallery.getAdapter().getCount() == 2);
            gallery.performItemClick(null, 1, 1);
            // The toolbar's right-hand text confirms the selection, and the photo grid grows from
            // one cell to two.
            tap(selector.getView().findViewById(R.id.tv_base_toolbar_right_text));
            waitLater("the photo", () -> images.getAdapter().getCount() == 2);
            ((EditText) screen.findViewById(R.id.et_police_detail_result)).setText("Siren replaced");
            tap(finish);
            confirm();
            waitLater("finished", () -> "finished".equals(PoliceRoutes.task("T2002").get("status").getAsString()));
            assertEquals("Siren replaced", PoliceRoutes.task("T2002").get("note").getAsString());
            JsonObject pushed = AlarmServer.get().messages().stream()
                    .filter(m -> m.has("format") && "cim".equals(m.get("format").getAsString())).reduce((a, b) -> b).get();
            assertEquals("g40001", pushed.get("to").getAsString());
            JsonObject root = JsonParser.parseString(pushed.get("body").getAsString()).getAsJsonObject();
            assertEquals("T2002", root.get("TaskId").getAsString());
            // The first content item's data is Base64 JPEG. A width of 64 shows that the gallery
            // photo was the one sent.
            byte[] jpeg = Base64.decode(root.getAsJsonArray("content").get(0).getAsJsonObject().get("data").getAsString(), Base64.DEFAULT);
            assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

            screen.onBackPressed();
            // Going back reloads the list, and T2002 now shows as finished.
            waitLater("listed as finished", () -> ids(list(screen)).contains("T2002:finished"));
        } finally {
            // Runs even when an assertion fails.
            ShadowAMapLocationClient.clearPosition();
        }
    }
}
