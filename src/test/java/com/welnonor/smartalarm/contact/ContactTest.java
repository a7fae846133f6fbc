/*
 * Logs in through StartHelper.loginAs, opens the contacts page from the Home grid tile with
 * Project id 113, and checks the user and group lists with their search filter and unread badges.
 * It also checks paged chat history, text and pictures sent and received, the picture selector's
 * folders and limit, and saving a received picture. Incoming messages are fed through
 * AlarmServer.push, and what the app sent is read back from AlarmServer.messages. The nested
 * Gallery provider answers the selector's MediaStore queries from the files that picture() writes.
 */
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
    /**
     * Set by tile so that follow can open the page the Home screen started.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        freshRun();
    }

    /** Logs in and taps the Home tile with the id; returns the page it opens. */
    private FragmentActivity tile(String user, int id) {
        // Each call logs in anew, so tile and openChat begin every test from the launcher.
        main = loginAs(user);
        GridView grid = main.findViewById(R.id.gv_home_function);
        for (int i = 0; i < grid.getCount(); i++) {
            // Tiles are matched by their Project id and not by position, so the order of the grid
            // does not matter.
            if (((Project) grid.getItemAtPosition(i)).getId() == id) {
                // performItemClick with a null view is enough to run the grid's item listener; the
                // idle lets it start the page.
                grid.performItemClick(null, i, i);
                idle();
                return (FragmentActivity) follow(main);
            }
        }
        // Reached when the logged-in account's grid has no tile with that id.
        throw new AssertionError("no tile " + id);
    }

    private static Fragment shown(FragmentActivity page) {
        List<Fragment> all = page.getSupportFragmentManager().getFragments();
        // The fragment added last is taken as the one on show; an empty list throws
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new java.util.ArrayList<>();
        // Only the rows laid out as children are read, not every adapter item, so a filtered-out
        // row simply does not appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_contact_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void contactsListUsersAndGroupsWithFilterAndBadges() {
        FragmentActivity page = tile("user", 113);
        RecyclerView list = page.findViewById(R.id.rv_contact);
        // Before any search, the user account's list holds exactly one contact.
        assertEquals(List.of("Duty officer Wang"), rowNames(list));
        AlarmServer.get().push("police", "u1001,,text,Call me", "im");
        AlarmServer.get().push("police", "u1001,,text,At the gate", "im");
        // Two pushes from the other account should show 2 on the first row's unread badge.
        waitFor("the badge", () -> {
            // the row's change animation
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_item_contact_tip)).getText().toString());
        });

        choose(page, R.id.rb_contact_group);
        assertEquals(List.of("Harbour watch"), rowNames(list));
        ((EditText) page.findViewById(R.id.et_contact_search)).setText("Dock");
        tap(page.findViewById(R.id.iv_contact_search));
        // The filter text matches no group, so no rows are laid out.
        assertEquals(List.of(), rowNames(list));

        choose(page, R.id.rb_contact_user);
        ((EditText) page.findViewById(R.id.et_contact_search)).setText("");
        tap(page.findViewById(R.id.iv_contact_search));
        tap(list.getChildAt(0));
        // Opening the chat brings that contact's stored unread count down to 0.
        assertEquals(0, MessageCountUtils.getCount(app(), "u2001unreadMessageCount"));
        assertTrue(shown(page) instanceof ChatFragment);
        assertNotNull(findText(screen(page), "Duty officer Wang"));
    }

    private FragmentActivity openChat(String user, String tid) {
        FragmentActivity page = tile(user, 113);
        RecyclerView list = page.findViewById(R.id.rv_contact);
        // Only the tab depends on the id: ids starting with g pick the group tab, and the first
        // row of that tab is always opened.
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
            // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection
            // and called as a finished pull would call it.
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void choose(FragmentActivity page, int radio) {
        // The click on the radio button switches the list; idle runs the reload it posts.
        page.findViewById(radio).performClick();
        idle();
    }

    private static Message item(ListView chat, int i) {
        // Reads the adapter, not the views, so rows that are not laid out can still be checked.
        return (Message) chat.getAdapter().getItem(i);
    }

    @Test
    public void chatPagesHistorySendsAndReceives() {
        // Twenty-five messages are stored before the chat opens, to test paging.
        for (int i = 1; i <= 25; i++) {
            AlarmServer.get().push("police", "u1001,,text,note " + i, "im");
        }
        FragmentActivity page = openChat("user", "u2001");
        ListView chat = page.findViewById(R.id.lv_chat);
        waitFor("the history", () -> chat.getAdapter().getCount() == 20);
        // The first page holds the 20 newest, so it starts at note 6 (25 minus 20 plus 1) and ends
        // at note 25.
        assertEquals("note 6", item(chat, 0).getContent());
        assertEquals("note 25", item(chat, 19).getContent());
        // pull down: the 5 older ones before them
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = page.findViewById(R.id.sv_chat);
        pullDown(swipe);
        // The pull fetches the 5 older ones and puts them in front, giving 25 with note 1 first.
        waitFor("the older page", () -> chat.getAdapter().getCount() == 25);
        assertEquals("note 1", item(chat, 0).getContent());

        ((EditText) page.findViewById(R.id.et_char_input)).setText("Received, thanks");
        tap(page.findViewById(R.id.tv_char_send));
        waitFor("my message", () -> chat.getAdapter().getCount() == 26);
        // A message sent here is appended at the end and marked as local.
        assertTrue(item(chat, 25).isLocal());
        assertEquals("Received, thanks", item(chat, 25).getContent());
        // the other party answers: it arrives live
        AlarmServer.get().push("police", "u1001,,text,See you at the gate", "im");
        waitFor("the answer", () -> chat.getAdapter().getCount() == 27);
        assertEquals("See you at the gate", item(chat, 26).getContent());
        // An answer that arrives while the chat is open does not raise the unread count.
        assertEquals("read in the open chat", 0, MessageCountUtils.getCount(app(), "u2001unreadMessageCount"));
        // the stand-in stored mine for the other party
        Message last = new com.google.gson.Gson().fromJson(AlarmServer.get().messages()
                .get(AlarmServer.get().messages().size() - 2), Message.class);
        // The pushed answer was stored after the sent message, so the second-to-last stored entry
        // is the sent one, addressed to u2001.
        assertEquals("u2001", last.getTo());
    }

    @Test
    public void groupChatListsItsMembers() {
        FragmentActivity page = openChat("user", "g40001");
        ListView chat = page.findViewById(R.id.lv_chat);
        // The group's history holds a single stored message.
        waitFor("the group history", () -> chat.getAdapter().getCount() == 1);
        assertEquals("On my way to the warehouse", item(chat, 0).getContent());
        // The right toolbar image of the chat opens the member list as a new shown fragment.
        tap(shown(page).getView().findViewById(R.id.iv_base_toolbar_right_image));
        assertTrue(shown(page) instanceof GroupMemberFragment);
        assertNotNull(findText(screen(page), "Duty officer Wang"));
        assertNotNull(findText(screen(page), "Warehouse panel"));
    }

    /** The device's gallery as MediaStore shows it: the given picture files. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * A static list that outlives each test, so a test that uses it clears it first.
         */
        public static final List<java.io.File> FILES = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String order) {
            // The columns are the caller's projection, and addRow needs exactly six of them: path,
            // name, date in seconds, mime type, size, and an id equal to the file's index.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (java.io.File f : FILES) {
                String folder = f.getParentFile().getAbsolutePath();
                // A single selection argument is taken as a pattern of the form %folder%; only
                // files whose folder makes exactly that string pass. For example, the Camera
                // folder's pattern keeps gate.jpg and drops map.jpg. Any other selection lists
                // every file.
                if (args != null && args.length == 1 && !args[0].equals("%" + folder + "%")) {
                    continue;
                }
                cursor.addRow(new Object[]{f.getAbsolutePath(), f.getName(), f.lastModified() / 1000,
                        "image/jpeg", f.length(), (long) FILES.indexOf(f)});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Nothing is stored; the returned Uri is the given one with "new" appended.
            return android.net.Uri.withAppendedPath(uri, "new");
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public static java.io.File picture(String folder, String name, int color) throws Exception {
        // A 64 by 48 JPEG in one colour, written under Pictures/<folder> and then added to FILES
        // so that Gallery lists it.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.FILES.add(file);
        return file;
    }

    private static void grantStorageAndCamera() {
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    @Test
    public void pictureFromTheSelectorIsSent() throws Exception {
        grantStorageAndCamera();
        // Files left from an earlier test would otherwise show up in the gallery.
        Gallery.FILES.clear();
        java.io.File gate = picture("Camera", "gate.jpg", 0xff3366aa);
        picture("Screenshots", "map.jpg", 0xffaa6633);
        // Queries to the MediaStore authority now reach Gallery.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        // This gives the capture intent an activity to resolve to, so the camera tile has
        // something to start.
        org.robolectric.Shadows.shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);

        FragmentActivity page = openChat("user", "u2001");
        ListView chat = page.findViewById(R.id.lv_chat);
        tap(page.findViewById(R.id.iv_char_send_image));
        assertTrue(shown(page) instanceof com.welnonor.smartalarm.image.ImageSelectorFragment);
        GridView grid = shown(page).getView().findViewById(R.id.gv_image_select);
        // Three items: the camera tile plus the two pictures.
        waitFor("the gallery", () -> grid.getAdapter().getCount() == 3);
        // the camera tile asks the camera app for a picture
        grid.performItemClick(null, 0, 0);
        idle();
        android.content.Intent capture = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // the folder popup shows one folder's pictures, without the camera tile
        tap(shown(page).getView().findViewById(R.id.btn_category_image_select));
        android.widget.PopupWindow folders = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        ListView folderList = (ListView) findList(folders.getContentView());
        // Stays at -1 if no folder is named Camera.
        int camIndex = -1;
        for (int i = 0; i < folderList.getCount(); i++) {
            Object f = folderList.getItemAtPosition(i);
            if (f instanceof com.welnonor.smartalarm.image.selector.bean.ImageFolder
                    && "Camera".equals(((com.welnonor.smartalarm.image.selector.bean.ImageFolder) f).name)) {
                camIndex = i;
            }
        }
        folderList.performItemClick(null, camIndex, camIndex);
        // Moves the clock 200 ms so the delayed work after the folder choice runs before the grid
        // is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The Camera folder holds only gate.jpg, and the camera tile is gone.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(gate.getAbsolutePath(), ((com.welnonor.smartalarm.image.selector.bean.ImageItem) grid.getAdapter().getItem(0)).path);
        // at most one picture
        grid.performItemClick(null, 0, 0);
        idle();
        tap(shown(page).getView().findViewById(R.id.btn_category_image_select));
        ListView again = (ListView) findList(org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().getContentView());
        // Choosing the first folder entry brings back all pictures together with the camera tile,
        // as the wait for 3 shows.
        again.performItemClick(null, 0, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        waitFor("all pictures", () -> grid.getAdapter().getCount() == 3);
        // One picture is already chosen, so choosing a second only shows the limit toast.
        grid.performItemClick(null, 2, 2);
        idle();
        assertEquals(app().getString(R.string.image_select_msg_amount_limit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The right toolbar text sends the selection and returns to the chat.
        tap(shown(page).getView().findViewById(R.id.tv_base_toolbar_right_text));
        assertTrue(shown(page) instanceof ChatFragment);
        waitFor("my picture", () -> chat.getAdapter().getCount() == 1 && item(chat, 0).getImage() != null);
        assertTrue(item(chat, 0).isLocal());
        assertTrue(new java.io.File(item(chat, 0).getImage()).length() > 0);
        com.google.gson.JsonObject sent = AlarmServer.get().messages().get(AlarmServer.get().messages().size() - 1);
        // A picture is stored with format cim, addressed to the open chat's contact.
        assertEquals("cim", sent.get("format").getAsString());
        assertEquals("u2001", sent.get("to").getAsString());
    }

    /**
     * Native graphics mode makes Bitmap.compress write real JPEG bytes, so the pushed picture can
     * be decoded.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void receivedPictureOpensInTheGalleryAndSaves() throws Exception {
        grantStorageAndCamera();
        FragmentActivity page = openChat("user", "u2001");
        ListView chat = page.findViewById(R.id.lv_chat);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00aa00);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        String data = java.util.Base64.getEncoder().encodeToString(jpeg.toByteArray());
        // A cim message whose content holds the JPEG as Base64 data.
        AlarmServer.get().push("police", "u1001,,cim,{\"content\":[{\"format\":\"jpg\",\"data\":\"" + data + "\"}]}", "im");
        waitFor("the picture", () -> chat.getAdapter().getCount() == 1);
        assertNotNull(item(chat, 0).getUrl());
        // the bubble shows the picture alone, no text of the message body
        assertEquals(View.GONE, chat.getChildAt(0).findViewById(R.id.tv_item_chat_list_server_content).getVisibility());

        View image = chat.getChildAt(0).findViewById(R.id.iv_item_chat_list_server_image);
        tap(image);
        android.app.Dialog gallery = latestDialog();
        assertTrue(gallery instanceof com.drasatia.frame.widget.picture.PictureDialog);
        // Tapping clickArea in the picture dialog saves the picture; the toast tells when that is
        // done.
        tap(gallery.findViewById(R.id.clickArea));
        String saved = app().getString(R.string.hm_play_image_save);
        waitFor("the saved picture", () -> saved.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        java.io.File[] files = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                app().getPackageName() + "/download/").listFiles();
        // The download folder must hold exactly the one saved picture.
        assertEquals(1, files.length);
    }

    private static View findList(View root) {
        // Depth-first search; returns the first ListView found, or null if there is none.
        if (root instanceof ListView) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
