package com.welnonor.smartalarm.police;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.standin.PoliceRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.List;

/** Police dispatch from the Home tiles of a police account. */
@RunWith(RobolectricTestRunner.class)
public class PoliceTest {

    @Before
    public void setUp() {
        freshRun();
    }

    /** Logs in as police and taps the Home tile with the title. */
    static Activity openTile(int title) {
        MainActivity main = loginAs("police");
        tapText(screen(main), title);
        return follow(main);
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.lv_police);
    }

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Police p = (Police) list.getAdapter().getItem(i);
            ids.add(p.getTask_id() + ":" + p.getStatus());
        }
        return ids;
    }

    static void tab(View tabs, int position) {
        tap(((android.view.ViewGroup) ((android.view.ViewGroup) tabs).getChildAt(0)).getChildAt(position));
    }

    /** Taps the positive button of the newest open question dialog. */
    static void confirm() {
        AlertDialog question = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                question = (AlertDialog) d;
            }
        }
        assertNotNull("no question asked", question);
        tap(question.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Lets the answers to requests already sent arrive (the screen reloads on resume and on a new range). */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** waitFor, letting the screen's delayed refreshes fall due. */
    static void waitLater(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void taskListFiltersSearchesAndAccepts() {
        Activity screen = openTile(R.string.home_function_police);
        ListView list = list(screen);
        waitFor("the alarm list", () -> list.getAdapter().getCount() == 2);
        assertEquals("[T1001:assigned, T1002:finished]", ids(list).toString());

        tab(screen.findViewById(R.id.tab_police), 3);
        waitFor("finished tab", () -> ids(list).toString().equals("[T1002:finished]"));
        tab(screen.findViewById(R.id.tab_police), 0);
        waitFor("all again", () -> list.getAdapter().getCount() == 2);

        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));
        assertNotNull(list.getChildAt(0).findViewById(R.id.tv_police_list_simple_id));
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));

        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        ((EditText) dialogView().findViewById(R.id.et_dialog_police_search_input)).setText("00001002");
        tap(dialogView().findViewById(R.id.tv_dialog_police_search_confirm));
        waitFor("search result", () -> ids(list).toString().equals("[T1002:finished]"));

        tab(screen.findViewById(R.id.tab_police), 0);
        waitFor("all again", () -> list.getAdapter().getCount() == 2);
        tap(list.getChildAt(0).findViewById(R.id.tv_police_list_accept));
        tap(screen.findViewById(com.google.android.material.R.id.snackbar_action));
        waitFor("accepted", () -> ids(list).contains("T1001:accepted"));
        assertEquals("accepted", PoliceRoutes.task("T1001").get("status").getAsString());
        waitFor("the reporter told", () -> !PoliceRoutes.sent().isEmpty());
        assertTrue(PoliceRoutes.sent().get(0).get("body").getAsString().contains("caseChange"));
    }

    @Test
    public void detailAcceptArriveFinishAndEvaluate() {
        Activity screen = openTile(R.string.home_function_police);
        ListView list = list(screen);
        waitLater("the alarm list", () -> list.getAdapter().getCount() == 2);
        tap(list.getChildAt(0).findViewById(R.id.tv_police_list_id));
        View accept = screen.findViewById(R.id.tv_police_detail_accept);
        waitLater("the detail", () -> accept != null && accept.isShown());

        tap(accept);
        confirm();
        View arrive = screen.findViewById(R.id.tv_police_detail_arrive);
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
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && ((AlertDialog) d).getWindow().getDecorView().findViewById(R.id.tv_police_detail_evaluate) == null));
    }

    @Test
    public void transferHandsTheTroubleToAnotherUser() {
        Activity screen = openTile(R.string.home_function_maintain);
        ListView list = list(screen);
        waitLater("the trouble list", () -> list.getAdapter().getCount() == 1);
        tap(list.getChildAt(0).findViewById(R.id.tv_police_list_id));
        View accept = screen.findViewById(R.id.tv_police_detail_accept);
        waitLater("the detail", () -> accept != null && accept.isShown());
        tap(accept);
        confirm();
        View transfer = screen.findViewById(R.id.tv_police_detail_transfer);
        waitLater("accepted", () -> transfer.isShown());
        tap(transfer);
        tap(findText(dialogView(), "Li Ming"));
        waitLater("transferred", () -> PoliceRoutes.task("T2001-1") != null);
        assertEquals("finished", PoliceRoutes.task("T2001").get("status").getAsString());
        assertEquals("u1001", PoliceRoutes.task("T2001-1").get("tid").getAsString());
    }

    @Test
    public void recordsForADateRangeSortedAndFilteredByName() {
        Activity screen = openTile(R.string.home_function_history);
        ListView list = screen.findViewById(R.id.lv_police_record);
        waitFor("today's alarm records", () -> list.getAdapter().getCount() == 2);
        settle();
        tab(screen.findViewById(R.id.tab_police_record), 2);
        waitFor("today's inspect records", () -> list.getAdapter().getCount() == 1);
        tab(screen.findViewById(R.id.tab_police_record), 0);
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image));
        tapText(dialogView(), R.string.date_range_dialog_confirm);
        waitFor("alarm records", () -> list.getAdapter().getCount() == 2);
        settle();

        tap(screen.findViewById(R.id.iv_police_record_sort));
        assertEquals("assigned", ((Police) list.getAdapter().getItem(0)).getStatus());
        tap(screen.findViewById(R.id.iv_base_toolbar_right_image_two));
        tap(findText(dialogView(), "Patrol Zhao"));
        tap(dialogView().findViewById(R.id.tv_dialog_selection_confirm));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("T1002", ((Police) list.getAdapter().getItem(0)).getTask_id());
    }
}
