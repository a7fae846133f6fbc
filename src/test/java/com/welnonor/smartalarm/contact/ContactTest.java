package com.welnonor.smartalarm.contact;

import static com.welnonor.smartalarm.StartHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Project;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.standin.AlarmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Contacts (Home tile 113) and chat against the stand-in's message store. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private MainActivity main;

    @Before
    public void setUp() {
        freshRun();
    }

    /** Logs in and taps the Home tile with the id; returns the page it opens. */
    private FragmentActivity tile(String user, int id) {
        main = loginAs(user);
        GridView grid = main.findViewById(R.id.gv_home_function);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Project) grid.getItemAtPosition(i)).getId() == id) {
                grid.performItemClick(null, i, i);
                idle();
                return (FragmentActivity) follow(main);
            }
        }
        throw new AssertionError("no tile " + id);
    }

    private static Fragment shown(FragmentActivity page) {
        List<Fragment> all = page.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_contact_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void contactsListUsersAndGroupsWithFilterAndBadges() {
        MessageCountUtils.setCount(app(), "u2001unreadMessageCount", 3);
        FragmentActivity page = tile("user", 113);
        RecyclerView list = page.findViewById(R.id.rv_contact);
        assertEquals(List.of("Duty officer Wang"), rowNames(list));
        TextView badge = list.getChildAt(0).findViewById(R.id.tv_item_contact_tip);
        assertEquals("3", badge.getText().toString());

        choose(page, R.id.rb_contact_group);
        assertEquals(List.of("Harbour watch"), rowNames(list));
        ((EditText) page.findViewById(R.id.et_contact_search)).setText("Dock");
        tap(page.findViewById(R.id.iv_contact_search));
        assertEquals(List.of(), rowNames(list));

        choose(page, R.id.rb_contact_user);
        ((EditText) page.findViewById(R.id.et_contact_search)).setText("");
        tap(page.findViewById(R.id.iv_contact_search));
        tap(list.getChildAt(0));
        assertEquals(0, MessageCountUtils.getCount(app(), "u2001unreadMessageCount"));
        assertTrue(shown(page) instanceof ChatFragment);
        assertNotNull(findText(screen(page), "Duty officer Wang"));
    }

    private FragmentActivity openChat(String user, String tid) {
        FragmentActivity page = tile(user, 113);
        RecyclerView list = page.findViewById(R.id.rv_contact);
        if (tid.startsWith("g")) {
            choose(page, R.id.rb_contact_group);
        }
        tap(list.getChildAt(0));
        return page;
    }

    /** The pull-down gesture's end: the layout tells its listener. */
    private static void pullDown(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void choose(FragmentActivity page, int radio) {
        page.findViewById(radio).performClick();
        idle();
    }

    private static Message item(ListView chat, int i) {
        return (Message) chat.getAdapter().getItem(i);
    }

    @Test
    public void chatPagesHistorySendsAndReceives() {
        for (int i = 1; i <= 25; i++) {
            AlarmServer.get().push("police", "u1001,,text,note " + i, "im");
        }
        FragmentActivity page = openChat("user", "u2001");
        ListView chat = page.findViewById(R.id.lv_chat);
        waitFor("the history", () -> chat.getAdapter().getCount() == 20);
        assertEquals("note 6", item(chat, 0).getContent());
        assertEquals("note 25", item(chat, 19).getContent());
        // pull down: the 5 older ones before them
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = page.findViewById(R.id.sv_chat);
        pullDown(swipe);
        waitFor("the older page", () -> chat.getAdapter().getCount() == 25);
        assertEquals("note 1", item(chat, 0).getContent());

        ((EditText) page.findViewById(R.id.et_char_input)).setText("Received, thanks");
        tap(page.findViewById(R.id.tv_char_send));
        waitFor("my message", () -> chat.getAdapter().getCount() == 26);
        assertTrue(item(chat, 25).isLocal());
        assertEquals("Received, thanks", item(chat, 25).getContent());
        // the other party answers: it arrives live
        AlarmServer.get().push("police", "u1001,,text,See you at the gate", "im");
        waitFor("the answer", () -> chat.getAdapter().getCount() == 27);
        assertEquals("See you at the gate", item(chat, 26).getContent());
        // the stand-in stored mine for the other party
        Message last = new com.google.gson.Gson().fromJson(AlarmServer.get().messages()
                .get(AlarmServer.get().messages().size() - 2), Message.class);
        assertEquals("u2001", last.getTo());
    }

    @Test
    public void groupChatListsItsMembers() {
        FragmentActivity page = openChat("user", "g40001");
        ListView chat = page.findViewById(R.id.lv_chat);
        waitFor("the group history", () -> chat.getAdapter().getCount() == 1);
        assertEquals("On my way to the warehouse", item(chat, 0).getContent());
        tap(shown(page).getView().findViewById(R.id.iv_base_toolbar_right_image));
        assertTrue(shown(page) instanceof GroupMemberFragment);
        assertNotNull(findText(screen(page), "Duty officer Wang"));
        assertNotNull(findText(screen(page), "Warehouse panel"));
    }
}
