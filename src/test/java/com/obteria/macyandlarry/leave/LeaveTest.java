/*
 * Exercises leave requests between teacher 1001 and parents 1002 and 1003 under Robolectric, with
 * the Store behind AppRunner.server() acting as the server. Each test resets two singletons,
 * removes earlier type-8 messages, and then seeds a request either through LeavePublishActivity or
 * by adding a Store.Message directly. It switches users with as and opens LeaveHistoryActivity
 * with message_type 19. The helpers build group and child views straight from the
 * LeaveHistoryAdapter, and assertions check both the rendered text and what the Store recorded in
 * leaveStatuses, leaveReleased, comments and outbox.
 */
package com.obteria.macyandlarry.leave;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.leave.LeaveHistoryActivity;
import com.obteria.macyandlarry.activity.leave.LeavePublishActivity;
import com.obteria.macyandlarry.adapter.LeaveHistoryAdapter;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /**
     * This is the same Store the running app talks to, so whatever a test adds here is what the
     * screens load, and it carries over between tests unless setUp removes it.
     */
    private Store store;
    private Application app;

    /**
     * Runs before each test. The DatabaseHelper instance is cleared so a database is opened for
     * this test's application, ApiHelper is pointed at that application, and type-8 messages left
     * by earlier tests are dropped so every list starts empty.
     */
    @Before
    public void setUp() throws Exception {
        store = AppRunner.server().getStore();
        app = RuntimeEnvironment.getApplication();
        // singletons that would keep the previous test's application
        for (Object[] f : new Object[][]{{DatabaseHelper.class, "instance", null}, {ApiHelper.class, "appContext", app}}) {
            // Each row of the array is {class, static field name, new value}, and the loop writes
            // that value by reflection.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        store.messages.removeIf(m -> m.message_type == 8);
    }

    /** switches the current user without the login screen */
    private void as(String id) {
        // Copies the name, real name, password and user type from the Store's record into a User
        // whose domain holds only the api url, then saves it with ProcessUtil.updateUser. The id
        // must exist in the Store; otherwise u is null and the getters throw.
        Store.User u = store.userById(id);
        Domain domain = new Domain();
        domain.setApi_url("http://api.example");
        User user = new User();
        user.setUserId(id);
        user.setRegisterName(u.name);
        user.setRealName(u.real_name);
        user.setPassword(u.password);
        user.setType(u.user_type);
        user.setDomain(domain);
        ProcessUtil.updateUser(app, user);
    }

    /** a leave request of 王小明's parent, as the stand-in keeps it */
    private String leaveFromParent(String text) {
        // Adds a type-8 message from 1002 to 1001 under a fresh newId. Its text is JSON holding
        // the content and start and end times as yyyyMMddHHmm strings; text is spliced in
        // unescaped, so it must not contain quotes or backslashes.
        Store.Message m = new Store.Message();
        m.message_id = store.newId();
        m.sender_id = "1002";
        m.receiver_id = "1001";
        m.message_type = 8;
        m.created_at = "2024-09-02 20:00:00";
        m.text = "{\"content\":\"" + text + "\",\"leavestarttime\":\"202409030800\",\"leaveendtime\":\"202409031700\"}";
        store.messages.add(m);
        return m.message_id;
    }

    private LeaveHistoryActivity openList() {
        // Opens the history with message_type 19 and the title extra, the same extras the first
        // test gives the publish screen.
        return Robolectric.buildActivity(LeaveHistoryActivity.class, new Intent(app, LeaveHistoryActivity.class)
                .putExtra("message_type", 19).putExtra("title", "请假")).setup().get();
    }

    private static CommentExpandableListView list(Activity a) {
        return a.findViewById(R.id.msg_list);
    }

    private static LeaveHistoryAdapter adapter(Activity a) {
        // The CommentExpandableListView wraps an ExpandableListView, and that inner view's adapter
        // is the LeaveHistoryAdapter.
        return (LeaveHistoryAdapter) list(a).getRefreshableView().getExpandableListAdapter();
    }

    private static View row(Activity a) {
        // Builds group 0 anew on every call (convertView null), so each check reads the adapter's
        // current state rather than an older view.
        return adapter(a).getGroupView(0, true, null, list(a));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View comment(Activity a, int index) {
        // Builds the child at index under group 0, which is the index-th comment on the first
        // request.
        return adapter(a).getChildView(0, index, false, null, list(a));
    }

    private static void write(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_msg)).setText(text);
        // Sending only works after the reply button or a tapped comment has opened the input for a
        // target.
        a.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void parentAsksTheTeacherAcceptsAndTheParentSeesItAcceptedAndEndsIt() {
        // This test logs in through LoginActivity; the next started activity appearing is what
        // marks the login as done.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("p_wang");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wang123");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppRunner.idle(10000, () -> shadowOf(login).peekNextStartedActivity() != null));
        LeavePublishActivity publish = Robolectric.buildActivity(LeavePublishActivity.class,
                new Intent(app, LeavePublishActivity.class).putExtra("message_type", 19).putExtra("title", "请假")).setup().get();
        ((EditText) publish.findViewById(R.id.et_leave_start)).setText("2024-09-03 08:00");
        ((EditText) publish.findViewById(R.id.et_leave_end)).setText("2024-09-04 17:00");
        ((EditText) publish.findViewById(R.id.et_leave_content)).setText("发烧，请假两天");
        // btn_right submits, and the publish screen finishes only once the send is done, which is
        // what the wait watches for.
        publish.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRunner.idle(10000, publish::isFinishing));
        // The newest Store message is the one just sent, and its only recipient must be the
        // teacher 1001.
        Store.Message sent = store.messages.get(store.messages.size() - 1);
        assertEquals(Collections.singletonList("1001"), store.recipients(sent));

        as("1001");
        LeaveHistoryActivity teacher = openList();
        assertTrue(AppRunner.idle(10000, () -> adapter(teacher).getGroupCount() == 1));
        // The row shows the content, a blank line, then the start and end times in yyyy-MM-dd
        // HH:mm form, matching what was typed on the publish screen.
        assertEquals("发烧，请假两天\n\n开始时间：2024-09-03 08:00\n结束时间：2024-09-04 17:00", text(row(teacher), R.id.tv_content));
        row(teacher).findViewById(R.id.btn_accept).performClick();
        assertTrue(AppRunner.idle(10000, () -> !row(teacher).findViewById(R.id.btn_accept).isEnabled()));
        // Status 1 is what the Store records for an accepted request; the refusal test expects 2.
        assertEquals(Integer.valueOf(1), store.leaveStatuses.get(sent.message_id));

        as("1002");
        LeaveHistoryActivity parent = openList();
        // The parent's reply button is enabled only once the accepted status has loaded, and here
        // it is the control that ends the leave.
        assertTrue(AppRunner.idle(10000, () -> adapter(parent).getGroupCount() == 1 && row(parent).findViewById(R.id.btn_reply).isEnabled()));
        assertEquals("审批：同意", text(row(parent), R.id.tv_accept_detail));
        row(parent).findViewById(R.id.btn_reply).performClick();
        assertTrue(AppRunner.idle(10000, () -> "销假：已销假".equals(text(row(parent), R.id.tv_realse_detail))));
        assertTrue(store.leaveReleased.contains(sent.message_id));
        // Ending the leave also queues a type-8 notification for the teacher in the Store's
        // outbox.
        assertTrue(store.outbox.get("1001").contains("{\"type\":8}"));
    }

    /**
     * After a refusal the row shows the refusal label, and both decision buttons stay disabled, so
     * the decision cannot be changed.
     */
    @Test
    public void aRefusedLeaveCanNoLongerBeDecided() {
        String id = leaveFromParent("家里有事");
        as("1001");
        LeaveHistoryActivity teacher = openList();
        assertTrue(AppRunner.idle(10000, () -> adapter(teacher).getGroupCount() == 1));
        row(teacher).findViewById(R.id.btn_refuse).performClick();
        assertTrue(AppRunner.idle(10000, () -> "审批：不同意".equals(text(row(teacher), R.id.tv_accept_detail))));
        assertEquals(Integer.valueOf(2), store.leaveStatuses.get(id));
        assertFalse(row(teacher).findViewById(R.id.btn_accept).isEnabled());
        assertFalse(row(teacher).findViewById(R.id.btn_refuse).isEnabled());
    }

    @Test
    public void theTeachersCommentReachesTheParentWhoRepliesAndDeletesHisReply() {
        String id = leaveFromParent("看病");
        as("1001");
        LeaveHistoryActivity teacher = openList();
        assertTrue(AppRunner.idle(10000, () -> adapter(teacher).getGroupCount() == 1));
        // The teacher opens the input from the request's reply button, so the comment is aimed at
        // the request itself, and one child row appears under group 0.
        row(teacher).findViewById(R.id.btn_reply).performClick();
        write(teacher, "好好休息");
        assertTrue(AppRunner.idle(10000, () -> adapter(teacher).getChildrenCount(0) == 1));

        as("1002");
        LeaveHistoryActivity parent = openList();
        assertTrue(AppRunner.idle(10000, () -> adapter(parent).getGroupCount() == 1 && adapter(parent).getChildrenCount(0) == 1));
        // A plain comment reads sender name, a colon, then the text; a reply inserts the replier's
        // name and a reply word before the target's name.
        assertEquals("张老师:好好休息", text(comment(parent, 0), R.id.tv_comment));
        // Tapping the teacher's comment starts a reply aimed at the teacher, while tapping the
        // parent's own reply below asks to delete it.
        comment(parent, 0).findViewById(R.id.tv_comment).performClick();
        write(parent, "谢谢老师");
        assertTrue(AppRunner.idle(10000, () -> adapter(parent).getChildrenCount(0) == 2));
        assertEquals("王小明家长回复张老师:谢谢老师", text(comment(parent, 1), R.id.tv_comment));

        comment(parent, 1).findViewById(R.id.tv_comment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idle(10000, () -> adapter(parent).getChildrenCount(0) == 1));
        // After the delete, only the teacher's comment is left in the Store for this request.
        assertEquals(1, store.comments.stream().filter(c -> id.equals(c.theme_id)).count());
    }

    /**
     * onRefresh is called directly to start loading the next page; pausing and resuming while that
     * load is still running must leave exactly one group, neither none nor a duplicate.
     */
    @Test
    public void theListIsWholeAgainWhenThePageReturnsDuringAPull() {
        leaveFromParent("看病");
        as("1001");
        ActivityController<LeaveHistoryActivity> page = Robolectric.buildActivity(LeaveHistoryActivity.class,
                new Intent(app, LeaveHistoryActivity.class).putExtra("message_type", 19).putExtra("title", "请假")).setup();
        LeaveHistoryActivity teacher = page.get();
        assertTrue(AppRunner.idle(10000, () -> adapter(teacher).getGroupCount() == 1));
        // the next page is still loading when the teacher leaves the page and comes back
        teacher.onRefresh(list(teacher));
        page.pause().resume();
        assertTrue(AppRunner.idle(10000, () -> adapter(teacher).getGroupCount() == 1));
    }

    /**
     * The teacher sees the teacher empty hint and no add button. Parent 1003 has no requests after
     * setUp's cleanup, sees the parent hint, and btn_right starts LeavePublishActivity.
     */
    @Test
    public void theListOpensEmptyForTheTeacherAndTheParentWhoMayAskForLeave() {
        as("1001");
        LeaveHistoryActivity teacher = openList();
        assertTrue(AppRunner.idle(10000, () -> teacher.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.hint_teacher_empty_leave), text(teacher.getWindow().getDecorView(), R.id.tv_content));
        assertEquals(View.GONE, teacher.findViewById(R.id.btn_right).getVisibility());

        as("1003");
        LeaveHistoryActivity parent = openList();
        assertTrue(AppRunner.idle(10000, () -> parent.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.hint_parent_empty_leave), text(parent.getWindow().getDecorView(), R.id.tv_content));
        parent.findViewById(R.id.btn_right).performClick();
        assertEquals(LeavePublishActivity.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
    }
}
