/*
 * Drives the Home tab of MainActivity under Robolectric after logging in as different accounts,
 * covering the news list, the slides, the function tiles and their badges, the one-key alarm, the
 * search box, the scan button and the IoT page. Each test reaches the home screen through homeOf,
 * taps views, and reads the next started activity through opened. opened requires every screen to
 * be a BaseActivity carrying a fragment_name extra. Tiles are found by the Project id each grid
 * item holds rather than by position, so the expected id lists fix both which tiles an account
 * gets and their order.
 */
package com.welnonor.smartalarm.home;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.drasatia.frame.slide.SlideView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.contact.ContactFragment;
import com.welnonor.smartalarm.detector.AlarmLogFragment;
import com.welnonor.smartalarm.entity.Project;
import com.welnonor.smartalarm.evaluate.EvaluateFragment;
import com.welnonor.smartalarm.evaluate.ReportFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.inspect.InspectFragment;
import com.welnonor.smartalarm.js.IoTSettingFragment;
import com.welnonor.smartalarm.js.IoTWebFragment;
import com.welnonor.smartalarm.js.JsBridge;
import com.welnonor.smartalarm.police.PoliceFragment;
import com.welnonor.smartalarm.police.PoliceRecordFragment;
import com.welnonor.smartalarm.query.QueryCustomDetailFragment;
import com.welnonor.smartalarm.query.QueryDetailFragment;
import com.welnonor.smartalarm.query.QueryFragment;
import com.welnonor.smartalarm.query.QueryTest;
import com.welnonor.smartalarm.repair.RepairFragment;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.StandInHttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The Home tab: dashboard, tiles, one-key alarm, search, scan and the IoT pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Each test begins by calling freshRun, and the helpers below assume a run that was
        // started this way.
        freshRun();
    }

    // ------------------------------------------------------------------ helpers

    private static List<Integer> tileIds(MainActivity main) {
        // Ids are read from the adapter rather than from child views, so tiles the grid has not
        // laid out still count, and the list keeps the adapter's order.
        GridView grid = main.findViewById(R.id.gv_home_function);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is cast to Project, so an item of any other type would throw
            // ClassCastException here.
            ids.add(((Project) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /**
     * Returns the child view for the tile with the given Project id, and fails the test when the
     * account has no such tile.
     */
    private static View tile(MainActivity main, int id) {
        GridView grid = main.findViewById(R.id.gv_home_function);
        int position = tileIds(main).indexOf(id);
        assertTrue("no tile " + id, position >= 0);
        // Measuring at an exact width of 1080 px and then laying out gives the grid child views to
        // return. The child index is the adapter position minus the first visible position: with
        // the user account's list, tile 106 is at position 3, so child 3 is returned when the
        // first visible position is 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String badge(MainActivity main, int id) {
        TextView badge = tile(main, id).findViewById(R.id.tv_item_home_function_message);
        // A badge that is not VISIBLE reads as an empty string, so a tile with nothing pending,
        // such as 103, compares equal to "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The screen the last tap opened: its fragment_name (and the intent, for its extras). */
    private static Intent opened(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be read only once. Waits below use peekNextStartedActivity so the intent
        // stays queued for this call.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        // Screens from Home are expected to be BaseActivity, which is told which page to show by
        // the fragment_name extra.
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertOpens(MainActivity main, int tileId, Class<?> screen) {
        tap(tile(main, tileId));
        // The expected value is the class's fully qualified name, and the tile id goes into the
        // message so that a failure names the tile.
        assertEquals("tile " + tileId, screen.getName(), opened(main).getStringExtra("fragment_name"));
    }

    private static MainActivity homeOf(String user) {
        MainActivity main = loginAs(user);
        // The grid is not read until it holds more than three tiles; the user and police accounts
        // end with eleven and ten tiles.
        waitFor("the tiles", () -> tileIds(main).size() > 3);
        return main;
    }

    /**
     * Depth-first search for the first view whose tag equals the given object and that also has a
     * click listener. It returns null when nothing matches, which the waits treat as not shown
     * yet. The tag must be non-null because equals is called on it.
     */
    private static View find(View root, Object tag) {
        if (tag.equals(root.getTag()) && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.et_home_search)).setText(text);
        // Fills the search box and then taps the search icon; for text made only of spaces the
        // test expects that nothing starts.
        tap(main.findViewById(R.id.iv_home_search));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void dashboardShowsTheServersSlidesAndNews() {
        MainActivity main = homeOf("user");
        ListView news = main.findViewById(R.id.lv_home_hot);
        // Exactly two rows are expected: one that has a url and one that has none.
        waitFor("the news", () -> news.getAdapter().getCount() == 2);
        assertNotNull(findText(news, "New duty roster from Monday"));
        tap(findText(news, "Panels need a battery check before winter"));
        // A row with a url starts a screen whose url extra carries the article address.
        assertEquals("http://news.example/articles/battery-check.html", opened(main).getStringExtra("url"));
        tap(findText(news, "New duty roster from Monday"));
        // The first row's intent was already removed by opened, so a null here means the second
        // tap started nothing.
        assertNull("a row without a url opens nothing", shadowOf(main).getNextStartedActivity());

        SlideView<?> slides = main.findViewById(R.id.sv_home);
        String image = "http://news.example/slides/harbour-patrol.jpg";
        // A slide is matched by its image URL, which is used as the view tag, together with a
        // click listener; the wait retries while find returns null.
        waitFor("the slides", () -> find(slides, image) != null);
        tap(find(slides, image));
        Intent web = opened(main);
        // A tap on a slide opens WebFragment with the article url, whereas the news row is checked
        // only for its url.
        assertEquals(WebFragment.class.getName(), web.getStringExtra("fragment_name"));
        assertEquals("http://news.example/articles/harbour-patrol.html", web.getStringExtra("url"));
    }

    @Test
    public void tilesFollowTheAccountAndShowItsBadges() {
        // Sets the stored count under the key u2001unreadMessageCount to 2 before login; contacts
        // tile 113 is then expected to show that same 2.
        MessageCountUtils.setCount(app(), "u2001unreadMessageCount", 2);
        MainActivity main = homeOf("user");
        // Order matters here: in this account's list 111 comes before 110.
        assertEquals(List.of(101, 102, 103, 106, 107, 109, 111, 110, 112, 113, 115), tileIds(main));
        waitFor("the badges", () -> "2".equals(badge(main, 106)));   // two work orders wait for acceptance
        assertEquals("2", badge(main, 113));
        assertEquals("", badge(main, 103));
        // The home total of 4 equals the 2 on tile 106 plus the 2 on tile 113.
        assertEquals(4, MessageCountUtils.getCount(app(), "unreadMessageCountWithHome"));

        assertOpens(main, 102, AlarmLogFragment.class);
        assertOpens(main, 103, QueryFragment.class);
        assertOpens(main, 106, InspectFragment.class);
        // Tiles 106, 109 and 110 all lead to InspectFragment.
        assertOpens(main, 109, InspectFragment.class);
        assertOpens(main, 110, InspectFragment.class);
        assertOpens(main, 113, ContactFragment.class);
        assertOpens(main, 115, ReportFragment.class);
        // Tile 111 is checked only by its type extra, not by its fragment_name.
        tap(tile(main, 111));
        assertEquals("surs-rm", opened(main).getStringExtra("type"));
    }

    @Test
    public void policeTilesOpenTheDispatchScreens() {
        MainActivity main = homeOf("police");
        // The police account gets tiles 104, 105 and 108 but none of 109 to 112, so the tile list
        // depends on the account.
        assertEquals(List.of(101, 102, 103, 104, 105, 106, 107, 108, 113, 115), tileIds(main));
        waitFor("the badges", () -> "1".equals(badge(main, 105)) && "1".equals(badge(main, 107)));
        assertOpens(main, 104, RepairFragment.class);
        assertOpens(main, 105, PoliceFragment.class);
        assertOpens(main, 108, PoliceRecordFragment.class);
        // Tiles 105 and 107 both open PoliceFragment; 107 differs by an int extra type of 1, and
        // the default of -1 makes a missing extra fail.
        tap(tile(main, 107));
        Intent trouble = opened(main);
        assertEquals(PoliceFragment.class.getName(), trouble.getStringExtra("fragment_name"));
        assertEquals(1, trouble.getIntExtra("type", -1));
    }

    @Test
    public void oneKeyAlarmReachesTheServer() {
        MainActivity main = homeOf("user");
        // Tile 101 shows a dialog first, and the alarm goes out only after that dialog's
        // tv_dialog_alarm is tapped.
        tap(tile(main, 101));
        tap(latestDialog().findViewById(R.id.tv_dialog_alarm));
        // Matches a message of type "e" from "u1001". has("from") is checked first because Gson's
        // get returns null for a missing key, and getAsString would then throw.
        Predicate<JsonObject> sent = m -> "e".equals(m.get("type").getAsString()) && m.has("from")
                && "u1001".equals(m.get("from").getAsString());
        waitFor("the alarm report", () -> AlarmServer.get().messages().stream().anyMatch(sent));
        // The same predicate that ended the wait picks the report, so findFirst cannot come back
        // empty here.
        JsonObject report = AlarmServer.get().messages().stream().filter(sent).findFirst().get();
        assertEquals("8", report.get("code").getAsString());
        // The body field is a JSON string nested inside the message, so it is parsed a second time
        // before its contents are checked.
        JsonObject body = JsonParser.parseString(report.get("body").getAsString()).getAsJsonObject();
        // The whole body is used as the failure message so that a mismatch shows what was sent.
        assertTrue(body.toString(), body.toString().contains("100118112901001"));
        assertNotNull(findText(screen(main), app().getString(R.string.home_police_succeed_tip)));
    }

    @Test
    public void searchOpensTheDetailTheServerAnswers() {
        MainActivity user = homeOf("user");
        search(user, "  ");
        // idle runs pending work before the check, so a late launch from the blank search would
        // still be seen.
        idle();
        assertNull("a blank box searches nothing", shadowOf(user).getNextStartedActivity());
        search(user, "1001");
        // peek is used while waiting so that the intent stays queued for opened below.
        waitFor("the answer", () -> shadowOf(user).peekNextStartedActivity() != null);
        Intent plain = opened(user);
        assertEquals(QueryDetailFragment.class.getName(), plain.getStringExtra("fragment_name"));
        // The searched text is passed on unchanged as the userId extra.
        assertEquals("1001", plain.getStringExtra("userId"));
    }

    /** Reads the picture on the scan screen the intent opens and returns the scan's result. */
    private static Intent scanPicture(Intent scanIntent, String text) throws Exception {
        assertEquals(ScanBitmapFragment.class.getName(), scanIntent.getStringExtra("fragment_name"));
        // Opens the scan screen from the intent that main started, exactly as the app built it.
        Activity scan = open(scanIntent);
        tap(scan.findViewById(R.id.btn_scan_bitmap_picture));
        // The picture button starts a chooser for a result; its ACTION_GET_CONTENT is checked
        // below.
        Intent chooser = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).getNextStartedActivity();   // the chooser is no screen of the app
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Delivers the URI of a picture from QueryTest.qrPicture, made from the given text, as if
        // the user had picked it.
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(QueryTest.qrPicture(text)));
        // The scan screen finishes itself after decoding, and only then are its result code and
        // intent read.
        waitFor("the scan result", scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        return shadowOf(scan).getResultIntent();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedCodesRouteAsTheySay() throws Exception {
        // The scan button is used here with the CAMERA permission already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = homeOf("police");
        // Each row holds the code text, the expected fragment, the extra key and the expected
        // value. The text custom,1002 is expected to give customId 00001002, padded with zeros to
        // eight digits.
        String[][] routes = {
                {"evaluate,alarm,t1,c7", EvaluateFragment.class.getName(), "caseId", "c7"},
                {"custom,1002", QueryCustomDetailFragment.class.getName(), "customId", "00001002"}};
        for (String[] route : routes) {
            tap(main.findViewById(R.id.iv_home_scan));
            Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            // Drains the plain-start copy of the scan intent, as scanPicture does on the scan
            // screen.
            shadowOf(main).getNextStartedActivity();
            // The scan is requested with a RequestCode extra of 69; the default of 0 makes a
            // missing extra fail.
            assertEquals(69, scanIntent.getIntExtra("RequestCode", 0));
            Intent result = scanPicture(scanIntent, route[0]);
            // main is paused before receiveResult and resumed after it, the order in which Android
            // delivers a result to an activity coming back to the front.
            controllerOf(main).pause();
            shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, result);
            controllerOf(main).resume();
            // peek keeps the routed intent queued for opened on the next line.
            waitFor("the routed screen", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent routed = opened(main);
            assertEquals(route[1], routed.getStringExtra("fragment_name"));
            assertEquals(route[3], routed.getStringExtra(route[2]));
        }
    }

    @Test
    public void iotSettingsEnableTheIotPageAndItsBridge() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = homeOf("user");
        // Before any IoT setting is saved, the user's grid has no tile 114.
        assertFalse(tileIds(main).contains(114));
        // The settings page is opened directly as a BaseActivity whose fragment_name is
        // IoTSettingFragment.
        Activity settings = open(new Intent(main, BaseActivity.class)
                .putExtra("fragment_name", IoTSettingFragment.class.getName()));
        ((EditText) settings.findViewById(R.id.et_iot_setting_ip)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.et_iot_setting_port)).setText(String.valueOf(StandInHttpServer.get().port()));
        ((EditText) settings.findViewById(R.id.et_iot_setting_user)).setText("iot-li");
        ((EditText) settings.findViewById(R.id.et_iot_setting_pass)).setText("nb-secret");
        ((SwitchCompat) settings.findViewById(R.id.sc_iot_setting)).setChecked(true);
        // The save is observed through ThingsManager's user profile, whose NB config is null until
        // it is set.
        tapText(screen(settings), R.string.personal_setting_iot_save);
        waitFor("the save", () -> ThingsManager.getInstance().getUserProfile().getNBConfig() != null);

        // The activity goes through a full stop and restart cycle, and tile 114 is then waited for
        // rather than expected at once.
        controllerOf(main).pause().stop().restart().start().resume();
        waitFor("the IoT tile", () -> tileIds(main).contains(114));
        tap(tile(main, 114));
        Intent pageIntent = opened(main);
        // The page URL is built from the typed address and port followed by /app-login.html.
        String url = "http://127.0.0.1:" + StandInHttpServer.get().port() + "/app-login.html";
        assertEquals(url, pageIntent.getStringExtra("url"));
        BaseActivity page = (BaseActivity) open(pageIntent);
        WebView web = page.findViewById(R.id.wv_iot_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge is the object the page registers under the name jsHelper.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("jsHelper");

        bridge.requestSettings();
        idle();
        // requestSettings answers by evaluating JavaScript, with the saved user and password
        // passed as quoted arguments.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("f(\"iot-li\",\"nb-secret\")"));
        // saveSettings takes a JSON string; its answer calls onSaveResult, and the check below
        // expects the argument 1.
        bridge.saveSettings("{\"user\":\"iot-wang\",\"password\":\"nb-2\"}");
        waitFor("the saved answer", () -> shadowOf(web).getLastEvaluatedJavascript().contains("onSaveResult"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("f(1)"));

        // requestScan takes the name of the JavaScript callback, and the scan result NB-778 comes
        // back quoted in a call to onScanned.
        bridge.requestScan("onScanned");
        idle();
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ScanBitmapFragment.class.getName(), scan.getStringExtra("fragment_name"));
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "NB-778"));
        waitFor("the scan answer", () -> shadowOf(web).getLastEvaluatedJavascript().contains("\"NB-778\""));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("onScanned"));

        // a link on the IoT server stays in the page; one to another site opens in the browser
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?page=2");
        // A URL on the same host and port is loaded in the WebView.
        assertEquals(url + "?page=2", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/app-login.html");
        // A URL on another host leaves the last loaded URL unchanged and starts an ACTION_VIEW
        // intent instead.
        assertEquals(url + "?page=2", shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.org/app-login.html", outside.getDataString());

        bridge.close();
        idle();
        // close makes the page's activity finish.
        assertTrue(page.isFinishing());
    }
}
