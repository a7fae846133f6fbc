/*
 * Drives the query screens end to end under Robolectric by tapping real views. Each test logs in
 * through StartHelper, opens the query form from the Home tile, then moves through search, result
 * list, detail, editing, alarm records, adding a user, the map and QR scanning. The static helpers
 * find the visible top fragment, read list rows as text joined by '|', fake a pull-up drag and
 * fill dialog fields by their hint. Results are checked on screen and in the QueryRoutes store,
 * read as JSON.
 */
package com.welnonor.smartalarm.query;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.repair.RepairFragment;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.standin.QueryRoutes;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Query from Home tile 103 against the stand-in's client store. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    /**
     * Runs before every test, so each test starts from freshRun's state rather than from what the
     * previous test left behind.
     */
    @Before
    public void setUp() {
        freshRun();
    }

    /** Logs in and taps the query tile: the query form, its mode probed. */
    static FragmentActivity openQuery(String user) {
        // The login name picks the role: "user" reaches the plain QueryFragment form and "police"
        // the custom one, as the custom-title check and the custom list and detail screens in
        // later tests show.
        MainActivity main = loginAs(user);
        tapText(screen(main), R.string.home_function_query);
        // follow returns the activity the tile started; it is cast to FragmentActivity so that top
        // can read its support fragment manager.
        FragmentActivity query = (FragmentActivity) follow(main);
        // The form counts as ready only when the visible top fragment is a QueryFragment and the
        // tv_query_id view exists.
        waitFor("the mode probe", () -> top(query) instanceof QueryFragment && ((TextView) query.findViewById(R.id.tv_query_id)) != null);
        // After the form appears, 30 rounds of idle() plus a 10 ms sleep give roughly 300 ms of
        // wall time for the mode probe to settle before any test types.
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
        return query;
    }

    /**
     * Walks the manager's fragment list from last to first and returns the first visible one, so
     * the latest shown screen wins and hidden fragments are skipped. For [form, detail] with both
     * visible it returns detail; with none visible it returns null.
     */
    static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /**
     * Waits, using the class's simple name as the wait label, until the visible top fragment is of
     * the given type, then looks it up again and casts it.
     */
    static <T extends Fragment> T waitTop(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(top(activity)));
        return type.cast(top(activity));
    }

    /**
     * Sleeps 10 ms so background threads get real time between idle() calls. An interrupt becomes
     * an AssertionError, which fails the test and spares callers a throws clause.
     */
    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets both fields of the visible form, so passing "" clears the other one. In these tests an
     * id alone leads to a detail screen and a name alone to a result list.
     */
    static void search(FragmentActivity query, String id, String name) {
        View form = top(query).getView();
        ((EditText) form.findViewById(R.id.et_query_id)).setText(id);
        ((EditText) form.findViewById(R.id.et_query_name)).setText(name);
        tap(form.findViewById(R.id.tv_query_search));
    }

    /** The texts of every row the list's adapter holds, as the rows show them. */
    static String rows(ListView list) {
        // Each row is rebuilt through getView with no recycled view, and its visible texts are
        // joined by '|' with a newline after the row, e.g. "用户编号|00001001|\n". With no adapter the
        // result is "".
        StringBuilder sb = new StringBuilder();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), sb);
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same text walk as rows, for any single view such as a dialog's content.
     */
    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    /**
     * Depth-first walk. A visible TextView, EditText included, adds its text and a '|' and is not
     * searched further. Visibility is checked on that TextView alone, not on the groups that hold
     * it.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Rows the list holds (its footers not counted). */
    static int count(ListView list) {
        // ListView.getCount includes header and footer views, so both are subtracted. A page of
        // 100 rows with one footer gives 101 - 1 - 0 = 100.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Scrolls the list to its end and pulls up past the footer, as a finger does. */
    static void pullUp(Fragment f, int refreshId, ListView list) {
        // Selecting the last position, footer included, scrolls to the end so the drag starts at
        // the bottom of the list.
        list.setSelection(list.getCount() - 1);
        idle();
        View refresh = f.getView().findViewById(refreshId);
        // All four events share t as their down time. y goes 400, then 300, then 0, and the finger
        // lifts at 0: an upward drag of 400 px over 150 ms.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 0, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 0, 0));
        idle();
    }

    /** Types into the dialog field whose hint names the field. */
    static void fill(View root, String field, String text) {
        // The hint is the dialog's input-prefix string followed by the field label, e.g. prefix +
        // "电话". contentEquals compares it with the hint as a CharSequence.
        String hint = app().getString(R.string.query_detail_dialog_input_pre) + field;
        EditText found = find(root, EditText.class, e -> hint.contentEquals(e.getHint()));
        assertNotNull("no field " + field, found);
        found.setText(text);
    }

    /**
     * Pre-order depth-first search: the root is tested first, then each child subtree in order.
     * The first match is returned, and null means nothing matched.
     */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void confirmAlert() {
        // Taps the positive button of the most recent dialog, which must be an AlertDialog or the
        // cast fails.
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * dialogView() is read again for each step rather than kept, so each step works on whatever
     * dialog is latest at that moment.
     */
    static void addContact(View footerAdd, String name, String tel) {
        tap(footerAdd);
        fill(dialogView(), "姓名", name);
        fill(dialogView(), "电话", tel);
        tap(dialogView().findViewById(R.id.tv_dialog_query_zone_confirm));
    }

    /** The row at the adapter position, scrolled into view. */
    static View row(ListView list, int position) {
        // setSelection plus idle lays the row out. The child index is relative to the first
        // visible position, so position 2 with first visible 0 is child 2.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static ListView list(Fragment f, int id) {
        // Looks the list up inside this fragment's own view, so lists with the same id in other
        // fragments are not picked.
        return f.getView().findViewById(id);
    }

    @Test
    public void plainSearchByIdAndByName() {
        FragmentActivity query = openQuery("user");
        // An id alone goes straight to the detail screen, which shows it padded to eight digits:
        // 1001 becomes 00001001.
        search(query, "1001", "");
        QueryDetailFragment detail = waitTop(query, QueryDetailFragment.class);
        ListView rows = list(detail, R.id.lv_query_detail);
        waitFor("the client", () -> rows(rows).contains("用户编号|00001001|"));
        assertTrue(rows(rows).contains("用户名称|Harbour warehouse|"));
        query.onBackPressed();
        idle();
        // Back returns to the form, and a name alone gives a result list, here with two clients.
        search(query, "", "Harbour");
        QueryListFragment found = waitTop(query, QueryListFragment.class);
        ListView results = list(found, R.id.lv_query_list);
        waitFor("the results", () -> results.getAdapter() != null && results.getCount() == 2);
        // Child 1 is the second visible row; the list is at its top, so this is the second result,
        // whose detail shows 00001002.
        tap(results.getChildAt(1));
        QueryDetailFragment second = waitTop(query, QueryDetailFragment.class);
        waitFor("the second client", () -> rows(list(second, R.id.lv_query_detail)).contains("00001002"));
        // The detail's repair button opens RepairFragment within the same activity.
        tap(second.getView().findViewById(R.id.tv_query_detail_repair));
        waitTop(query, RepairFragment.class);
    }

    @Test
    public void customListLoadsMoreAndDetailShowsItsTabs() {
        // The "police" login reaches the custom form, recognised by its title text.
        FragmentActivity query = openQuery("police");
        assertNotNull(findText(screen(query), app().getString(R.string.query_custom_title)));
        search(query, "", "Riverside");
        QueryCustomListFragment found = waitTop(query, QueryCustomListFragment.class);
        ListView results = list(found, R.id.lv_query_list);
        // Results arrive in pages: 100 first, then one pull-up adds 20 for 120.
        waitFor("a page", () -> count(results) == 100);
        pullUp(found, R.id.sv_query_list, results);
        waitFor("the next page", () -> count(results) == 120);
        query.onBackPressed();
        idle();

        search(query, "1", "");
        QueryCustomDetailFragment detail = waitTop(query, QueryCustomDetailFragment.class);
        ListView rows = list(detail, R.id.lv_query_detail_custom);
        waitFor("the record", () -> rows(rows).contains("Harbour bank"));
        // The public tab's row count is the baseline for the check at the end of the test.
        int publicRows = count(rows);
        // The tabs change what the same ListView shows: contacts here, then client rows, then the
        // public rows again.
        tapText(screen(query), R.string.query_custom_detail_contact_tab);
        assertTrue(rows(rows).contains("Zhou Min"));
        tapText(screen(query), R.string.query_custom_detail_client_tab);
        // Tapping the zone value in client row 0 opens a dialog listing the zones.
        tapText(row(rows, 0), R.string.query_custom_detail_client_zone_value);
        assertTrue(text(dialogView()).contains("Vault sensor"));
        latestDialog().dismiss();

        // the records screen and back: the detail is loaded again, not doubled
        tapText(screen(query), R.string.query_custom_detail_public_tab);
        tap(detail.getView().findViewById(R.id.tv_query_detail_custom_record));
        QueryAlarmFragment alarms = waitTop(query, QueryAlarmFragment.class);
        ListView records = list(alarms, R.id.lv_query_alarm);
        // Alarm records page by 20: the first page holds 20, and a pull-up brings all 25.
        waitFor("today's alarms", () -> count(records) == 20);
        pullUp(alarms, R.id.rl_query_alarm, records);
        waitFor("the rest", () -> count(records) == 25);
        assertTrue(rows(records).contains("Burglary alarm 1|") && rows(records).contains("Burglary alarm 25|"));
        query.onBackPressed();
        waitFor("the record again", () -> top(query) == detail && rows(rows).contains("Harbour bank"));
        // The extra idle rounds give any late reload time to add rows before the count is
        // compared.
        for (int i = 0; i < 50; i++) {
            idle();
            sleep();
        }
        assertEquals(publicRows, count(rows));
    }

    @Test
    public void clientEditsAreSubmittedAndShown() {
        FragmentActivity query = openQuery("user");
        search(query, "1001", "");
        QueryDetailFragment detail = waitTop(query, QueryDetailFragment.class);
        ListView rows = list(detail, R.id.lv_query_detail);
        waitFor("the client", () -> rows(rows).contains("Harbour warehouse"));
        // Edit mode makes the detail rows tappable. Row 1 is the client name, as the later
        // "用户名称|Harbour depot|" check confirms.
        tapText(screen(query), R.string.query_detail_right_edit);
        // change the name
        tap(row(rows, 1));
        ((EditText) dialogView().findViewById(R.id.et_dialog_query_client_value)).setText("Harbour depot");
        tap(dialogView().findViewById(R.id.tv_dialog_query_client_confirm));
        // add two contacts, delete the second
        tapText(screen(query), R.string.query_detail_tab_contact);
        // The add icon belongs to the detail screen and adds to whichever tab is shown, here the
        // contacts.
        View add = detail.getView().findViewById(R.id.iv_query_detail_add);
        addContact(add, "Chen Jing", "555-0199");
        addContact(add, "Wu Fei", "555-0198");
        // One existing contact plus two added gives 3. Deleting row 2, the last one added, leaves
        // 2.
        assertEquals(3, count(rows));
        tap(row(rows, 2).findViewById(R.id.iv_query_detail_delete));
        assertEquals(2, count(rows));

        // Submitting asks for confirmation first. The store is then polled until its cont array
        // holds the two contacts.
        tap(detail.getView().findViewById(R.id.tv_query_detail_submit));
        confirmAlert();
        waitFor("the stored change", () -> QueryRoutes.client("00001001").getAsJsonArray("cont").size() == 2);
        assertEquals("Harbour depot", QueryRoutes.client("00001001").getAsJsonObject("client").get("name").getAsString());
        // After the submit the detail shows the stored data again: Chen Jing is listed, Wu Fei is
        // gone, and the basic tab carries the new name.
        waitFor("the reload", () -> rows(rows).contains("姓名|Chen Jing|电话|555-0199|"));
        assertTrue(!rows(rows).contains("Wu Fei"));
        tapText(screen(query), R.string.query_detail_tab_basic);
        assertTrue(rows(rows).contains("用户名称|Harbour depot|"));
    }

    @Test
    public void alarmRecordsForADateRangeLoadMore() {
        FragmentActivity query = openQuery("user");
        search(query, "1001", "");
        QueryDetailFragment detail = waitTop(query, QueryDetailFragment.class);
        waitFor("the client", () -> rows(list(detail, R.id.lv_query_detail)).contains("Harbour warehouse"));
        tap(detail.getView().findViewById(R.id.tv_query_detail_record));
        QueryAlarmFragment alarms = waitTop(query, QueryAlarmFragment.class);
        ListView records = list(alarms, R.id.lv_query_alarm);
        // The first 20 of the day's 25 alarms load first, and "Burglary alarm 25" is already among
        // them.
        waitFor("today's first page", () -> count(records) == 20);
        assertTrue(rows(records).contains("报警内容：Burglary alarm 25|"));
        pullUp(alarms, R.id.rl_query_alarm, records);
        waitFor("the rest of today", () -> count(records) == 25);

        // from three days ago
        tap(alarms.getToolBar().findViewById(R.id.iv_base_toolbar_right_image));
        // Calendar.add rolls across month ends, so three days before the 2nd of a month lands in
        // the previous month.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        // The range dialog is kept now because latestDialog returns the pickers once they open.
        Dialog range = latestDialog();
        // The first TextView ending in " 00:00" is the one tapped; it opens a DatePickerDialog.
        tap(find(dialogView(), TextView.class, t -> t.getText().toString().endsWith(" 00:00")));
        DatePickerDialog day = (DatePickerDialog) latestDialog();
        // Calendar.MONTH and updateDate both count months from 0, so the month passes through
        // unchanged.
        day.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        tap(day.getButton(DialogInterface.BUTTON_POSITIVE));
        // The next dialog, an AlertDialog, is also confirmed with its positive button before the
        // range's own confirm is tapped.
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        tap(findText(range.getWindow().getDecorView(), app().getString(R.string.date_range_dialog_confirm)));
        // The three-day range again shows 20 first, with alarm 25 among them, and 27 in all after
        // a pull-up: two more than today alone.
        waitFor("the range's first page", () -> count(records) == 20 && rows(records).contains("Burglary alarm 25|"));
        pullUp(alarms, R.id.rl_query_alarm, records);
        waitFor("the range's rest", () -> count(records) == 27);
        assertTrue(rows(records).contains("Burglary alarm 27|"));
    }

    /**
     * Takes the value field of the add-user row at that position. Focusing it first mirrors a user
     * tapping the field before typing.
     */
    static void type(ListView list, int position, String text) {
        EditText field = row(list, position).findViewById(R.id.et_item_add_user_basic_value);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Taps the toolbar's save text, waits for any toast and returns its text. Resetting
     * ShadowToast afterwards makes the next call wait for a new toast instead of reading this one.
     */
    static String submitAndToast(FragmentActivity query) {
        tapText(screen(query), R.string.query_add_user_right_title);
        waitFor("an answer", () -> ShadowToast.getLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
    }

    @Test
    public void addUserChecksTheRowsAndTheIdThenSaves() {
        FragmentActivity query = openQuery("user");
        // The form's right toolbar image opens the add-user screen.
        tap(top(query).getView().findViewById(R.id.iv_base_toolbar_right_image));
        QueryAddUserFragment add = waitTop(query, QueryAddUserFragment.class);
        ListView rows = list(add, R.id.lv_add_user);
        // Clears any toast shown while the screens opened, so the first submit's toast is the one
        // read.
        ShadowToast.reset();
        // With every row empty the toast must end with the not-empty tip. Only the end is checked,
        // so any text before the tip is allowed.
        assertTrue(submitAndToast(query).endsWith(app().getString(R.string.query_add_user_not_empty_tip)));
        // Only rows 1, 3, 4, 6 and 7 are filled. With them set, the next two refusals come from
        // the id row itself.
        type(rows, 1, "00001001");
        type(rows, 3, "Dock office");
        type(rows, 4, "No. 20 Harbour Road");
        type(rows, 6, "Lin Tao");
        type(rows, 7, "5550120");
        // 00001001 already belongs to a client, so the id-exists tip is shown.
        assertEquals(app().getString(R.string.query_add_user_user_id_exit_tip), submitAndToast(query));
        // Lowercase letters are refused as invalid, while the same id in uppercase is accepted
        // further down.
        type(rows, 1, "00a1b2c3");
        assertEquals(app().getString(R.string.query_add_user_user_id_invalid), submitAndToast(query));
        type(rows, 1, "00A1B2C3");

        // The same ListView and add icon serve the zone tab and then the contact tab.
        tapText(screen(query), R.string.query_detail_tab_zone);
        View plus = add.getView().findViewById(R.id.iv_query_detail_add);
        tap(plus);
        // The zone dialog's field hint ends with the zone-point label, so fill finds the field by
        // that label.
        fill(dialogView(), app().getString(R.string.query_add_user_zone_zone_point), "Dock gate");
        tap(dialogView().findViewById(R.id.tv_dialog_query_zone_confirm));
        tapText(screen(query), R.string.query_detail_tab_contact);
        addContact(plus, "Lin Tao", "5550120");
        // edit the contact: it stays one contact
        tap(row(rows, 0));
        fill(dialogView(), "电话", "5550121");
        tap(dialogView().findViewById(R.id.tv_dialog_query_zone_confirm));
        assertEquals(1, count(rows));

        // This save shows no confirmation dialog in the test; the store is polled until the new id
        // appears.
        tapText(screen(query), R.string.query_add_user_right_title);
        waitFor("the new user", () -> QueryRoutes.client("00A1B2C3") != null);
        JsonObject saved = QueryRoutes.client("00A1B2C3");
        assertEquals("Dock office", saved.getAsJsonObject("client").get("name").getAsString());
        // The value typed as the zone point is stored under aposition in the first zone entry.
        assertEquals("Dock gate", saved.getAsJsonArray("zone").get(0).getAsJsonObject().get("aposition").getAsString());
        assertEquals(1, saved.getAsJsonArray("cont").size());
        assertEquals("5550121", saved.getAsJsonArray("cont").get(0).getAsJsonObject().get("tel").getAsString());
        // After saving, the add-user screen closes back to the form.
        waitFor("the form to close", () -> top(query) instanceof QueryFragment);
    }

    @Test
    public void mapShowsTheClientAndSubmitsThePosition() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity query = openQuery("user");
        search(query, "1001", "");
        QueryDetailFragment detail = waitTop(query, QueryDetailFragment.class);
        waitFor("the client", () -> rows(list(detail, R.id.lv_query_detail)).contains("Harbour warehouse"));
        tap(detail.getView().findViewById(R.id.tv_query_detail_map));
        QueryMapFragment map = waitTop(query, QueryMapFragment.class);
        AMap amap = ((MapView) map.getView().findViewById(R.id.mv_query_map)).getMap();
        // The marker is expected at CoordConverter.convert of these coordinates, within 1e-6 on
        // each axis.
        double[] marker = CoordConverter.convert(31.2304, 121.4737);
        // the marker shows once the map looks at it
        amap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(marker[0], marker[1])));
        // The 30 idle rounds give the map time to draw the marker after the camera moves.
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
        // The first on-screen marker is the one checked against the converted position.
        LatLng shown = amap.getMapScreenMarkers().get(0).getPosition();
        assertEquals(marker[0], shown.latitude, 1e-6);
        assertEquals(marker[1], shown.longitude, 1e-6);

        // the user drags the map; its centre is submitted
        amap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.25, 121.50)));
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
        tapText(screen(query), R.string.query_map_submit_location);
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // fromMapCoords turns the moved centre back into stored coordinates. The stored lat and
        // lon are strings, parsed here, and must match within 1e-4.
        double[] sent = CoordConverter.fromMapCoords(31.25, 121.50);
        waitFor("the stored position", () -> Math.abs(sent[0] - Double.parseDouble(
                QueryRoutes.client("00001001").getAsJsonObject("client").get("lat").getAsString())) < 1e-4);
        assertEquals(sent[1], Double.parseDouble(QueryRoutes.client("00001001").getAsJsonObject("client").get("lon").getAsString()), 1e-4);

        // navigate hands the client's position to the map app
        PackageInfo mapApp = new PackageInfo();
        // Installing a package under that name lets the navigate button find the map app.
        mapApp.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(mapApp);
        tap(map.getView().findViewById(R.id.iv_query_map_navigate));
        // The started intent uses the androidamap scheme and carries the marker's converted
        // coordinates, not the moved centre, as &lat= and &lon= values in Double.toString form.
        Intent navigate = shadowOf(query).getNextStartedActivity();
        assertEquals("androidamap", navigate.getScheme());
        assertTrue(navigate.getDataString().contains("&lat=" + marker[0] + "&lon=" + marker[1]));
    }
    @Test
    public void customRecordPositionIsStored() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity query = openQuery("police");
        search(query, "1", "");
        QueryCustomDetailFragment record = waitTop(query, QueryCustomDetailFragment.class);
        waitFor("the record", () -> rows(list(record, R.id.lv_query_detail_custom)).contains("Harbour bank"));
        tap(record.getView().findViewById(R.id.tv_query_detail_custom_map));
        QueryMapFragment map = waitTop(query, QueryMapFragment.class);
        AMap amap = ((MapView) map.getView().findViewById(R.id.mv_query_map)).getMap();
        amap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.26, 121.51)));
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
        tapText(screen(query), R.string.query_map_submit_location);
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        double[] sent = CoordConverter.fromMapCoords(31.26, 121.51);
        // Record 1 is stored as 00000001. Its position is saved through customLocation as numbers,
        // read with getAsDouble, unlike the client's string fields.
        waitFor("the stored position", () -> Math.abs(QueryRoutes.customLocation("00000001").get("lat").getAsDouble() - sent[0]) < 1e-4);
        assertEquals(sent[1], QueryRoutes.customLocation("00000001").get("lon").getAsDouble(), 1e-4);
        // The success toast is checked last, after the stored values.
        waitFor("the answer", () -> app().getString(R.string.query_map_submit_succeed)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A QR code picture with the text, as a file the picture chooser returns. */
    public static Uri qrPicture(String text) throws Exception {
        // ZXing encodes the text into a 240×240 matrix. Each set bit becomes an opaque black pixel
        // and each clear bit an opaque white one.
        BitMatrix matrix = new QRCodeWriter()
                .encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The file is always qr.png in the cache directory, so each call overwrites the previous
        // picture.
        File file = new File(app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, so the PNG written by qrPicture can be read
     * back and decoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanFillsTheId() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity query = openQuery("user");
        tap(query.findViewById(R.id.iv_query_scan));
        waitTop(query, ScanBitmapFragment.class);
        tap(query.findViewById(R.id.btn_scan_bitmap_picture));
        // The picture button starts an activity for a result. Its intent is answered with
        // RESULT_OK and the QR file's Uri, as a picture chooser would answer.
        Intent chooser = shadowOf(query).getNextStartedActivityForResult().intent;
        shadowOf(query).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(qrPicture("client,00001002")));
        // The scanned text holds a prefix and the id, but only 00001002 ends up in the form's id
        // field.
        waitFor("the form again", () -> top(query) instanceof QueryFragment
                && "00001002".equals(((EditText) query.findViewById(R.id.et_query_id)).getText().toString()));
        tap(query.findViewById(R.id.tv_query_search));
        QueryDetailFragment detail = waitTop(query, QueryDetailFragment.class);
        waitFor("the client", () -> rows(list(detail, R.id.lv_query_detail)).contains("Harbour shop"));
    }

    @Test
    public void homeSearchOpensTheCustomRecord() {
        // For the "police" role the Home search field takes a record id directly and opens the
        // custom record in a new activity, bypassing the query form.
        MainActivity main = loginAs("police");
        ((EditText) main.findViewById(R.id.et_home_search)).setText("1");
        tap(main.findViewById(R.id.iv_home_search));
        // peekNextStartedActivity leaves the intent in place, so follow can still pick it up next.
        waitFor("the record screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        FragmentActivity custom = (FragmentActivity) follow(main);
        QueryCustomDetailFragment record = waitTop(custom, QueryCustomDetailFragment.class);
        waitFor("the record", () -> rows(list(record, R.id.lv_query_detail_custom)).contains("Harbour bank"));

    }

    @Test
    public void unknownIdIsReportedAndTheFormStays() {
        FragmentActivity query = openQuery("user");
        // Clears earlier toasts so that only this search's toast can match.
        ShadowToast.reset();
        // This id is not in the store, so the detail load fails with a toast and the visible
        // fragment returns to the form.
        search(query, "9999", "");
        waitFor("the refusal", () -> app().getString(R.string.query_detail_load_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the form again", () -> top(query) instanceof QueryFragment);
    }
}
