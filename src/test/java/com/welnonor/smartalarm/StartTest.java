/*
 * Runs the app from its launcher under Robolectric and checks the login screen: the first-install
 * agreement, the account cards as they are added, edited and deleted, and the backup and restore
 * of those accounts. Each test starts from freshRun, and StartHelper's launch, tap, follow and
 * waitFor drive the screens the way a user would. The checks then read the cards, dialogs and
 * toasts that result.
 */
package com.welnonor.smartalarm;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnonor.smartalarm.frame.widget.AgreementDialog;
import com.welnonor.smartalarm.util.BackupCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** First install, the saved accounts, and their backup. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Without this, answers to the previous test's requests and its event bus subscribers
        // could still reach this test's pages.
        freshRun();
    }

    @Test
    public void firstInstallAsksForAgreementUntilAgreed() {
        LoginActivity login = launch();
        Dialog agreement = latestDialog();
        assertTrue(agreement instanceof AgreementDialog && agreement.isShowing());

        tap(agreement.findViewById(R.id.tv_agreement_user));
        // The agreement's links start PrivacyActivity through the login screen, so follow opens
        // whatever login started last.
        Activity eula = follow(login);
        assertTrue(eula instanceof PrivacyActivity);
        assertEquals(app().getString(R.string.user_agreement),
                ((TextView) eula.findViewById(R.id.tv_base_toolbar_title)).getText().toString());
        String page = shadowOf((WebView) eula.findViewById(R.id.wv_privacy_web)).getLastLoadedUrl();
        // Any port is accepted here; the check fixes only the host and the path.
        assertTrue(page, page.startsWith("http://127.0.0.1:") && page.endsWith("/apple/eula.html"));

        tap(agreement.findViewById(R.id.tv_agreement_privacy));
        Activity privacy = follow(login);
        page = shadowOf((WebView) privacy.findViewById(R.id.wv_privacy_web)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/apple/privacy.html"));

        tap(agreement.findViewById(R.id.btn_agreement_disagree));
        assertTrue(login.isFinishing());

        // Nothing was agreed to, so a second launch asks again.
        launch();
        agreement = latestDialog();
        assertTrue(agreement.isShowing());
        tap(agreement.findViewById(R.id.btn_agreement_agree));
        assertFalse(agreement.isShowing());
        // Clearing the record of dialogs means a null latest dialog after the next launch proves
        // that this launch showed none, because the agreement was remembered.
        ShadowDialog.reset();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountsAreAddedEditedDeletedAndKept() {
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, "user", "123456");
        addAccount(login, "North centre", "192.0.2.15", "7100", "police", "123456");
        assertEquals(2, cardCount(login));
        // The account added last becomes card 0, so the second account comes first.
        assertEquals("police", cardName(login, 0));
        assertEquals("***.***.2.15", ((TextView) card(login, 0).findViewById(R.id.tv_item_login_server_address)).getText().toString());

        // edit the newest through the card's menu
        tap(card(login, 0).findViewById(R.id.iv_item_login_more));
        tapText(dialogView(), R.string.login_item_more_edit);
        fillAccountPanel("North centre 2", "192.0.2.15", "7100", "officer", "123456");
        assertEquals("officer", cardName(login, 0));

        // delete the other one, after confirming
        tap(card(login, 1).findViewById(R.id.iv_item_login_more));
        tapText(dialogView(), R.string.login_item_more_delete);
        // Delete only asks at first, so the count stays at 2 until the confirmation, which is
        // found in the login window and not in a dialog.
        assertEquals(2, cardCount(login));
        tapText(screen(login), R.string.login_confirm);
        assertEquals(1, cardCount(login));

        // A new launch reads the saved accounts, so this shows that the edit and the delete were
        // stored.
        LoginActivity again = launch();
        assertEquals(1, cardCount(again));
        assertEquals("officer", cardName(again, 0));
        assertEquals("North centre 2",
                ((TextView) card(again, 0).findViewById(R.id.tv_item_login_server_name)).getText().toString());
    }

    @Test
    public void moreMenuActsOnTheCardItWasOpenedFrom() {
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, "user", "123456");
        addAccount(login, "North centre", SERVER, PORT, "police", "123456");
        tap(card(login, 0).findViewById(R.id.iv_item_login_more));
        // Cancelling the first card's menu must not leave that card as the target of the next
        // menu; the card left over must be card 0's account.
        latestDialog().cancel();   // closed without choosing
        idle();
        tap(card(login, 1).findViewById(R.id.iv_item_login_more));
        tapText(dialogView(), R.string.login_item_more_delete);
        tapText(screen(login), R.string.login_confirm);
        assertEquals(1, cardCount(login));
        assertEquals("police", cardName(login, 0));
    }

    @Test
    public void moreMenuBacksUpAndRestoresTheAccounts() throws Exception {
        // The backup is written to external storage, so both storage permissions are granted
        // before anything else.
        shadowOf(app()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = launch();
        agreeIfAsked();
        addAccount(login, "Harbour centre", SERVER, PORT, "user", "123456");
        addAccount(login, "Harbour centre", SERVER, PORT, "police", "123456");

        tap(login.findViewById(R.id.iv_login_more));
        tapText(dialogView(), R.string.login_auto_backup_user_info);
        String done = app().getString(R.string.login_backup_finish);
        waitFor("the backup", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        File backup = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/backup/userInfo.cw");
        // The file holds an encoded string that BackupCipher turns back into JSON listing both
        // accounts; the next check shows that the raw file is not that JSON.
        String json = BackupCipher.decode(new String(Files.readAllBytes(backup.toPath())).trim());
        assertTrue(json, json.contains("\"userName\":\"user\"") && json.contains("\"userName\":\"police\""));
        assertNotEquals(json, new String(Files.readAllBytes(backup.toPath())).trim());

        addAccount(login, "Other centre", SERVER, PORT, "guest", "000000");
        // A third account is added after the backup, so the restore has something to drop.
        assertEquals(3, cardCount(login));

        tap(login.findViewById(R.id.iv_login_more));
        tapText(dialogView(), R.string.login_recover_user_info);
        tapText(screen(login), R.string.login_recover_confirm_tip);
        String restored = app().getString(R.string.login_recover_succeed);
        waitFor("the restore", () -> restored.equals(ShadowToast.getTextOfLatestToast()));
        // The restore replaces the list with the two backed-up accounts, and the new launch shows
        // that the restored list was saved.
        assertEquals(2, cardCount(login));
        assertEquals(2, cardCount(launch()));
    }
}
