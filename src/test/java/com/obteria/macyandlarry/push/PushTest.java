/*
 * Runs the app end to end against the server from AppRunner: a user logs in through the login
 * screen, the push service the login starts is run, and messages or frames sent to the server are
 * checked to arrive, be stored, and show up in the database, notifications, badges and list
 * screens. setUp resets static singletons that would keep an earlier test's application. tearDown
 * logs out, checks the push service was stopped, then waits until the socket, the connect and
 * monitor threads and the shared sync executor have settled, so nothing carries into the next
 * test. Every wait goes through AppRunner.idle, which takes a time limit and a condition.
 */
package com.obteria.macyandlarry.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.AppRunner;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.LoginActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.obteria.macyandlarry.activity.school.SchoolNoActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.business.sync.MessageSender;
import com.obteria.macyandlarry.database.AppNewStateDao;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.database.SendMessageLogDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.service.ListenterClient;
import com.obteria.macyandlarry.service.MsgPushService;
import com.obteria.macyandlarry.service.socket.ConnectionManager;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Used directly to push frames to a user.
     */
    private StandInServer server;
    private Application app;
    /**
     * Set only once a test logs in; tearDown skips the socket and thread waits when it is null.
     */
    private ServiceController<MsgPushService> service;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        app = RuntimeEnvironment.getApplication();
        // singletons that would keep the previous test's application
        for (Object[] f : new Object[][]{{DatabaseHelper.class, "instance", null}, {ApiHelper.class, "appContext", app}}) {
            // Each row is class, static field name, new value: DatabaseHelper's instance is
            // cleared and ApiHelper's appContext is pointed at this test's application.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Logout comes first, since the next line expects it to have stopped MsgPushService.
        ActivityStackManager.getInstance().logout(app);
        assertEquals(MsgPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        if (service != null) {
            service.destroy();
            // Waits up to five seconds for the socket to report closed after destroy.
            AppRunner.idle(5000, () -> !client().isOpen());
            // the connect threads the service started end here too: one left running would connect, or arm the
            // retry alarm, in the next test
            ConnectionManager manager = ConnectionManager.getInstance();
            // Settled means no connect thread is held and any monitor thread has ended.
            AppRunner.idle(10000, () -> manager.getConnectThread() == null
                    && (manager.getMonitorThread() == null || !manager.getMonitorThread().isAlive()));
            // frames still being synced end here, while this test's main looper delivers their answers
            // (the sync thread is one per JVM: left running, it would hold up the next test's frames)
            Field sync = ListenterClient.class.getDeclaredField("syncExecutor");
            sync.setAccessible(true);
            // An empty task used as a barrier: on the single sync thread it finishes only after
            // every frame queued ahead of it.
            Future<?> synced = ((ExecutorService) sync.get(null)).submit(() -> { });
            AppRunner.idle(10000, synced::isDone);
        }
    }

    /** logs in through the login screen and runs the push service it starts */
    private void loginAndStartPush(String name, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login is asynchronous; success is taken as the login screen having started a next
        // activity.
        assertTrue(AppRunner.idle(10000, () -> shadowOf(login).peekNextStartedActivity() != null));
        // The shadow only records the service start, so the started intent is run through a
        // Robolectric controller by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MsgPushService.class.getName(), started.getComponent().getClassName());
        // No flags, start id 1.
        service = Robolectric.buildService(MsgPushService.class, started).create().startCommand(0, 1);
        // open, and onOpen has run: the retry alarm is cancelled
        assertTrue(AppRunner.idle(10000, () -> client() != null && client().isOpen()
                && alarmFor(MsgPushService.JianLiLianJieRTCReceiver.class) == null));
    }

    /**
     * May be null before the service connects, hence the null check in loginAndStartPush.
     */
    private static ListenterClient client() {
        return ConnectionManager.getInstance().getSocketClient();
    }

    /**
     * Matches the receiver class name against each scheduled alarm's pending intent; null when
     * none is scheduled, which is how the tests detect a cancelled retry alarm.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void messagesFromTheTeacherArePushedPulledStoredAndDispatched() throws Exception {
        // A parent logs in and a teacher account sends the three messages, so each must reach this
        // user through the push path.
        loginAndStartPush("p_wang", "wang123");
        // Homework is type 9 to class 501 (receiver_type 1), leave is type 8 to user 1002
        // (receiver_type 0), and chat is type 1 with an @ mention to class 501; the texts of 9 and
        // 8 are themselves JSON.
        String homework = AppRunner.post("/api/message/send", "user_name", "t_zhang", "receiver_id", "501", "receiver_type", "1",
                "message_type", "9", "text", "{\"subject\":\"作业\",\"content\":\"抄写生字\"}");
        String leave = AppRunner.post("/api/message/send", "user_name", "t_zhang", "receiver_id", "1002", "receiver_type", "0",
                "message_type", "8", "text", "{\"subject\":\"请假\",\"content\":\"明天请假\"}");
        String chat = AppRunner.post("/api/message/send", "user_name", "t_zhang", "receiver_id", "501", "receiver_type", "1",
                "message_type", "1", "text", "@王小明家长 明天开家长会");
        // Each send answer carries the server's message_id, used to look the messages up once
        // synced.
        String chatId = new Gson().fromJson(chat, JsonObject.class).get("message_id").getAsString();
        String homeworkId = new Gson().fromJson(homework, JsonObject.class).get("message_id").getAsString();
        String leaveId = new Gson().fromJson(leave, JsonObject.class).get("message_id").getAsString();

        AppNewStateDao states = new AppNewStateDao(app);
        // One wait covers all that sync writes: the leave theme, new-state 9 set to 1, the stored
        // chat, a badge of at least one and an @ tip for class 501; the lines after it check
        // details without waiting.
        assertTrue(AppRunner.idle(10000, () -> new MessageThemeDao().findThemeById(leaveId) != null && states.getState(9) == 1
                && new MessageDao().findMessage(chatId, 1) != null && badge() >= 1
                && !new MessageSender().getAtPersonTip("501at_person").isEmpty()));
        // The homework is stored with its JSON text as content, so its inner content field is
        // parsed out again.
        assertEquals("抄写生字", new Gson().fromJson(new MessageDao().findMessage(homeworkId, 9).content, JsonObject.class).get("content").getAsString());
        assertNotNull(new MessageDao().findMessage(leaveId, 8));
        assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        boolean listed = false;
        // The chat must appear among the conversation entries.
        for (Message m : new MessageDao().listConversations()) {
            listed |= chatId.equals(m.message_id);
        }
        assertTrue(listed);
        // The @ mention leaves this tip under the key built from the class id plus at_person.
        assertEquals("[有人@我]", new MessageSender().getAtPersonTip("501at_person"));
    }

    /** the last launcher badge count sent, -1 if none */
    private int badge() {
        // Keeps the count from the last badge broadcast, leaving other broadcasts out; a badge
        // intent without the extra counts as 0.
        int count = -1;
        // a copy: the sync thread may still be sending broadcasts
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            count = "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) ? i.getIntExtra("badge_count", 0) : count;
        }
        return count;
    }

    @Test
    public void signStatusFrameMarksTheSentMessageSigned() throws Exception {
        // A teacher sends a type 7 message and stores the server's answer locally as unsigned, so
        // the sign frame has a row to change.
        loginAndStartPush("t_zhang", "zhang123");
        String sent = AppRunner.post("/api/message/send", "user_name", "t_zhang", "receiver_id", "1002", "receiver_type", "0",
                "message_type", "7", "text", "{\"subject\":\"考勤通知\",\"content\":\"请签收\"}");
        Message message = new Gson().fromJson(sent, Message.class);
        message.is_sign = 0;
        new MessageDao().saveMessage(app, message);

        // The posted status is expected to reach the stored copy through the socket and set
        // is_sign to 1.
        AppRunner.post("/api/message/postStatus", "message_id", message.message_id, "reciver_id", "1002", "is_sign", "1");
        assertTrue(AppRunner.idle(10000, () -> new MessageDao().findMessage(message.message_id, 7).is_sign == 1));
    }

    @Test
    public void schoolAccountMessageIsSyncedKeptAndListed() throws Exception {
        loginAndStartPush("p_wang", "wang123");

        // Pushes a bare type 17 frame to user 1002; the app must then fetch the school-account
        // message itself, leaving one unread log and a school-account time.
        server.push("1002", Collections.singletonMap("type", 17));
        assertTrue(AppRunner.idle(10000, () -> new SendMessageLogDao().countUnread(app) == 1
                && !ProcessUtil.getSchoolNoTime(app).isEmpty()));
        // Both list screens are built after the sync, so their adapters read the stored message;
        // each first row is rendered and its texts compared.
        ListView chats = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lv_chat_list);
        assertEquals("1 学校号 示例实验小学：开学通知", AppRunner.text(chats.getAdapter().getView(0, null, chats)));
        ListView schools = Robolectric.buildActivity(SchoolNoActivity.class).setup().get().findViewById(R.id.lv_school);
        assertEquals("1 示例实验小学 开学通知", AppRunner.text(schools.getAdapter().getView(0, null, schools)));
    }

    @Test
    public void droppedConnectionIsRetriedWithBackOffAndRestoredByTheAlarm() throws Exception {
        loginAndStartPush("p_wang", "wang123");
        // 1006 is the WebSocket code for an abnormal close, which the client must treat as a
        // dropped connection and answer by arming the retry alarm.
        client().closeConnection(1006, "dropped");
        assertTrue(AppRunner.idle(5000, () -> alarmFor(MsgPushService.JianLiLianJieRTCReceiver.class) != null));
        // The first retry uses a five-second interval.
        assertEquals(5000, alarmFor(MsgPushService.JianLiLianJieRTCReceiver.class).interval);
        ConnectionManager manager = ConnectionManager.getInstance();
        // Each pair is retry count and expected interval: up to 9 gives 5 s, 10 to 19 give 10 s,
        // 20 gives five minutes, checked on both sides of each step.
        int[][] rule = {{9, 5000}, {10, 10000}, {19, 10000}, {20, 300000}};
        for (int[] r : rule) {
            manager.setRetryCount(r[0]);
            manager.reconnect(app);
            assertEquals(r[1], alarmFor(MsgPushService.JianLiLianJieRTCReceiver.class).interval);
        }

        // Sends the alarm's pending intent directly, as the alarm would; the reconnect that
        // follows must open the socket and cancel the alarm.
        alarmFor(MsgPushService.JianLiLianJieRTCReceiver.class).operation.send();
        assertTrue(AppRunner.idle(10000, () -> client().isOpen() && alarmFor(MsgPushService.JianLiLianJieRTCReceiver.class) == null));
    }
}
