/*
 * Runs MessageDispatcher.notifyNewMessages on batches of messages whose content is JSON and checks
 * where each type is stored. Types 8 and 10 go to MessageThemeDao, and types 9, 16, 18 and 21 go
 * to HwContentDao. The first test also checks the new-state flags in AppNewStateDao, a broadcast,
 * and a later type 6 reminder that changes the homework row it names. The second test checks that
 * the flags are set even when a batch ends with the user's own messages.
 */
package com.obteria.macyandlarry.database;

import android.app.Application;
import android.content.Intent;

import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest extends DbTest {

    @Test
    public void incomingMessagesGoToThemesHomeworkAndBadges() {
        login("1", "p1", "p_li");
        List<Message> batch = Arrays.asList(
                message("n8", 8, "t2", "p1", null, "2024-01-01 10:00",
                        "{\"content\":\"请假\",\"url\":[],\"leavestarttime\":\"2024-01-02\",\"leaveendtime\":\"2024-01-03\"}"),
                message("d10", 10, "t2", "p1", null, "2024-01-01 10:01", "{\"content\":\"讨论\"}"),
                message("h9", 9, "t2", "p1", null, "2024-01-01 10:02", "{\"content\":\"作业\",\"url\":[]}"),
                message("o18", 18, "t2", "p1", null, "2024-01-01 10:03", "{\"content\":\"在线\",\"url\":\"http://h/online?id=1\"}"),
                message("v16", 16, "t2", "p1", null, "2024-01-01 10:04", "{\"content\":\"预习\",\"url\":\"http://h/preview?id=2\"}"),
                message("w21", 21, "t2", "p1", null, "2024-01-01 10:05",
                        "{\"content\":\"微课\",\"url\":[\"http://h/lesson\",\"http://h/study\"]}"));
        assertTrue(new MessageDispatcher().notifyNewMessages(batch, true));

        MessageThemeDao themes = new MessageThemeDao();
        MessageTheme notice = themes.getThemeById("n8");
        // The theme text comes from the JSON field "content", and the leave dates end up in
        // extension_field.
        assertEquals("请假", notice.text);
        assertTrue(notice.extension_field.contains("2024-01-03"));
        assertEquals(10, themes.getThemeById("d10").message_type);
        HwContentDao homework = new HwContentDao();
        assertEquals("作业", homework.findByMessageId("h9").text);
        // A url given as a string is stored as attach_json unchanged; a url array, as for w21, is
        // joined with commas.
        assertEquals("http://h/online?id=1", homework.findByMessageId("o18").attach_json);
        assertEquals(16, homework.findByMessageId("v16").getMessage_type());
        assertEquals("http://h/lesson,http://h/study", homework.findByMessageId("w21").attach_json);

        AppNewStateDao states = new AppNewStateDao(ctx);
        for (int type : new int[]{10, 9, 18, 16, 21}) {
            assertEquals(1, states.getState(type));
        }
        assertEquals(1, states.getNewStateCount(10));
        // Only the first recorded broadcast is checked; its "type" extra is 8.
        Intent tip = shadowOf((Application) ctx).getBroadcastIntents().get(0);
        assertEquals("show_chat_business_tabtip", tip.getAction());
        assertEquals(8, tip.getIntExtra("type", 0));

        // a type 6 reminder with sub_type 9 marks the stored homework as urged
        new MessageDispatcher().notifyNewMessages(Arrays.asList(message("c6", 6, "t2", "p1", null, "2024-01-01 11:00",
                "{\"json_text\":\"{\\\"sub_type\\\":9,\\\"remindid\\\":\\\"h9\\\"}\"}")), false);
        // The reminder's json_text is itself a JSON string with sub_type 9 and remindid h9, and it
        // sets is_cuijiao on that stored row.
        assertEquals(1, homework.findByMessageId("h9").is_cuijiao);
        states.clearState(9);
        assertEquals(0, states.getState(9));
        // clearState(9) resets both getState and countNew for that type.
        assertEquals(0, states.countNew(9));
    }

    @Test
    public void aTeacherGetsBadgesWhenOthersWroteThoughTheBatchEndsWithOwnMessages() {
        login("2", "t1", "teacher1");
        new MessageDispatcher().notifyNewMessages(Arrays.asList(
                message("d10", 10, "t2", "501", null, "2024-01-01 10:01", "{\"content\":\"讨论\"}"),
                message("d11", 10, "t1", "501", null, "2024-01-01 10:02", "{\"content\":\"回复\"}"),
                message("h9", 9, "t2", "501", null, "2024-01-01 10:03", "{\"content\":\"作业\",\"url\":[]}"),
                message("h10", 9, "t1", "501", null, "2024-01-01 10:04", "{\"content\":\"作业\",\"url\":[]}")), true);

        AppNewStateDao states = new AppNewStateDao(ctx);
        // The rows from t2 set both flags, even though the later rows d11 and h10 come from the
        // logged-in teacher t1.
        assertEquals(1, states.getState(10));
        assertEquals(1, states.getState(9));
    }
}
