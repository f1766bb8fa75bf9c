/*
 * Checks the chat list on MainActivity, the chat screen, group mentions, school accounts, parent
 * notice and recommendation rows, and the class circle, all under Robolectric. setUp clears
 * DatabaseHelper's singleton by reflection and saves the first domain from UserApi.getDomains. It
 * then stores a teacher user straight through ProcessUtil instead of the login screen and waits
 * for AddressBookApi.syncGroups, so friend 1002 and group 501 exist locally. Tests seed messages
 * through MessageDao or rows through DatabaseHelper, read list rows back as text through the rows
 * helper, and some check the server's Store.
 */
package com.obteria.macyandlarry.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ChatDetailActivity;
import com.obteria.macyandlarry.activity.ClassCircleActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.homework.RecommendActivity;
import com.obteria.macyandlarry.activity.notice.NoticeListActivity;
import com.obteria.macyandlarry.activity.school.SchoolNoActivity;
import com.obteria.macyandlarry.activity.school.SchoolNoMessageActivity;
import com.obteria.macyandlarry.adapter.SchoolSearchAdapter;
import com.obteria.macyandlarry.addressbook.AddressBookApi;
import com.obteria.macyandlarry.api2.UserApi;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.manager.DomainManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        // Nulling the static instance makes DatabaseHelper.getInstance build a new helper for this
        // test instead of reusing the one an earlier test created.
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // the seeded teacher t_zhang with the area's Domain, then the address book as the login screen syncs it
        List<Domain> domains = new ArrayList<Domain>();
        // Domains arrive asynchronously, so the list is filled in the callback and awaited until
        // non-empty before index 0 is read.
        UserApi.getDomains(app, domains::addAll, null);
        assertTrue(AppRunner.idle(10000, () -> !domains.isEmpty()));
        DomainManager.getInstance().saveDomain(app, domains.get(0));
        User user = new User();
        user.setUserId("1001");
        user.setRegisterName("t_zhang");
        user.setPassword("zhang123");
        // Type "2" is the teacher; the parent test later switches the same stored user to id 1002
        // and type "1".
        user.setType("2");
        user.setRealName("张老师");
        user.setSchool_id("10");
        user.setDomain(domains.get(0));
        ProcessUtil.updateUser(app, user);
        boolean[] synced = {false};
        // Success and error both set the flag, so the wait ends either way; the asserts that
        // follow in each test show whether the sync delivered the friends and group.
        AddressBookApi.syncGroups(app, r -> synced[0] = true, e -> synced[0] = true);
        assertTrue(AppRunner.idle(10000, () -> synced[0]));
    }

    /**
     * A private message goes to 1001, while a group message uses the group id as receiver; every
     * message built here comes from 1002 with is_come 1 and send_state 0.
     */
    private static Message received(String id, int type, String group, String at, String content) {
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = "1002";
        m.receiver_id = group != null ? group : "1001";
        m.group_id = group;
        m.created_at = at;
        m.content = content;
        m.is_come = 1;
        m.send_state = 0;
        return m;
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh view for each position, and
     * AppRunner.text turns that view into one string.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(AppRunner.text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Each call builds a new MainActivity, so the list reflects the database as it is at that
     * moment.
     */
    private ListView chatList() {
        return (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lv_chat_list);
    }

    @Test
    public void storedChatsListWithBadgesAndOpenTheChatWhichReadsThem() {
        // Two unread private messages from 1002, a text and then a later type-3 message, giving
        // the badge 2 and the voice preview on the chat row.
        new MessageDao().saveMessages(Arrays.asList(received("m1", 1, null, "2024-09-03 10:00:00", "张老师好"),
                received("m2", 3, null, "2024-09-03 10:05:00", "")));
        ListView list = chatList();
        // a teacher's fixed rows, the section strip, then the chat: badge, time, name, newest preview
        assertEquals(Arrays.asList("学校号", "成绩信息 点击查看最新成绩", "批假 点击查看最新批假信息", "",
                "2 2024-09-03 10:05 王小明家长  :[语音]"), rows(list).subList(0, 5));

        // Position 4 is the chat row: three fixed rows at 0 to 2 and the blank section strip at 3
        // come before it.
        shadowOf(list).performItemClick(4);
        Intent intent = shadowOf((Activity) list.getContext()).peekNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("receiver_id"));
        // a sender without an avatar still shows the name
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("update t_friend set header_image_url = null where f_id = '1002'");
        // Opening the chat reads its messages, which is why the unread count checked at the end is
        // 0.
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup().get();
        ListView bubbles = (ListView) chat.findViewById(R.id.lv_chat);
        // Bubble 0 is m1, the text message; bubble 1 is the voice message, whose unread dot is
        // checked next.
        View first = bubbles.getAdapter().getView(0, null, bubbles);
        assertEquals("张老师好", ((TextView) first.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("王小明家长", ((TextView) first.findViewById(R.id.tv_username_tip)).getText().toString());
        // the received voice not yet played shows its dot
        assertEquals(View.VISIBLE, bubbles.getAdapter().getView(1, null, bubbles).findViewById(R.id.unread).getVisibility());
        // The probe carries only m1's id, type, sender and receiver, which is enough for the count
        // by message kind.
        assertEquals(0, new MessageDao().countUnreadByMessageKind(app, received("m1", 1, null, null, null)));
    }

    @Test
    public void textSentFromTheChatIsStoredForTheReceiver() {
        // A private chat opened by receiver_id alone, with the teacher from setUp as sender.
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(app, ChatDetailActivity.class).putExtra("receiver_id", "1002")).setup().get();
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("明天带尺子");
        chat.findViewById(R.id.btn_chat_send).performClick();
        ListView bubbles = (ListView) chat.findViewById(R.id.lv_chat);
        // The new bubble is the adapter's first item; waiting for its send_state to become
        // SendState.SENT shows the send completed.
        Message sent = (Message) bubbles.getAdapter().getItem(0);
        assertTrue(AppRunner.idle(10000, () -> SendState.SENT.equals(sent.send_state)));
        // the own avatar opens the own profile
        bubbles.getAdapter().getView(0, null, bubbles).findViewById(R.id.iv_userhead).performClick();
        // The sender's own avatar passes the logged-in id 1001 as person_id.
        assertEquals("1001", shadowOf(chat).getNextStartedActivity().getStringExtra("person_id"));

        Store store = AppRunner.server().getStore();
        boolean stored = false;
        // Matches only a stored message with the same text, exactly one recipient 1002, and the
        // same message_id as the local bubble, so the id must reach the server unchanged.
        for (Store.Message m : store.messages) {
            stored |= "明天带尺子".equals(m.text) && store.recipients(m).equals(Arrays.asList("1002"))
                    && m.message_id.equals(sent.message_id);
        }
        assertTrue(stored);
    }

    @Test
    public void mentionIsPickedFromTheGroupAndItsTipShowsUntilTheGroupChatIsOpened() {
        // Group 501 comes from the address-book sync in setUp.
        Intent group = new Intent(app, ChatDetailActivity.class).putExtra("group_id", "501");
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, group).setup().get();
        chat.findViewById(R.id.btn_chat_at).performClick();
        // The @ button opens an AlertDialog listing two members of 501; picking the first writes
        // "@name " into the input.
        ListView members = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, members.getAdapter().getCount());
        shadowOf(members).performItemClick(0);
        // The pattern accepts any single-word name ending in 家长 followed by a space, since either
        // listed parent may come first.
        assertTrue(((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString().matches("@\\S+家长 "));

        new MessageDao().saveMessage(app, received("g1", 1, "501", "2024-09-03 11:00:00", "@张老师 收到"));
        // The mention tip is stored under the group id followed by at_person; the chat row shows
        // it before the sender and preview.
        PreferencesUtils.putString(app, "501at_person", "[有人@我]");
        ListView list = chatList();
        assertTrue(rows(list).get(4).endsWith("[有人@我]王小明家长:@张老师 收到"));
        // Opening the group chat clears the tip; rows redraws every view, so the earlier list
        // shows a space where the tip was.
        Robolectric.buildActivity(ChatDetailActivity.class, group).setup();
        assertTrue(rows(list).get(4).endsWith(" 王小明家长:@张老师 收到"));
    }

    @Test
    public void schoolAccountsShowUnreadCountsUntilOpened() {
        SnSchool school = new SnSchool();
        school.setSchoolId("10");
        school.setSchoolName("示例实验小学");
        // School 10 matches the user's school_id, so its account appears on the teacher's chat
        // list.
        DatabaseHelper.getInstance(app).insert(SnSchool.class, school);
        // Two logs created at 1000 ms and 2000 ms; the later one, 通知2, becomes the preview and the
        // unread count is 2.
        for (int i = 1; i <= 2; i++) {
            SnSendmessagelog log = new SnSendmessagelog();
            log.setId(i);
            log.setSchoolId("10");
            log.setCreateTime(new Date(1000L * i));
            log.setContent("[{\"schoolId\":\"10\",\"contentType\":1,\"title\":\"通知" + i + "\",\"createTime\":\"2024-09-0" + i + " 09:00:00\"}]");
            DatabaseHelper.getInstance(app).insert(SnSendmessagelog.class, log);
        }
        // Row 0 now shows the school account with badge 2 and the newest title.
        assertEquals("2 学校号 示例实验小学：通知2", rows(chatList()).get(0));

        Activity schools = Robolectric.buildActivity(SchoolNoActivity.class).setup().get();
        ListView list = (ListView) schools.findViewById(R.id.lv_school);
        assertEquals(Arrays.asList("2 示例实验小学 通知2"), rows(list));
        ((EditText) schools.findViewById(R.id.et_school_search)).setText("光明");
        assertTrue(list.getAdapter() instanceof SchoolSearchAdapter);
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) schools.findViewById(R.id.et_school_search)).setText("");

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(schools).getNextStartedActivity();
        assertEquals(SchoolNoMessageActivity.class.getName(), intent.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(SchoolNoMessageActivity.class, intent).setup().get();
        // Messages come newest first, each shown with the createTime and title from its JSON.
        assertEquals(Arrays.asList("2024-09-02 09:00:00 通知2", "2024-09-01 09:00:00 通知1"), rows((ListView) messages.findViewById(R.id.lv_school_message)));
        // Back on the school list the badge is gone, because opening the messages read them.
        assertEquals(Arrays.asList("示例实验小学 通知2"), rows(list));
    }

    @Test
    public void aParentsNoticeAndRecommendationRowsOpenTheirScreens() {
        // Turns the stored teacher into the parent 1002 while keeping the domain and other fields.
        User parent = ProcessUtil.getUser(app);
        parent.setUserId("1002");
        parent.setRegisterName("p_wang");
        parent.setType("1");
        ProcessUtil.updateUser(app, parent);
        // A type-6 notice from the teacher 1001, and a type-11 recommendation whose content is a
        // JSON list of title and rcode.
        Message notice = received("n1", 6, null, "2024-09-03 09:00:00", "{\"subject\":\"通知\",\"content\":\"周五开家长会\",\"url\":[]}");
        notice.sender_id = "1001";
        Message recommend = received("r1", 11, null, "2024-09-03 08:00:00", "[{\"title\":\"古诗赏析\",\"rcode\":\"R2001\"}]");
        new MessageDao().saveMessages(Arrays.asList(notice, recommend));
        ListView list = chatList();
        List<String> rows = rows(list);
        // Rows 4 and 5 follow the three fixed rows and the strip; the notice row is at 4 and the
        // recommendation row at 5.
        assertTrue(rows.get(4).endsWith("消息中心 张老师:周五开家长会"));
        assertTrue(rows.get(5).contains("教师推荐"));

        shadowOf(list).performItemClick(4);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), intent.getComponent().getClassName());
        ListView notices = (ListView) Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get().findViewById(R.id.lv_notice);
        assertTrue(AppRunner.text(notices.getAdapter().getView(0, null, notices)).contains("周五开家长会"));
        // The recommendation row carries its message type 11 to RecommendActivity.
        shadowOf(list).performItemClick(5);
        intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("message_type", 0));
    }

    @Test
    public void classCircleListsTheSchoolsTopicsAndTakesALike() {
        Activity circle = Robolectric.buildActivity(ClassCircleActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) circle.findViewById(R.id.elv_circle);
        // Topics load from the server; the wait ends when exactly one topic, from the teacher with
        // one picture, is listed.
        assertTrue(AppRunner.idle(10000, () -> list.getExpandableListAdapter().getGroupCount() == 1));
        View topic = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("张老师", ((TextView) topic.findViewById(R.id.tv_sender)).getText().toString());
        assertEquals("今天的升旗仪式，同学们表现很好！", ((TextView) topic.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, ((GridView) topic.findViewById(R.id.gv_catlist)).getAdapter().getCount());

        // Liking updates the Topic's likenum to "1"; redrawing the row then shows the liker's
        // name.
        topic.findViewById(R.id.dianzanpic).performClick();
        assertTrue(AppRunner.idle(10000, () -> "1".equals(((Topic) list.getExpandableListAdapter().getGroup(0)).likenum)));
        topic = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("张老师", ((TextView) topic.findViewById(R.id.tv_like)).getText().toString());
    }

    @Test
    public void aTopicsTextShowsInARowLastUsedForAPictureOnlyTopic() {
        Store store = AppRunner.server().getStore();
        // A copy of the existing topic with a new id, no text and a later createtime.
        JsonObject picture = store.topics.get(0).deepCopy();
        picture.addProperty("id", "7002");
        picture.addProperty("content", "");
        picture.addProperty("createtime", "20240903083000");
        store.topics.add(picture);
        try {
            Activity circle = Robolectric.buildActivity(ClassCircleActivity.class).setup().get();
            ExpandableListView list = (ExpandableListView) circle.findViewById(R.id.elv_circle);
            assertTrue(AppRunner.idle(10000, () -> list.getExpandableListAdapter().getGroupCount() == 2));
            View row = list.getExpandableListAdapter().getGroupView(0, true, null, list);
            // The view drawn for position 0 is passed back as convertView for position 1, so the
            // text view must become visible again and show the other topic's text.
            TextView content = (TextView) list.getExpandableListAdapter().getGroupView(1, true, row, list).findViewById(R.id.tv_content);
            assertEquals(View.VISIBLE, content.getVisibility());
            assertEquals("今天的升旗仪式，同学们表现很好！", content.getText().toString());
        } finally {
            // Removing the added topic in finally restores the Store's topic list even when an
            // assertion fails.
            store.topics.remove(picture);
        }
    }
}
