package com.welnonor.smartalarm.query;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Query from Home tile 103 against the stand-in's client store. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    @Before
    public void setUp() {
        freshRun();
    }

    /** Logs in and taps the query tile: the query form, its mode probed. */
    static FragmentActivity openQuery(String user) {
        MainActivity main = loginAs(user);
        tapText(screen(main), R.string.home_function_query);
        FragmentActivity query = (FragmentActivity) follow(main);
        waitFor("the mode probe", () -> top(query) instanceof QueryFragment && ((TextView) query.findViewById(R.id.tv_query_id)) != null);
        for (int i = 0; i < 30; i++) {
            idle();
            sleep();
        }
        return query;
    }

    static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    static <T extends Fragment> T waitTop(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(top(activity)));
        return type.cast(top(activity));
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void search(FragmentActivity query, String id, String name) {
        View form = top(query).getView();
        ((EditText) form.findViewById(R.id.et_query_id)).setText(id);
        ((EditText) form.findViewById(R.id.et_query_name)).setText(name);
        tap(form.findViewById(R.id.tv_query_search));
    }

    /** The texts of every row the list's adapter holds, as the rows show them. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), sb);
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Rows the list holds (its footers not counted). */
    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Scrolls the list to its end and pulls up past the footer, as a finger does. */
    static void pullUp(Fragment f, int refreshId, ListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
        View refresh = f.getView().findViewById(refreshId);
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 0, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 0, 0));
        idle();
    }

    static ListView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    @Test
    public void plainSearchByIdAndByName() {
        FragmentActivity query = openQuery("user");
        search(query, "1001", "");
        QueryDetailFragment detail = waitTop(query, QueryDetailFragment.class);
        ListView rows = list(detail, R.id.lv_query_detail);
        waitFor("the client", () -> rows(rows).contains("用户编号|00001001|"));
        assertTrue(rows(rows).contains("用户名称|Harbour warehouse|"));
        query.onBackPressed();
        idle();
        search(query, "", "Harbour");
        QueryListFragment found = waitTop(query, QueryListFragment.class);
        ListView results = list(found, R.id.lv_query_list);
        waitFor("the results", () -> results.getAdapter() != null && results.getCount() == 2);
        tap(results.getChildAt(1));
        QueryDetailFragment second = waitTop(query, QueryDetailFragment.class);
        waitFor("the second client", () -> rows(list(second, R.id.lv_query_detail)).contains("00001002"));
    }

    @Test
    public void customListLoadsMoreAndDetailShowsItsTabs() {
        FragmentActivity query = openQuery("police");
        assertNotNull(findText(screen(query), app().getString(R.string.query_custom_title)));
        search(query, "", "Riverside");
        QueryCustomListFragment found = waitTop(query, QueryCustomListFragment.class);
        ListView results = list(found, R.id.lv_query_list);
        waitFor("a page", () -> count(results) == 100);
        pullUp(found, R.id.sv_query_list, results);
        waitFor("the next page", () -> count(results) == 120);
        query.onBackPressed();
        idle();

        search(query, "1", "");
        QueryCustomDetailFragment detail = waitTop(query, QueryCustomDetailFragment.class);
        ListView rows = list(detail, R.id.lv_query_detail_custom);
        waitFor("the record", () -> rows(rows).contains("Harbour bank"));
        int publicRows = count(rows);
        tapText(screen(query), R.string.query_custom_detail_contact_tab);
        assertTrue(rows(rows).contains("Zhou Min"));
        tapText(screen(query), R.string.query_custom_detail_client_tab);
        tapText(rows.getChildAt(0), R.string.query_custom_detail_client_zone_value);
        assertTrue(text(dialogView()).contains("Vault sensor"));
        latestDialog().dismiss();

        // the records screen and back: the detail is loaded again, not doubled
        tapText(screen(query), R.string.query_custom_detail_public_tab);
        tap(detail.getView().findViewById(R.id.tv_query_detail_custom_record));
        QueryAlarmFragment alarms = waitTop(query, QueryAlarmFragment.class);
        ListView records = list(alarms, R.id.lv_query_alarm);
        waitFor("today's alarms", () -> count(records) == 20);
        pullUp(alarms, R.id.rl_query_alarm, records);
        waitFor("the rest", () -> count(records) == 25);
        assertTrue(rows(records).contains("Burglary alarm 1|") && rows(records).contains("Burglary alarm 25|"));
        query.onBackPressed();
        waitFor("the record again", () -> top(query) == detail && rows(rows).contains("Harbour bank"));
        for (int i = 0; i < 50; i++) {
            idle();
            sleep();
        }
        assertEquals(publicRows, count(rows));
    }
}
