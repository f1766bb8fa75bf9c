/*
 * Tests sending notices, drafts, templates, read statistics, attendance sign-in and comments under
 * Robolectric, with the Store behind AppRunner.server() as the server's data. setUp clears or
 * repoints three static singletons by reflection so each test uses its own Application. Users
 * arrive either through LoginActivity or through as, which writes a User directly. Screens opened
 * for a result are rebuilt from the Intent the caller started, and their result is handed back
 * with receiveResult. sendToParents puts a notice in the Store and returns a matching local
 * Message, which tests use as the teacher's copy or, after changing receiver and is_come, as a
 * parent's copy.
 */
package com.obteria.macyandlarry.notice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.GroupTreeActivity;
import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.SendNoticeActivity;
import com.obteria.macyandlarry.activity.TemplateGroupActivity;
import com.obteria.macyandlarry.activity.notice.NoticeListActivity;
import com.obteria.macyandlarry.activity.notice.NoticeStatisticsActivity;
import com.obteria.macyandlarry.activity.notice.NoticeThemeActivity;
import com.obteria.macyandlarry.activity.notice.SendLogActivity;
import com.obteria.macyandlarry.adapter.NoticeHistoryAdapter;
import com.obteria.macyandlarry.adapter.ThemeExpandableAdapter;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.valrivel.common.permission.RxPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * This is the same Store the app's requests reach; tests add to it directly and read what the
     * screens sent.
     */
    private Store store;
    private Application app;

    /**
     * The DatabaseHelper and RxPermissions singletons are cleared so they are built again for this
     * Application, and ApiHelper is pointed at it.
     */
    @Before
    public void setUp() throws Exception {
        store = AppRunner.server().getStore();
        app = RuntimeEnvironment.getApplication();
        // singletons that would keep the previous test's application
        set(DatabaseHelper.class, "instance", null);
        set(RxPermissions.class, "sSingleton", null);
        set(ApiHelper.class, "appContext", app);
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        // Writes a static field by reflection; passing null leaves the singleton to be created
        // again on its next use.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** logs in through the login screen, which also syncs the address book */
    private void login(String name, String password) {
        // Waits up to 10000 ms for the login screen to start its next activity, which is how the
        // end of the login is detected.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppRunner.idle(10000, () -> shadowOf(login).peekNextStartedActivity() != null));
    }

    /** switches the current user without the login screen */
    private void as(String id, String name, String type) {
        // The real name is set to the register name, and the password is read from the Store's
        // record, so the id must exist there.
        Domain domain = new Domain();
        domain.setApi_url("http://api.example");
        User user = new User();
        user.setUserId(id);
        user.setRegisterName(name);
        user.setRealName(name);
        user.setPassword(store.userById(id).password);
        user.setType(type);
        user.setDomain(domain);
        ProcessUtil.updateUser(app, user);
    }

    private static SendNoticeActivity compose() {
        // Opens the notice editor for message_type 6 with a title extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNoticeActivity.class).putExtra("message_type", 6).putExtra("title", "通知");
        return Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
    }

    /** the screen the activity opened for a result, started as Android would */
    private static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        // Takes the pending startActivityForResult intent, checks that it targets the expected
        // class, and builds that activity from the very same intent so it receives the caller's
        // extras.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * The teacher logs in through the real screen and is granted camera and storage permissions
     * before the editor opens.
     */
    @Test
    public void teacherSendsAPictureNoticeToTheClassAndTheStandInKeepsItForTheParents() throws Exception {
        login("t_zhang", "zhang123");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SendNoticeActivity send = compose();

        send.findViewById(R.id.btn_select_contacts).performClick();
        GroupTreeActivity groups = openForResult(send, GroupTreeActivity.class);
        ((ListView) groups.findViewById(R.id.lv_notice)).setItemChecked(0, true);
        // Checking row 0 and tapping btn_right makes the picker set its result; receiveResult
        // hands that code and intent back to the editor, as onActivityResult would.
        groups.findViewById(R.id.btn_right).performClick();
        shadowOf(send).receiveResult(new Intent(app, GroupTreeActivity.class), shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        assertEquals("三年级一班", ((TextView) send.findViewById(R.id.tv_select_contacts_name)).getText().toString());

        // the camera writes its photo to the file behind the FileProvider uri it was given
        send.findViewById(R.id.ib_camera).performClick();
        // The camera button does not start the capture intent right away, so the test waits until
        // a started-for-result activity is recorded.
        assertTrue(AppRunner.idle(5000, () -> shadowOf(send).peekNextStartedActivityForResult() != null));
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes into AppConfig.IMAGE_PATH under the uri's last path segment; a 300 by 200
        // bitmap saved as JPEG at quality 90 is written there.
        try (OutputStream out = new FileOutputStream(new File(AppConfig.IMAGE_PATH, output.getLastPathSegment()))) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the editor has to read the photo from the file it
        // named.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        AdapterView<?> media = send.findViewById(R.id.lv_media);
        assertTrue(AppRunner.idle(10000, () -> media.getAdapter().getCount() == 1));

        ((EditText) send.findViewById(R.id.et_edit_message)).setText("周五开家长会");
        // The size is taken before sending so the test can require exactly one new message.
        int before = store.messages.size();
        send.findViewById(R.id.btn_right).performClick();
        // This wait allows 20000 ms, twice the usual, since the picture is uploaded as part of
        // sending.
        assertTrue(AppRunner.idle(20000, send::isFinishing));

        assertEquals(before + 1, store.messages.size());
        Store.Message sent = store.messages.get(store.messages.size() - 1);
        // The one class chosen in the picker expands to both parents, 1002 and 1003.
        assertTrue(sent.receivers.contains("1002") && sent.receivers.contains("1003"));
        assertTrue(sent.text.contains("周五开家长会"));
        // The regex pulls the source_url value out of the notice JSON, and the Store's uploads
        // must hold that key, so the notice points at the uploaded picture.
        assertTrue(store.uploads.containsKey(sent.text.replaceAll(".*\"source_url\":\"([^\"]+)\".*", "$1")));
    }

    /**
     * Pressing the left title button leaves the editor with unsent text; the sent log then lists
     * one entry whose btn_Feedback shows the draft label, and tapping that label reopens the
     * editor with the text restored.
     */
    @Test
    public void leavingSavesADraftThatTheSentLogReopens() {
        as("1001", "t_zhang", "2");
        SendNoticeActivity send = compose();
        ((EditText) send.findViewById(R.id.et_edit_message)).setText("草稿里的通知");
        send.findViewById(R.id.image_btn_left).performClick();
        assertTrue(send.isFinishing());

        Intent intent = new Intent(app, SendLogActivity.class).putExtra("message_type", 6).putExtra("title", "已发");
        SendLogActivity log = Robolectric.buildActivity(SendLogActivity.class, intent).setup().get();
        ListView list = log.findViewById(R.id.lv_notice);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("[草稿]", ((TextView) row.findViewById(R.id.btn_Feedback)).getText().toString());
        row.findViewById(R.id.btn_Feedback).performClick();

        Intent reopened = shadowOf(log).getNextStartedActivity();
        SendNoticeActivity again = Robolectric.buildActivity(SendNoticeActivity.class, reopened).setup().get();
        assertEquals("草稿里的通知", ((EditText) again.findViewById(R.id.et_edit_message)).getText().toString());
    }

    /**
     * The template picker must list two templates; clicking position 1 (the second) finishes it
     * with a result, and feeding that back fills the editor's text.
     */
    @Test
    public void aTemplateFillsTheText() {
        as("1001", "t_zhang", "2");
        SendNoticeActivity send = compose();
        assertEquals(View.VISIBLE, send.findViewById(R.id.ll_select_template).getVisibility());
        send.findViewById(R.id.btn_select_template).performClick();
        TemplateGroupActivity templates = openForResult(send, TemplateGroupActivity.class);
        ListView list = templates.findViewById(R.id.lv_notice);
        assertTrue(AppRunner.idle(10000, () -> list.getAdapter().getCount() == 2));
        list.performItemClick(null, 1, 1);
        assertTrue(templates.isFinishing());
        shadowOf(send).receiveResult(new Intent(app, TemplateGroupActivity.class), Activity.RESULT_OK, shadowOf(templates).getResultIntent());
        assertEquals("本周五下午放学时间提前到三点半，请家长按时接孩子。", ((EditText) send.findViewById(R.id.et_edit_message)).getText().toString());
    }

    /** a notice the teacher 1001 sent to both parents, and the teacher's copy of it */
    private Message sendToParents(int type, String text) {
        // The Store copy names its receivers both as a list and as a comma-joined receiver_id.
        // text is JSON with a subject, the content and an empty url list, and the content is
        // spliced in unescaped. The returned Message shares id, type, sender, content and time,
        // with message_source set to "1".
        Store.Message m = new Store.Message();
        m.sender_id = "1001";
        m.receivers = new ArrayList<>(Arrays.asList("1002", "1003"));
        m.receiver_id = "1002,1003";
        m.message_type = type;
        m.text = "{\"subject\":\"通知\",\"content\":\"" + text + "\",\"url\":[]}";
        m.message_id = store.newId();
        m.created_at = "2024-09-03 08:00:00";
        store.messages.add(m);
        Message sent = new Message();
        sent.message_id = m.message_id;
        sent.message_type = type;
        sent.sender_id = m.sender_id;
        sent.content = m.text;
        sent.created_at = m.created_at;
        sent.message_source = "1";
        return sent;
    }

    private String readSummary(Message sent) {
        // Passes the Message as an extra and waits until tv_notice_summary becomes visible, which
        // is taken as the statistics having loaded.
        NoticeStatisticsActivity stats = Robolectric.buildActivity(NoticeStatisticsActivity.class,
                new Intent(app, NoticeStatisticsActivity.class).putExtra("message", sent)).setup().get();
        TextView summary = stats.findViewById(R.id.tv_notice_summary);
        assertTrue(AppRunner.idle(10000, () -> summary.getVisibility() == View.VISIBLE));
        return summary.getText().toString();
    }

    /**
     * Before any parent opens the notice, the count reads 0 of 2 receivers; after parent 1002's
     * list posts a read receipt, it reads 1 of 2.
     */
    @Test
    public void theReadStatisticsCountTheParentWhoOpenedTheNotice() {
        as("1001", "t_zhang", "2");
        Message sent = sendToParents(6, "明天停课");
        assertEquals("已读 0 / 2", readSummary(sent));

        // the parent's copy, as the sync stores it; opening the list posts the read receipt
        as("1002", "p_wang", "1");
        // The same object becomes the parent's copy by changing receiver_id and is_come before it
        // is saved locally.
        sent.receiver_id = "1002";
        sent.is_come = 1;
        new MessageDao().saveMessage(app, sent);
        // The list is built only for its side effect of posting the receipt; the screen itself is
        // not checked.
        Robolectric.buildActivity(NoticeListActivity.class, new Intent(app, NoticeListActivity.class).putExtra("message_type", 10)).setup();
        assertTrue(AppRunner.idle(10000, () -> store.receipts.containsKey(sent.message_id)));

        as("1001", "t_zhang", "2");
        assertEquals("已读 1 / 2", readSummary(sent));
    }

    /**
     * For attendance notices (type 7), opening the list sets is_read to 1 but leaves is_sign at 0;
     * only tapping the sign-in action sets is_sign to 1.
     */
    @Test
    public void openingTheAttendanceListReadsItAndOnlySignInSigns() {
        Message notice = sendToParents(7, "明早七点半到校");
        as("1002", "p_wang", "1");
        notice.receiver_id = "1002";
        notice.is_come = 1;
        new MessageDao().saveMessage(app, notice);
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent(app, NoticeListActivity.class).putExtra("message_type", 7)).setup().get();
        assertTrue(AppRunner.idle(10000, () -> store.receipts.containsKey(notice.message_id)));
        // The wait below reads is_sign from this very object, so it can only succeed if the Store
        // updates this same Receipt.
        Store.Receipt receipt = store.receipts.get(notice.message_id).get("1002");
        assertEquals(1, receipt.is_read);
        assertEquals(0, receipt.is_sign);

        ListView lv = list.findViewById(R.id.lv_notice);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_signed_action).performClick();
        assertTrue(AppRunner.idle(10000, () -> receipt.is_sign == 1));
    }

    /**
     * Parent 1003 is inserted into the local friends table but teacher 1001 is not, so binding row
     * 0 has to look up 1001.
     */
    @Test
    public void aNoticeRowReusedWhileItsSenderLoadsShowsTheNewSender() throws Exception {
        as("1002", "p_wang", "1");
        Friend parent = new Friend();
        parent.setUserId("1003");
        parent.setRealName("李家长");
        new FriendDao().insertFriend(app, parent);
        Message fromTeacher = new Message();
        fromTeacher.message_type = 10;
        fromTeacher.sender_id = "1001";
        fromTeacher.content = "{\"subject\":\"通知\",\"content\":\"明天停课\"}";
        // The clone keeps the type and content, so the two messages differ only in their sender.
        Message fromParent = (Message) fromTeacher.clone();
        fromParent.sender_id = "1003";
        NoticeHistoryAdapter adapter = new NoticeHistoryAdapter(app, Arrays.asList(fromTeacher, fromParent), null);
        ListView lv = new ListView(app);

        // the teacher is not on the phone yet, so his row fetches him; the list reuses it before that ends
        View row = adapter.getView(0, null, lv);
        // Passing row as convertView for position 1 rebinds it to 1003 before the lookup for 1001
        // returns.
        adapter.getView(1, row, lv);
        // Waits until the lookup has stored 1001, then runs 200 ms more so any late update would
        // already have been applied; the row must still show the sender label followed by 1003's
        // name.
        assertTrue(AppRunner.idle(10000, () -> new FriendDao().getFriendByUserId(app, "1001") != null));
        AppRunner.idle(200, () -> false);
        assertEquals(app.getString(R.string.message_sender_name) + "李家长",
                ((TextView) row.findViewById(R.id.tv_sender_name)).getText().toString());
    }

    private NoticeThemeActivity openThemes() {
        // Opens the class notice themes for message_type 10 with a title extra.
        return Robolectric.buildActivity(NoticeThemeActivity.class,
                new Intent(app, NoticeThemeActivity.class).putExtra("message_type", 10).putExtra("title", "班级通知")).setup().get();
    }

    /**
     * The wait also requires group 0 to be this notice's theme, not just any group. Tapping
     * btn_reply on the group aims the comment at the notice itself, and the teacher later sees its
     * content and the parent's true name.
     */
    @Test
    public void aParentsCommentOnAClassNoticeReachesTheTeacher() {
        Message theme = sendToParents(10, "下周一升旗仪式");
        as("1002", "p_wang", "1");
        NoticeThemeActivity parent = openThemes();
        CommentExpandableListView list = parent.findViewById(R.id.lv_notice_theme);
        ThemeExpandableAdapter adapter = (ThemeExpandableAdapter) list.getRefreshableView().getExpandableListAdapter();
        assertTrue(AppRunner.idle(10000, () -> adapter.getGroupCount() > 0 && theme.message_id.equals(adapter.getTheme(0).id)));
        adapter.getGroupView(0, true, null, list).findViewById(R.id.btn_reply).performClick();
        ((EditText) parent.findViewById(R.id.et_notice_comment)).setText("收到，谢谢老师");
        parent.findViewById(R.id.btn_notice_send).performClick();
        assertTrue(AppRunner.idle(10000, () -> adapter.getChildrenCount(0) == 1));

        as("1001", "t_zhang", "2");
        NoticeThemeActivity teacher = openThemes();
        ThemeExpandableAdapter teacherAdapter = (ThemeExpandableAdapter)
                ((CommentExpandableListView) teacher.findViewById(R.id.lv_notice_theme)).getRefreshableView().getExpandableListAdapter();
        assertTrue(AppRunner.idle(10000, () -> teacherAdapter.getGroupCount() > 0 && teacherAdapter.getChildrenCount(0) == 1));
        assertEquals("收到，谢谢老师", teacherAdapter.getComment(0, 0).content);
        assertEquals("王小明家长", teacherAdapter.getComment(0, 0).true_name);
    }

    private static ThemeExpandableAdapter themes(NoticeThemeActivity screen) {
        // Reaches the ThemeExpandableAdapter through the CommentExpandableListView's inner
        // expandable list.
        return (ThemeExpandableAdapter) ((CommentExpandableListView) screen.findViewById(R.id.lv_notice_theme)).getRefreshableView().getExpandableListAdapter();
    }

    private static void comment(NoticeThemeActivity screen, View button, String text) {
        // Tapping the given button first opens the input aimed at that target; only then are the
        // text filled in and sent.
        button.performClick();
        ((EditText) screen.findViewById(R.id.et_notice_comment)).setText(text);
        screen.findViewById(R.id.btn_notice_send).performClick();
    }

    /**
     * The teacher's comment is child 0. The parent taps it to reply, so child 1 is a reply, and
     * the teacher's view must show the replier, the reply word and the teacher's name before the
     * text.
     */
    @Test
    public void aParentsReplyToTheTeacherReachesHimAsAReply() {
        sendToParents(10, "周三春游");
        as("1001", "t_zhang", "2");
        NoticeThemeActivity teacher = openThemes();
        ThemeExpandableAdapter adapter = themes(teacher);
        CommentExpandableListView list = teacher.findViewById(R.id.lv_notice_theme);
        assertTrue(AppRunner.idle(10000, () -> adapter.getGroupCount() > 0));
        comment(teacher, adapter.getGroupView(0, true, null, list).findViewById(R.id.btn_reply), "请带好午餐");
        assertTrue(AppRunner.idle(10000, () -> adapter.getChildrenCount(0) == 1));

        as("1002", "p_wang", "1");
        NoticeThemeActivity parent = openThemes();
        ThemeExpandableAdapter parentAdapter = themes(parent);
        assertTrue(AppRunner.idle(10000, () -> parentAdapter.getGroupCount() > 0 && parentAdapter.getChildrenCount(0) == 1));
        // Tapping the teacher's comment rather than btn_reply makes this a reply to the teacher
        // instead of a comment on the notice.
        comment(parent, parentAdapter.getChildView(0, 0, true, null, list).findViewById(R.id.tv_comment), "好的，谢谢张老师");
        assertTrue(AppRunner.idle(10000, () -> parentAdapter.getChildrenCount(0) == 2));

        as("1001", "t_zhang", "2");
        ThemeExpandableAdapter teacherAdapter = themes(openThemes());
        assertTrue(AppRunner.idle(10000, () -> teacherAdapter.getGroupCount() > 0 && teacherAdapter.getChildrenCount(0) == 2));
        TextView reply = (TextView) teacherAdapter.getChildView(0, 1, true, null, list).findViewById(R.id.tv_comment);
        assertEquals("王小明家长回复张老师:好的，谢谢张老师", reply.getText().toString());
    }
}
