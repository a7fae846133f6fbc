/*
 * Tests the suggestion feature as a logged-in "user". setUp opens the Personal tab, clicks the
 * suggestion row and keeps the activity it opens in page. The helpers read the last fragment of
 * that activity, so each step looks up views on the screen added most recently. Submitting before
 * a phone login leads to LoginJYFragment. phoneLogin completes that login with a wrong code and
 * then the right one, after which new suggestions, replies, closing and evaluation are checked on
 * screen and in PersonalRoutes.
 */
package com.welnonor.smartalarm.suggest;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.account.LoginJYFragment;
import com.welnonor.smartalarm.entity.PersonalItem;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.widget.EvaluateDialog;
import com.welnonor.standin.PersonalRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Suggestions (Personal row 772) against the stand-in suggestion server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
    /**
     * The suggestion activity opened in setUp, shared by every helper and test.
     */
    private FragmentActivity page;

    @Before
    public void setUp() {
        freshRun();
        MainActivity main = loginAs("user");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 2, the third tab, holds the Personal list.
        tap(tabs.getTabWidget().getChildTabViewAt(2));
        ListView list = main.findViewById(R.id.lv_personal);
        String title = app().getString(R.string.personal_item_suggest);
        // Rows are matched by title against the suggestion string, and items that are not
        // PersonalItem are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PersonalItem && title.equals(((PersonalItem) item).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
            }
        }
        page = (FragmentActivity) follow(main);
    }

    /**
     * Unlike QueryTest.top, this takes the last fragment in the manager's list without checking
     * visibility, and an empty list throws.
     */
    private Fragment shown() {
        List<Fragment> all = page.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * The string is resolved once, then compared with the latest toast's text on each check.
     */
    private static void waitForToast(int res) {
        String text = app().getString(res);
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Dismisses the GPS offer, then logs in by phone code from the submit button. */
    private void phoneLogin() {
        // Opening the page shows a GPS offer; declining it with the negative button leaves the
        // form usable.
        AlertDialog gps = (AlertDialog) latestDialog();
        tap(gps.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Submitting without a login opens the phone login screen instead of sending.
        tap(view(R.id.tv_suggest_submit));
        assertTrue(shown() instanceof LoginJYFragment);
        type(R.id.et_register_phone, "13800000000");
        type(R.id.et_register_name, "Li Ming");
        tap(view(R.id.tv_register_get_code));
        waitForToast(R.string.suggest_login_jy_send_code_succeed);
        // The code sent to this number is read back from PersonalRoutes.
        String code = PersonalRoutes.sentCode("13800000000");
        // The wrong code is chosen so that it can never equal the code that was sent.
        type(R.id.et_register_code, code.equals("000000") ? "111111" : "000000");
        tap(view(R.id.tv_register_login));
        waitForToast(R.string.suggest_login_jy_login_failed_by_code);
        type(R.id.et_register_code, code);
        tap(view(R.id.tv_register_login));
        // A successful login returns to SuggestFragment, which is then the last fragment.
        waitForToast(R.string.suggest_login_jy_login_succeed);
        assertTrue(shown() instanceof SuggestFragment);
    }

    private String token() {
        // The shown fragment must extend BaseFragment. Its token keys this login's suggestions in
        // PersonalRoutes.
        return ((BaseFragment) shown()).getToken();
    }

    @Test
    public void phoneLoginTakesA17xNumber() {
        AlertDialog gps = (AlertDialog) latestDialog();
        tap(gps.getButton(DialogInterface.BUTTON_NEGATIVE));
        tap(view(R.id.tv_suggest_submit));
        assertTrue(shown() instanceof LoginJYFragment);
        // A number starting with 177 must pass the phone check, so sending the code succeeds.
        type(R.id.et_register_phone, "17712345678");
        type(R.id.et_register_name, "Li Ming");
        tap(view(R.id.tv_register_get_code));
        waitForToast(R.string.suggest_login_jy_send_code_succeed);
    }

    @Test
    public void phoneLoginThenNewSuggestion() {
        phoneLogin();
        type(R.id.et_suggest_content, "The map does not zoom");
        tap(view(R.id.tv_suggest_submit));
        // Content without a title is refused at once; the toast is asserted without waiting.
        assertEquals(app().getString(R.string.suggest_title_not_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.et_suggest_title, "Map zoom");
        tap(view(R.id.tv_suggest_submit));
        waitForToast(R.string.suggest_submit_succeed);
        JsonArray kept = PersonalRoutes.suggestionsOf(token());
        // Exactly one suggestion is stored under this login's token.
        assertEquals(1, kept.size());
        assertEquals("Map zoom", kept.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("The map does not zoom", kept.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void listDetailReplyCloseAndEvaluate() {
        phoneLogin();
        type(R.id.et_suggest_title, "Alarm sound");
        type(R.id.et_suggest_content, "Too quiet");
        tap(view(R.id.tv_suggest_submit));
        waitForToast(R.string.suggest_submit_succeed);
        String id = PersonalRoutes.suggestionsOf(token()).get(0).getAsJsonObject().get("id").getAsString();
        // The answer is added directly in PersonalRoutes, so the detail already holds one post
        // before the app replies.
        PersonalRoutes.answer(token(), id, "Which phone do you use?");

        // The toolbar's right text opens the list of this login's suggestions.
        tap(view(R.id.tv_base_toolbar_right_text));
        assertTrue(shown() instanceof SuggestListFragment);
        ListView list = (ListView) view(R.id.lv_suggest_list);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tap(findText(list, "Alarm sound"));
        assertTrue(shown() instanceof SuggestDetailFragment);
        ListView posts = (ListView) view(R.id.lv_suggest_detail);
        assertEquals(1, posts.getAdapter().getCount());

        type(R.id.et_suggest_detail_reply, "A Pixel 6");
        tap(view(R.id.tv_suggest_detail_ask));
        waitForToast(R.string.suggest_detail_reply_succeed);
        // A successful reply adds the second post to the detail list.
        assertEquals(2, posts.getAdapter().getCount());

        // Tapping the status asks to close the suggestion; confirming leads to the EvaluateDialog.
        tap(view(R.id.tv_suggest_detail_status));
        tap(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the evaluation dialog", () -> ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
        EvaluateDialog evaluate = (EvaluateDialog) latestDialog();
        ((RatingBar) evaluate.findViewById(R.id.rb_dialog_evaluate_score)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_dialog_evaluate_content)).setText("Fixed quickly");
        tap(evaluate.findViewById(R.id.tv_dialog_evaluate_confirm));
        TextView verdict = (TextView) view(R.id.tv_suggest_detail_evaluate);
        // After evaluation the detail shows the text and the score of 4, hides the reply field,
        // and the stored suggestion is marked closed.
        waitFor("the evaluation", () -> "Fixed quickly".equals(verdict.getText().toString()));
        assertEquals(4f, ((RatingBar) view(R.id.rb_suggest_detail_score)).getRating(), 0.01);
        assertEquals(View.GONE, view(R.id.et_suggest_detail_reply).getVisibility());
        assertTrue(PersonalRoutes.suggestionsOf(token()).get(0).getAsJsonObject().get("closed").getAsBoolean());
    }
}
