/*
 * Exercises the inspection screens reached from the Home tile of the user account: the work order
 * list with its tabs, search and accept, the applications list and detail, creating an application
 * with a photo, the order detail's accept, arrive, finish and transfer steps, and the order map.
 * The static helpers chain together: openInspection opens the list, openOrder narrows it to R1001
 * and opens the detail, newApplication fills a form, and galleryWithAPicture plus addPhoto supply
 * a photo. Server state is checked through InspectRoutes, PoliceRoutes and FileRoutes. waitLater
 * advances the main looper's clock on each poll for work that is posted with a delay.
 */
package com.welnonor.smartalarm.inspect;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.ShadowAMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.contact.ContactTest;
import com.welnonor.smartalarm.contact.ContactTest.Gallery;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.police.PoliceTest;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.standin.FileRoutes;
import com.welnonor.standin.InspectRoutes;
import com.welnonor.standin.PoliceRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Inspection work orders from the Home tiles of an ordinary account. */
@RunWith(RobolectricTestRunner.class)
public class InspectTest {

    @Before
    public void setUp() {
        // Each test begins by calling freshRun, and the helpers below assume a run that was
        // started this way.
        freshRun();
    }

    static Activity openInspection() {
        MainActivity main = loginAs("user");
        // The inspection tile is found by its label and not by its id.
        tapText(screen(main), R.string.home_function_inspection);
        Activity screen = follow(main);
        // Advancing the main looper by 150 ms lets work posted with a short delay on opening run
        // before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return screen;
    }

