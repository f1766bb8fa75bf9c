/*
 * Checks the contacts tab, group member editing and family numbers, logging in through the real
 * login screen so the address book is synced first. setUp resets DatabaseHelper's singleton as
 * ChatTest does, and main keeps the MainActivity controller so tearDown can pause, stop and
 * destroy it. Rows are read as trimmed text with blank rows dropped. Letter headers are compared
 * with the upper-cased first character of each friend's stored sort key rather than a fixed
 * letter.
 */
package com.obteria.macyandlarry.contacts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.contacts.FamilyNumActivity;
import com.obteria.macyandlarry.activity.contacts.GroupInfoActivity;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.FriendDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Set only by openContactsTab; stays null in tests that never open the tab, which tearDown
     * checks.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** logs in through the login screen, which syncs the address book from the stand-in */
    private static void login(String name, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login counts as finished once the screen starts its next activity.
        assertTrue(AppRunner.idle(10000, () -> shadowOf(login).peekNextStartedActivity() != null));
    }

    private ListView openContactsTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches MainActivity to the contacts tab before its list is read.
        main.get().findViewById(R.id.main_tab_contacts).performClick();
        return (ListView) main.get().findViewById(R.id.lv_contacts);
    }

    /** the visible texts of each row as the adapter draws it; empty rows left out */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = AppRunner.text(list.getAdapter().getView(i, null, list)).trim();
            if (!text.isEmpty()) {
                rows.add(text);
            }
        }
        return rows;
    }

    private static String sort(String userId) {
        // Upper-cased first character of the stored friend's sort key, matching what a letter
        // header shows.
        return new FriendDao().getFriendByUserId(RuntimeEnvironment.getApplication(), userId).getSort().substring(0, 1).toUpperCase();
    }

    /**
     * Depth-first walk that collects EditTexts in view order, so dialog inputs can be found by
     * position instead of by id.
     */
    private static List<EditText> inputs(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void teacherSeesOneGroupWithLettersSearchesAndOpensAProfile() {
        login("t_zhang", "zhang123");
        ListView list = openContactsTab();
        // the group header is blank for a teacher; each letter row keeps its text
        assertEquals(Arrays.asList(sort("1003"), "李小红家长 138****0003", sort("1002"), "王小明家长 138****0002"), rows(list));

        ((EditText) main.get().findViewById(R.id.et_contacts_search)).setText("李");
        // Searching 李 leaves only the matching friend and its letter header.
        assertEquals(Arrays.asList(sort("1003"), "李小红家长 138****0003"), rows(list));

        // Position 1 is the first friend row under its letter; clicking its name view opens that
        // friend's profile.
        list.getAdapter().getView(1, null, list).findViewById(R.id.renming).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), intent.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(FriendProfileActivity.class, intent).setup().get();
        assertEquals("李小红家长", ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("138****0003", ((TextView) profile.findViewById(R.id.tv_profile_mobile)).getText().toString());
        profile.findViewById(R.id.btn_profile_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1003", chat.getStringExtra("receiver_id"));
    }

    @Test
    public void parentSeesCollapsedGroupsThatOpenOnTouch() {
        login("p_wang", "wang123");
        ListView list = openContactsTab();
        // A parent's groups start collapsed, showing only headers with member counts; rows drops
        // blank rows, so the adapter position 3 clicked next differs from the indices here.
        assertEquals(Arrays.asList("三年级一班(家长) 1人", "三年级一班教师 1人"), rows(list));
        list.performItemClick(null, 3, 0);
        assertEquals(Arrays.asList("三年级一班(家长) 1人", "三年级一班教师 1人", sort("1001"), "张老师"), rows(list));
    }

    @Test
    public void ownerRemovesAMemberAndAddsHerBack() {
        login("t_zhang", "zhang123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("group_id", "501");
        Activity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.gv_group_members);
        // Five cells, but rows shows only the three names, so two cells draw no text.
        assertTrue(AppRunner.idle(10000, () -> grid.getAdapter().getCount() == 5));
        assertEquals(Arrays.asList("张老师", "王小明家长", "李小红家长"), rows(grid));

        // Clicking position 4 and then the third member removes that member, dropping the grid to
        // four cells.
        grid.performItemClick(null, 4, 0);
        grid.performItemClick(null, 2, 0);
        assertTrue(AppRunner.idle(10000, () -> grid.getAdapter().getCount() == 4));
        assertEquals(Arrays.asList("张老师", "王小明家长"), rows(grid));

        // Position 2 is now a cell without text; it opens a dialog whose first entry adds the
        // removed member back, bringing the count to five again.
        grid.performItemClick(null, 2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(AppRunner.idle(10000, () -> grid.getAdapter().getCount() == 5));
        assertEquals(Arrays.asList("张老师", "王小明家长", "李小红家长"), rows(grid));
    }

    @Test
    public void familyNumberIsAddedAndChanged() {
        login("p_wang", "wang123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyNumActivity.class).putExtra("student_account", "S1001");
        Activity family = Robolectric.buildActivity(FamilyNumActivity.class, intent).setup().get();
        ListView list = (ListView) family.findViewById(R.id.lv_contacts_list);

        // The add button opens a dialog with a name input first and a number input second, filled
        // by position.
        family.findViewById(R.id.btn_contacts_list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = inputs(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
        fields.get(0).setText("爸爸");
        fields.get(1).setText("13900000001");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new entry appears after the server answers, so the wait compares the whole list.
        assertTrue(AppRunner.idle(10000, () -> rows(list).equals(Arrays.asList("爸爸 13900000001"))));

        // Clicking the row opens an edit dialog; only the second input, the number, is changed,
        // and the name stays.
        list.performItemClick(null, 0, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        inputs(dialog.getWindow().getDecorView(), new ArrayList<EditText>()).get(1).setText("13900000009");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idle(10000, () -> rows(list).equals(Arrays.asList("爸爸 13900000009"))));
    }
}
