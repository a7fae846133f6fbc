/*
 * Logs in from an account card against AlarmServer and checks each outcome: the main screen on
 * success, staying on the login screen after a refused password or a failed connection, giving up
 * when the server stays silent, and logging in by itself on the next start. Each test starts from
 * freshRun, and the card flow is launch, agreeIfAsked, addAccount, loginFirstCard in that order.
 */
package com.welnonor.smartalarm;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.widget.LoginDialog;
import com.welnonor.standin.AlarmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logging in from a saved account's card. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        freshRun();
    }

    @Test
    public void cardLogsInAndOpensTheMainScreen() {
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, "user", "123456");
        loginFirstCard(login);
        Dialog progress = latestDialog();
        // The progress dialog is checked right after the tap, before the server's answer has been
        // waited for.
        assertTrue(progress instanceof LoginDialog && progress.isShowing());

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(app().getString(R.string.login_dialog_login_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals("u1001", ThingsManager.getInstance().getSession().getUserTid());
    }

    @Test
    public void wrongPasswordAndUnreachableServerStayOnTheLoginScreen() {
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, "user", "654321");
        loginFirstCard(login);
        String refused = app().getString(R.string.service_login_info_error);
        waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestDialog().isShowing());

        addAccount(login, "Nowhere", "127.0.0.9", PORT, "user", "123456");
        loginFirstCard(login);
        String unreachable = app().getString(R.string.service_login_connect_failed);
        waitFor("the connection failure", () -> unreachable.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginGivesUpAfterTwentySeconds() {
        AlarmServer.get().setAnswering(false);
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, "user", "123456");
        loginFirstCard(login);
        Dialog progress = latestDialog();
        // Main-looper time advances without real waiting: after 19 seconds the dialog still shows,
        // and after 2 more, 21 in all, it is gone, which pins the timeout between those two
        // points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        assertEquals(app().getString(R.string.service_login_connect_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void nextStartLogsInAutomatically() {
        loginAs("user");
        // The next launch gets no agreeIfAsked, addAccount or card tap, so what loginAs left
        // behind is all it has to log in with.
        ThingsManager.getInstance().disconnect(); // the app process ends

        LoginActivity login = launch();
        waitFor("the automatic login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
