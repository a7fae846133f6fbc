/*
 * Walks one evaluation from start to finish: the police account scans an "evaluate" code on Home,
 * fills in the evaluation page, signs and submits it, and the test reads what the AlarmServer
 * stored on task T1002 and in its file store. The scanned helper replays the scan screen's result
 * into the launcher and returns the page the launcher starts next, which open then launches. A
 * second scan of the same code must be turned away, and the reports page opened through ReportTest
 * must then list the case for this account.
 */
package com.welnonor.smartalarm.evaluate;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.FileRoutes;
import com.welnonor.standin.PoliceRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Evaluation (from the Home scan of an "evaluate,..." code): text, chips, signature, submitted, reported. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

    /** The page the Home scan opens for the code (the scan screen answers it as "result"). */
    private static Intent scanned(MainActivity main, String code) {
        tap(main.findViewById(R.id.iv_home_scan));
        // The scan screen is started for a result, and its intent is kept so the result can be
        // delivered against that request.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // Also drops the next plain started activity, so the peek below only succeeds on a start
        // made after the result arrives.
        shadowOf(main).getNextStartedActivity();
        // Pausing, delivering the result and resuming mirror a return from the scan screen; the
        // evaluation page is started asynchronously, hence the wait.
        controllerOf(main).pause();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
        controllerOf(main).resume();
        waitFor("the evaluation page", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSignedEvaluationIsStoredOnTheCaseOnce() {
        freshRun();
        // The Home scan is used below, so the camera permission is granted first.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = loginAs("police");
        Intent evaluate = scanned(main, "evaluate,alarm,T1002,C5002");
        Activity page = open(evaluate);
        TextView submit = page.findViewById(R.id.tv_base_toolbar_right_text);
        // The toolbar's right text only becomes the submit label once the case is there, so it
        // serves as the signal that loading is done.
        waitFor("the case", () -> app().getString(R.string.evaluate_right_submit).contentEquals(submit.getText()));

        ViewGroup chips = page.findViewById(R.id.tbl_evaluate);
        // Chips 0 and 2 are picked; their labels go in brackets before the typed note, giving
        // "[Fast response] [Professional] Came within minutes".
        tap(chips.getChildAt(0));
        tap(chips.getChildAt(2));
        ((EditText) page.findViewById(R.id.et_evaluate_content)).append("Came within minutes");
        ((RatingBar) page.findViewById(R.id.rb_evaluate_quality)).setRating(4);

        tap(page.findViewById(R.id.iv_evaluate_signature));
        View pad = latestDialog().findViewById(R.id.sv_dialog_signature);
        // The pad must be laid out before touches are sent, and its width is later compared with
        // the stored image.
        waitFor("the pad's size", () -> pad.getWidth() > 0);
        // One stroke: down at (40, 60), a move every 20 px from x = 60 to 380 with y = 60 + x/3
        // (80 at x = 60, about 186.7 at x = 380), then up at (400, 190); event times grow with x,
        // so the sequence stays in order.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int x = 60; x < 400; x += 20) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 60 + x / 3f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 400, 190, 0));
        tap(latestDialog().findViewById(R.id.tv_dialog_signature_confirm));

        tap(submit);
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        String done = app().getString(R.string.evaluate_upload_succeed);
        waitFor("the submission", () -> done.equals(ShadowToast.getTextOfLatestToast()) && page.isFinishing());

        JsonObject task = PoliceRoutes.task("T1002");
        assertEquals(AlarmServer.get().userTid("police"), task.get("evaluate_tid").getAsString());
        assertEquals("[Fast response] [Professional] Came within minutes", task.get("evaluate_note").getAsString());
        // Ratings are stored times ten: the 4 stars set above become 40, and the speed bar, left
        // untouched here, is stored as 50.
        assertEquals(40, task.get("evaluate_quality").getAsInt());
        assertEquals(50, task.get("evaluate_speed").getAsInt());
        // The signature is stored as a file referenced by its fid; decoding it needs the native
        // graphics mode set on this test, and its width must equal the pad's.
        byte[] signature = FileRoutes.file(task.get("evaluate_signature_fid").getAsString());
        Bitmap image = BitmapFactory.decodeByteArray(signature, 0, signature.length);
        assertNotNull("the stored signature is no JPEG", image);
        assertEquals(pad.getWidth(), image.getWidth());

        // scanned again: the case reports it is evaluated and the page closes
        Activity again = open(scanned(main, "evaluate,alarm,T1002,C5002"));
        String already = app().getString(R.string.evaluate_already_tip);
        waitFor("the evaluated case", () -> already.equals(ShadowToast.getTextOfLatestToast()) && again.isFinishing());

        // the case is assigned to the evaluating account: its reports now list it
        Activity reports = ReportTest.reports(main);
        waitFor("the report", () -> findText(screen(reports), "Smoke at Shop") != null);
    }
}
