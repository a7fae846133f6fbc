package com.welnonor.smartalarm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.FixedHostSetting;

import okhttp3.Dispatcher;
import org.greenrobot.eventbus.EventBus;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Drives the app from its launcher against the stand-in alarm server: the seeded server listens
 * (for the app) at 127.0.0.1:7100 with the accounts user/123456 and police/123456.
 */
public final class StartHelper {
    public static final String SERVER = "127.0.0.1";
    public static final String PORT = "7100";
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private StartHelper() {
    }

    /** A fresh run: the stand-in back at its seed, nobody logged in. */
    public static void freshRun() {
        // Windows the previous test left open are taken down, as the system would, so the timers
        // of their views (the Home slideshow's) stop and nothing is laid out any more.
        for (Activity left : CONTROLLERS.keySet()) {
            View decor = left.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                try {
                    left.getWindowManager().removeViewImmediate(decor);
                } catch (RuntimeException gone) {
                    // the window was already removed
                }
            }
        }
        // Answers to the previous test's last requests arrive while its session still stands.
        settleRequests();
        // Its pages go to the background, as the system's next app start would leave them.
        for (Map.Entry<Activity, ActivityController<?>> left : CONTROLLERS.entrySet()) {
            Lifecycle.State state = ((LifecycleOwner) left.getKey()).getLifecycle().getCurrentState();
            try {
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    left.getValue().pause();
                }
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                    left.getValue().stop();
                }
            } catch (RuntimeException gone) {
                // its application is gone already
            }
        }
        CONTROLLERS.clear();
        // what the pages asked for as they left is answered before the reset
        settleRequests();
        // a new start has its own event bus: the previous test's pages no longer take messages
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AlarmServer.get().reset();
        FixedHostSetting.apply();
        ThingsManager.getInstance().disconnect();
        AppTestSupport.bindAppService();
    }

    /**
     * Answers to the previous test's requests that are still on their way are taken in while its
     * session stands: delivered later, they would reach its pages after the reset.
     */
    private static void settleRequests() {
        Dispatcher requests = calls();
        // done when nothing was on its way before the looper ran (the answers' delayed follow-ups
        // included) and nothing was asked since
        long end = System.nanoTime() + 5_000_000_000L;
        while (System.nanoTime() < end) {
            boolean busy = requests.runningCallsCount() + requests.queuedCallsCount() > 0;
            try {
                idle();
                if (!busy) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
            } catch (IllegalStateException gone) {
                // an answer for a page the previous test's teardown already detached
            }
            if (!busy && requests.runningCallsCount() + requests.queuedCallsCount() == 0) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work from other threads arrives). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity the launcher starts (the manifest's MAIN/LAUNCHER). */
    public static LoginActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher activity", intent);
        return (LoginActivity) open(intent);
    }

    /** Starts an activity the way the system does for the intent, with window focus. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing handles " + intent, info);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controller.windowFocusChanged(true);
            idle();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller that drives an activity open() started (the system's side). */
    public static ActivityController<?> controllerOf(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /** The activity the given one started last, opened. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        return open(next);
    }

    // ------------------------------------------------------------------ views

    /** The first shown view under root whose text is the given text. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view; a tap in a list row selects the row, as on a device. */
    public static void tap(View view) {
        assertNotNull("nothing to tap", view);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
                idle();
                return;
            }
        }
        assertTrue("not clickable: " + view, view.performClick());
        idle();
    }

    public static void tapText(View root, int stringRes) {
        String text = app().getString(stringRes);
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        tap(view);
    }

    /** Taps the positive button of the newest open question dialog. */
    public static void confirm() {
        AlertDialog question = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View positive = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            // a loading dialog shown over the question has a positive button too, hidden
            if (d.isShowing() && positive != null && positive.getVisibility() == View.VISIBLE) {
                question = (AlertDialog) d;
            }
        }
        assertNotNull("no question asked", question);
        tap(question.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    public static View dialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    public static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The account cards the login screen shows, in order. */
    public static int cardCount(LoginActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_login);
        return pager.getAdapter().getCount();
    }

    /** The card for the account at the position (0 = first). */
    public static View card(LoginActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.vp_login);
        String page = (position + 1) + "/";
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView pageTV = child.findViewById(R.id.tv_item_login_page);
            if (pageTV != null && pageTV.getText().toString().startsWith(page)) {
                return child;
            }
        }
        throw new AssertionError("no card " + position);
    }

    public static String cardName(LoginActivity activity, int position) {
        return ((TextView) card(activity, position).findViewById(R.id.tv_item_login_name)).getText().toString();
    }

    // ------------------------------------------------------------------ user steps

    /** Accepts the first-install agreement if it shows. */
    public static void agreeIfAsked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            tap(dialog.findViewById(R.id.btn_agreement_agree));
        }
    }

    /** Fills the account panel (already open) and saves. */
    public static void fillAccountPanel(String serverName, String address, String port, String user, String password) {
        PopupWindow panel = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("no account panel", panel);
        View root = panel.getContentView();
        ((EditText) root.findViewById(R.id.et_account_server_name)).setText(serverName);
        ((EditText) root.findViewById(R.id.et_account_server_address)).setText(address);
        ((EditText) root.findViewById(R.id.et_account_port)).setText(port);
        ((EditText) root.findViewById(R.id.et_account_user_name)).setText(user);
        ((EditText) root.findViewById(R.id.et_account_password)).setText(password);
        ((CheckBox) root.findViewById(R.id.cb_account_domain)).setChecked(false);
        tap(root.findViewById(R.id.btn_account_save));
    }

    /** Taps "+" on the login screen and saves a new account. */
    public static void addAccount(LoginActivity activity, String serverName, String address, String port,
                                  String user, String password) {
        tap(activity.findViewById(R.id.iv_login_add));
        fillAccountPanel(serverName, address, port, user, password);
    }

    /** Taps "Log in" on the first card. */
    public static void loginFirstCard(LoginActivity activity) {
        tap(card(activity, 0).findViewById(R.id.tv_item_login_confirm));
    }

    /**
     * From the launcher: agrees, adds the account, logs in and opens the main screen once the
     * server has sent the account's things.
     */
    public static MainActivity loginAs(String user) {
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, user, "123456");
        loginFirstCard(login);
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null
                && !ThingsManager.getInstance().getThingsCache().getAll().isEmpty());
        return (MainActivity) follow(login);
    }

    /**
     * Waits until every request the app has sent is answered and the answer delivered. A list
     * page that loads twice as it opens (on resume and as it shows) may get either answer last: a
     * late one would replace the list of a tab or search chosen in between.
     */
    public static void answered() {
        Dispatcher calls = calls();
        waitFor("the answers", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        idle();
    }

    /** The calls ApiRequest's client has on their way. */
    private static Dispatcher calls() {
        try {
            Field client = ApiRequest.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