    /**
     * Lists each order as taskId:status, for example W1001:assigned, so a single string check
     * covers both which orders are shown and their state.
     */
    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to Police, the type the order rows hold.
            Police p = (Police) list.getAdapter().getItem(i);
            ids.add(p.getTaskId() + ":" + p.getStatus());
        }
        return ids;
    }

    @Test
    public void workOrderListTabsAndAccept() {
        Activity screen = openInspection();
        ListView list = screen.findViewById(R.id.lv_inspect_list);
        // Both the assigned W1001 and the finished W1002 must be listed before the tabs are used.
        waitFor("the orders", () -> ids(list).contains("W1001:assigned") && ids(list).contains("W1002:finished"));

        // The tab layout's first child holds the tab views; judging by what the list shows after
        // each tap, child 3 is the finished tab and child 0 the all tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_inspect)).getChildAt(0);
        tap(tabs.getChildAt(3));
        waitFor("finished tab", () -> ids(list).contains("W1002:finished") && !ids(list).contains("W1001:assigned"));
        // On the finished tab every row must end in :finished.
        assertTrue(ids(list).stream().allMatch(id -> id.endsWith(":finished")));
        tap(tabs.getChildAt(0));
        waitFor("all tab", () -> ids(list).contains("W1001:assigned"));

        // The toolbar's right image opens a popup menu whose search entry shows a dialog that
        // searches by request id.
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), R.string.inspect_more_menu_search);
        ((EditText) dialogView().findViewById(R.id.et_dialog_search2_req_id)).setText("R1001");
        tap(dialogView().findViewById(R.id.tv_dialog_search2_confirm));
        // R1001 narrows the list to exactly one row, order W1001.
        waitFor("the search", () -> ids(list).equals(List.of("W1001:assigned")));
        tap(list.getChildAt(0).findViewById(R.id.tv_inspect_list_accept));
        // Accept is confirmed through the snackbar's action, not through a dialog.
        tap(screen.findViewById(com.google.android.material.R.id.snackbar_action));
        waitFor("accepted", () -> ids(list).contains("W1001:accepted"));
        JsonArray log = InspectRoutes.processLog("R1001");
        // The last entry of R1001's process log must be in state accept.
        assertEquals("accept", log.get(log.size() - 1).getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void applicationListAndDetail() {
        Activity screen = openInspection();
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        // The mine entry opens the list of applications, of which four are expected.
        tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), R.string.inspect_more_menu_mine);
        ListView list = screen.findViewById(R.id.lv_inspect_apply_list);
        waitFor("the applications", () -> list != null && list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // Tapping the id of the first row opens that application's detail.
        tap(list.getChildAt(0).findViewById(R.id.tv_item_inspect_apply_list_id));
        TextView status = screen.findViewById(R.id.tv_inspect_apply_detail_status);
        ListView process = screen.findViewById(R.id.lv_inspect_apply_detail_process);
        // The detail is ready when its status reads submitted and its process list holds one
        // entry.
        waitFor("the detail", () -> status != null && "submitted".contentEquals(status.getText())
                && process.getAdapter().getCount() == 1);
        RecyclerView pictures = screen.findViewById(R.id.rv_inspect_apply_detail_picture);
        assertEquals(1, pictures.getAdapter().getItemCount());
        // The request content must include the user id 00001001.
        assertTrue(((TextView) screen.findViewById(R.id.tv_inspect_apply_detail_request_content)).getText()
                .toString().contains("00001001"));
    }

    /** The page on top of the screen's stack. */
    static Fragment top(Activity screen) {
        // FragmentManager lists added fragments in the order they were added, so the last one is
        // taken as the page on top; an empty list would throw.
        List<Fragment> all = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /** A gallery with one camera-sized photo (of noise, which JPEG hardly shrinks), which the app may read. */
    static void galleryWithAPicture() throws Exception {
        // Read and write storage are granted so the app may open the gallery's file.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the file list first leaves only this picture. Calling the helper a second time,
        // as the new-application test does, writes the deleted panel.jpg again.
        Gallery.FILES.clear();
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // A Random seeded with 7 gives the same noise each run, so the JPEG size repeats; 1600 *
        // 1200 = 1920000 ints fill the bitmap row by row with a stride of 1600.
        int[] pixels = new Random(7).ints(1600 * 1200).toArray();
        photo.setPixels(pixels, 0, 1600, 0, 0, 1600, 1200);
        // The photo is written at JPEG quality 90 to the file ContactTest.picture returns for
        // Camera/panel.jpg, the file deleted later in the new-application test.
        try (FileOutputStream out = new FileOutputStream(ContactTest.picture("Camera", "panel.jpg", 0xff3366aa))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers Gallery as the provider for MediaStore.AUTHORITY so the app's picker queries
        // read from it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Taps the grid's add cell and picks the gallery's picture (after the camera tile). */
    static void addPhoto(Activity screen, GridView grid) {
        // The add cell is the last grid item: with only the add cell the count is 1 and add is 0.
        int add = grid.getAdapter().getCount() - 1;
        // performItemClick is called with a null view because the listener goes by position.
        grid.performItemClick(null, add, add);
        idle();
        Fragment picker = top(screen);
        GridView pictures = picker.getView().findViewById(R.id.gv_image_select);
        // The picker shows two cells, the camera tile and the one picture, so position 1 is the
        // picture.
        waitFor("the gallery", () -> pictures.getAdapter().getCount() == 2);
        pictures.performItemClick(null, 1, 1);
        // The picker's toolbar text confirms the selection.
        tap(picker.getView().findViewById(R.id.tv_base_toolbar_right_text));
        // The photo goes in ahead of the add cell, so the count grows from add + 1 to add + 2; on
        // a new form that is from 1 to 2.
        waitFor("the photo", () -> grid.getAdapter().getCount() == add + 2);
    }

    /** A new application's form, its user searched and a photo added. */
    static View newApplication(Activity screen) {
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), R.string.inspect_more_menu_new);
        // After the menu tap the new form is the top fragment.
        View form = top(screen).getView();
        ((EditText) form.findViewById(R.id.et_inspect_edit_user_id)).setText("00001002");
        // Searching user 00001002 is expected to fill the name field with Harbour shop.
        tap(form.findViewById(R.id.tv_inspect_edit_search));
        EditText name = form.findViewById(R.id.et_inspect_edit_name);
        waitFor("the user", () -> "Harbour shop".contentEquals(name.getText()));
        GridView photos = form.findViewById(R.id.gv_inspect_edit_image);
        // A new form's grid holds only the add cell.
        assertEquals(1, photos.getAdapter().getCount());
        addPhoto(screen, photos);
        return form;
    }

    /** A JPEG within the 90 KB that the screens keep a picture to with their compress switch off. */
    static boolean jpeg(String fid) {
        byte[] file = FileRoutes.file(fid);
        // Checks that the file exists on the file server, is at most 90 * 1024 = 92160 bytes, and
        // starts with 0xFF 0xD8, the JPEG start-of-image marker. A full 1600 x 1200 noise photo is
        // expected not to fit, so passing shows the uploaded image was reduced.
        return file != null && file.length > 2 && file.length <= 90 * 1024 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newApplicationIsStoredAndFoundInTheList() throws Exception {
        galleryWithAPicture();
        Activity screen = openInspection();
        View form = newApplication(screen);

        // without a content the application is refused
        tap(form.findViewById(R.id.tv_base_toolbar_right_text));
        // The submit is refused with the empty-content toast before any upload.
        assertEquals(app().getString(R.string.inspect_edit_content_empty_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_inspect_edit_content)).setText("Shop panel offline at night");
        // a photo deleted before the submit fails the upload, and the form stays
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Camera/panel.jpg");
        // The delete must succeed, which confirms that the picked photo lives at this path.
        assertTrue(photo.delete());
        tap(form.findViewById(R.id.tv_base_toolbar_right_text));
        waitFor("the upload failure", () -> app().getString(R.string.inspect_edit_upload_picture_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The form is still on top, so nothing was submitted.
        assertEquals(form, top(screen).getView());
        // Writing the gallery again puts panel.jpg back so that the second submit can upload it.
        galleryWithAPicture();
        tap(form.findViewById(R.id.tv_base_toolbar_right_text));
        // The new application is expected under id A1005, and the form leaving the top shows the
        // page has moved on.
        waitFor("the application", () -> InspectRoutes.applicationOf("A1005") != null && !top(screen).getView().equals(form));
        JsonObject stored = InspectRoutes.applicationOf("A1005");
        assertEquals("00001002", stored.get("userId").getAsString());
        assertEquals("Shop panel offline at night", stored.get("content").getAsString());
        assertEquals(1, stored.getAsJsonArray("images").size());
        // The stored image id must name a JPEG that fits the 90 KB limit.
        assertTrue(jpeg(stored.getAsJsonArray("images").get(0).getAsString()));

        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), R.string.inspect_more_menu_mine);
        View applications = top(screen).getView();
        ListView list = applications.findViewById(R.id.lv_inspect_apply_list);
        // The list must now hold five: the four from before plus A1005.
        waitFor("the new application", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // The applications page has its own toolbar button, which opens a search by user id.
        tap(applications.findViewById(R.id.iv_base_toolbar_right_image));
        ((EditText) dialogView().findViewById(R.id.et_dialog_search_user_id)).setText("00001002");
        tap(dialogView().findViewById(R.id.tv_dialog_search_confirm));
        waitFor("the search", () -> list.getAdapter().getCount() == 2);
        // Searching 00001002 leaves two rows, and A1005 is the second of them.
        assertEquals("A1005", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_inspect_apply_list_id)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applicationLeftDuringItsUploadIsStillStored() throws Exception {
        galleryWithAPicture();
        Activity screen = openInspection();
        View form = newApplication(screen);
        ((EditText) form.findViewById(R.id.et_inspect_edit_content)).setText("Siren fault");
        tap(form.findViewById(R.id.tv_base_toolbar_right_text));
        // The screen is destroyed right after the submit, and the upload and storing must still
        // complete.
        controllerOf(screen).pause().stop().destroy();
        waitFor("the application", () -> InspectRoutes.applicationOf("A1005") != null);
        answered();
    }

    /** The list narrowed to order R1001 by the search, its detail opened. */
    static Activity openOrder() {
        Activity screen = openInspection();
        ListView list = screen.findViewById(R.id.lv_inspect_list);
        // the first list settles first: a late answer to it would land in the search's list
        waitFor("the orders", () -> ids(list).contains("W1001:assigned") && ids(list).contains("W1002:finished"));
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), R.string.inspect_more_menu_search);
        ((EditText) dialogView().findViewById(R.id.et_dialog_search2_req_id)).setText("R1001");
        tap(dialogView().findViewById(R.id.tv_dialog_search2_confirm));
        waitFor("the search", () -> ids(list).equals(List.of("W1001:assigned")));
        // Tapping the order id opens the order's detail on the same screen.
        tap(list.getChildAt(0).findViewById(R.id.tv_inspect_list_id));
        return screen;
    }

    static void waitLater(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Every poll first moves the main looper's clock on by 100 ms, so conditions that wait
            // on delayed posts can become true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orderDetailLogPicturesAcceptArriveFinish() throws Exception {
        galleryWithAPicture();
        Activity screen = openOrder();
        View accept = screen.findViewById(R.id.tv_inspect_detail_accept);
        ListView log = screen.findViewById(R.id.lv_inspect_detail_process);
        RecyclerView pictures = screen.findViewById(R.id.rv_inspect_detail_picture);
        TextView request = screen.findViewById(R.id.tv_inspect_detail_request_content);
        // The detail is ready when accept is shown and the log, the pictures and the request
        // content have all loaded.
        waitLater("the detail", () -> accept != null && accept.isShown() && log.getAdapter().getCount() == 1
                && pictures.getAdapter().getItemCount() == 1 && request.getText().length() > 0);
        // the application the order came from
        String shown = request.getText().toString();
        // The request time is expected on today's date at 08:40:00, formatted as yyyy-MM-dd in
        // Locale.US.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Each label and its value are joined by a full-width colon, so an ASCII colon would not
        // match.
        assertTrue(shown, shown.contains(app().getString(R.string.task_detail_request_time) + "：" + today + " 08:40:00"));
        assertTrue(shown, shown.contains(app().getString(R.string.task_detail_request_user_id) + "：00001001"));
        assertTrue(shown, shown.contains(app().getString(R.string.task_detail_request_contact) + "：Chen Jie"));

        tap(accept);
        confirm();
        View arrive = screen.findViewById(R.id.tv_inspect_detail_arrive);
        // After accept the arrive button shows and the log grows from 1 entry to 2.
        waitLater("accepted", () -> arrive.isShown() && log.getAdapter().getCount() == 2);
        tap(arrive);
        confirm();
        View finish = screen.findViewById(R.id.tv_inspect_detail_finish);
        // Arrival is confirmed by the arrive_time field on the server's task, after which the
        // process log holds 3 entries.
        waitLater("arrived", () -> finish.isShown() && PoliceRoutes.task("W1001").has("arrive_time"));
        assertEquals(3, InspectRoutes.processLog("R1001").size());

        // finished with a photo and a signature: both uploaded and listed with the order's pictures
        addPhoto(screen, screen.findViewById(R.id.gv_inspect_detail_image));
        // Tapping the signature image opens a dialog with a drawing pad.
        tap(screen.findViewById(R.id.iv_inspect_detail_signature));
        View pad = dialogView().findViewById(R.id.sv_dialog_signature);
        // One stroke from (10,10) to (60,40) over 100 ms gives the pad something to save.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        tap(dialogView().findViewById(R.id.tv_dialog_signature_confirm));
        ((EditText) screen.findViewById(R.id.et_inspect_detail_result)).setText("All zones tested");
        tap(finish);
        confirm();
        // The pictures grow from 1 to 3: the original plus the added photo and the signature.
        waitLater("finished", () -> "finished".equals(PoliceRoutes.task("W1001").get("status").getAsString())
                && pictures.getAdapter().getItemCount() == 3);
        JsonObject order = PoliceRoutes.task("W1001");
        JsonArray images = order.getAsJsonArray("images");
        // images[1] is the added photo and images[2] the signature, which is also stored as sign.
        assertTrue(jpeg(images.get(1).getAsString()));
        assertEquals(images.get(2).getAsString(), order.get("sign").getAsString());
        assertTrue(jpeg(order.get("sign").getAsString()));
        // Entry 3 of the process log is finish, after the three earlier entries.
        assertEquals("finish", InspectRoutes.processLog("R1001").get(3).getAsJsonObject().get("state").getAsString());
    }

    /** Taps a step of the order, confirms it, and waits for the next step's button. */
    static View step(Activity screen, View button, int next) {
        tap(button);
        confirm();
        // next is a view id, and the returned view is the following step's button, so calls can be
        // nested as in the finish test.
        View shown = screen.findViewById(next);
        waitLater("the next step", shown::isShown);
        return shown;
    }

    @Test
    public void orderFinishedAfterLeavingItsPageIsStillFinished() {
        Activity screen = openOrder();
        View accept = screen.findViewById(R.id.tv_inspect_detail_accept);
        waitLater("the detail", () -> accept != null && accept.isShown());
        // Nested steps: accept brings up arrive, and arrive brings up finish.
        View finish = step(screen, step(screen, accept, R.id.tv_inspect_detail_arrive), R.id.tv_inspect_detail_finish);
        ((EditText) screen.findViewById(R.id.et_inspect_detail_result)).setText("All zones tested");
        tap(finish);
        confirm();
        // The screen is destroyed right after the confirm, and the finish must still reach the
        // server.
        controllerOf(screen).pause().stop().destroy();
        waitFor("finished", () -> "finished".equals(PoliceRoutes.task("W1001").get("status").getAsString()));
        answered();
    }

    @Test
    public void orderTransfer() {
        Activity screen = openOrder();
        View accept = screen.findViewById(R.id.tv_inspect_detail_accept);
        waitLater("the detail", () -> accept != null && accept.isShown());
        // After accept the transfer button is tapped, and the dialog lists the candidates by name.
        tap(step(screen, accept, R.id.tv_inspect_detail_transfer));
        tap(findText(dialogView(), "Duty officer Wang"));
        // The transfer is expected to create task W1001-1 for u2001 and to mark W1001 as finished.
        waitLater("transferred", () -> PoliceRoutes.task("W1001-1") != null);
        assertEquals("u2001", PoliceRoutes.task("W1001-1").get("tid").getAsString());
        assertEquals("finished", PoliceRoutes.task("W1001").get("status").getAsString());
    }

    @Test
    public void orderMapShowsTheSiteNearbyUsersAndTheRoute() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The location shadow reports a fixed position, and the finally block clears it so that
        // later tests do not inherit it.
        ShadowAMapLocationClient.setPosition(31.2450, 121.4900);
        try {
            Activity screen = openInspection();
            ListView list = screen.findViewById(R.id.lv_inspect_list);
            waitFor("the orders", () -> ids(list).contains("W1003:assigned"));
            answered();
            tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
            tapText(shadowOf(app()).getLatestPopupWindow().getContentView(), R.string.inspect_more_menu_search);
            ((EditText) dialogView().findViewById(R.id.et_dialog_search2_req_id)).setText("R1003");
            tap(dialogView().findViewById(R.id.tv_dialog_search2_confirm));
            waitFor("the search", () -> ids(list).equals(List.of("W1003:assigned")));
            tap(list.getChildAt(0).findViewById(R.id.tv_inspect_list_id));
            View accept = screen.findViewById(R.id.tv_inspect_detail_accept);
            waitLater("the detail", () -> accept != null && accept.isShown());

            AMap map = ((MapView) screen.findViewById(R.id.mv_inspect_detail_map)).getMap();
            // CoordConverter.convert returns latitude at index 0 and longitude at index 1, which
            // are used for the map's LatLng.
            double[] site = CoordConverter.convert(31.2350, 121.4800);
            // The camera is centred on the converted site at zoom level 12.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(site[0], site[1]), 12));
            // the site, the users nearby and the route's start and end
            waitLater("the map", () -> PoliceTest.titles(map).containsAll(List.of(app().getString(
                    R.string.police_detail_map_alarm_title), "Duty officer Wang", "Patrol Zhao", "起点", "终点")));
        } finally {
            // Clears the position even when an assertion above has failed.
            ShadowAMapLocationClient.clearPosition();
        }
    }
}
