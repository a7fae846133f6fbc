/*
 * Opens the reports page for the user account through its Home tile and checks its list of
 * evaluated cases: paging with a pull-up drag, filtering through the tab strip, and which detail
 * fragment a row opens. setUp resets the run and keeps the page in a field that shown reads, and
 * reports is static so that EvaluateTest can open the same page for another account.
 */
package com.welnonor.smartalarm.evaluate;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Project;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.inspect.InspectDetailFragment;
import com.welnonor.smartalarm.police.PoliceDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Reports (Home tile 115): evaluations by subtype, paged, each opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private FragmentActivity page;

    @Before
    public void setUp() {
        freshRun();
        page = reports(loginAs("user"));
    }

    /** The reports page, opened from its Home tile. */
    static FragmentActivity reports(MainActivity main) {
        GridView grid = main.findViewById(R.id.gv_home_function);
        // Clicks the grid item whose Project id is 115, then idles so the start it makes is queued
        // for follow.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Project) grid.getItemAtPosition(i)).getId() == 115) {
                grid.performItemClick(null, i, i);
                idle();
            }
        }
        return (FragmentActivity) follow(main);
    }

    /**
     * The detail opens as a fragment inside the reports activity, and the last entry in the
     * fragment manager's list is taken as the one now shown.
     */
    private Fragment shown() {
        List<Fragment> all = page.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /**
     * A synthetic upward drag at the horizontal centre from y = 600 to y = 200, 40 px per event;
     * times run from t + 40 at y = 560 to t + 400 at y = 200, with the release at t + 500.
     */
    private static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 600, 0));
        for (int y = 560; y >= 200; y -= 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 200, 0));
        idle();
    }

    @Test
    public void evaluationsBySubtypeWithLoadMoreOpenTheirDetail() {
        ListView list = page.findViewById(R.id.lv_report);
        // Twelve reports exist in all: the first page holds 10, newest first, and the pull-up
        // fetches the remaining 2.
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        Police newest = (Police) list.getAdapter().getItem(0);
        assertEquals("Inspect order 12", newest.getTitle());
        // The list is scrolled to its last row first, so the pull-up happens at the end of the
        // list.
        list.setSelection(9);
        idle();
        pullUp(page.findViewById(R.id.rl_report));
        waitFor("the next page", () -> list.getAdapter().getCount() == 12);
        assertEquals("Alarm order 1", ((Police) list.getAdapter().getItem(11)).getTitle());

        // the "police" tab: alarms only, with their score
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_report)).getChildAt(0);
        // The tab layout's first child holds the tab views: index 1 is the police tab, and index
        // 2, used in the next test, is the repairs tab.
        tap(strip.getChildAt(1));
        waitFor("the alarms", () -> list.getAdapter().getCount() == 3);
        list.setSelection(0);
        idle();
        TextView score = list.getChildAt(0).findViewById(R.id.tv_report_list_score);
        assertTrue(score.getText().toString().startsWith("4.0"));
        tap(list.getChildAt(0));
        assertTrue(shown() instanceof PoliceDetailFragment);
        // the detail loads its case from the server (only a loaded case shows its evaluation)
        View evaluation = shown().getView().findViewById(R.id.cl_evaluate);
        waitFor("the evaluated case", () -> {
            // Each check advances the looper by 100 ms so the case request can complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return evaluation.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aWorkOrderRowOpensItsInspectionDetail() {
        ListView list = page.findViewById(R.id.lv_report);
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_report)).getChildAt(0);
        tap(strip.getChildAt(2));
        waitFor("the repairs", () -> list.getAdapter().getCount() == 2);
        tap(list.getChildAt(0));
        assertTrue(shown() instanceof InspectDetailFragment);
    }
}
