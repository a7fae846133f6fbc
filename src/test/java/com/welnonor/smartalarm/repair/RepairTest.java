/*
 * Sends a repair report from the "police" Home screen. The tile whose Project id is 104 is clicked
 * and the report form is filled in. A key containing a letter is refused by toast; a digit key is
 * confirmed, stored as the client's first trouble record, and the key field is cleared.
 */
package com.welnonor.smartalarm.repair;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Project;
import com.welnonor.standin.QueryRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Repair report (Home tile 104): key, content and remark sent; a malformed key refused. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @Test
    public void aTroubleReportReachesTheClientAndABadKeyIsRefused() {
        freshRun();
        MainActivity main = loginAs("police");
        GridView grid = main.findViewById(R.id.gv_home_function);
        // The grid fills in after login, so the test waits for more than three tiles before
        // searching it.
        waitFor("the tiles", () -> grid.getCount() > 3);
        for (int i = 0; i < grid.getCount(); i++) {
            // Every grid item is a Project. The loop clicks each item whose id is 104 and does not
            // stop at the first.
            if (((Project) grid.getItemAtPosition(i)).getId() == 104) {
                grid.performItemClick(null, i, i);
            }
        }
        Activity page = follow(main);
        EditText key = page.findViewById(R.id.et_repair_key);
        ((EditText) page.findViewById(R.id.et_repair_content)).setText("Siren silent");
        ((EditText) page.findViewById(R.id.et_repair_remark)).setText("Back door zone");

        // This key has eight characters but one is a letter, so the format check refuses it before
        // any confirmation.
        key.setText("0000100G");
        tap(page.findViewById(R.id.btn_repair_confirm));
        assertEquals(app().getString(R.string.repair_check_key_format_error), ShadowToast.getTextOfLatestToast());

        key.setText("00001001");
        tap(page.findViewById(R.id.btn_repair_confirm));
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        String done = app().getString(R.string.repair_confirm_succeed);
        waitFor("the report", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        // troubles[0] holds the report content under trb and the remark under note.
        JsonObject trouble = QueryRoutes.client("00001001").getAsJsonArray("troubles").get(0).getAsJsonObject();
        assertEquals("Siren silent", trouble.get("trb").getAsString());
        assertEquals("Back door zone", trouble.get("note").getAsString());
        // Once the report succeeds, the key field is cleared.
        assertEquals("", key.getText().toString());
    }
}
