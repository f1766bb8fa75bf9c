/*
 * Checks MessageDao: saving incoming, outgoing, group, notice and draft messages; the conversation
 * list and unread counts built from them; drafts, marking as read and deletion; and queries by
 * type and by sender for a student. The results depend on the logged-in user, since a teacher's
 * conversation list begins with fixed entries.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest extends DbTest {

    private static List<String> contents(List<Message> messages) {
        List<String> list = new ArrayList<String>();
        for (Message m : messages) {
            list.add(m.content);
        }
        return list;
    }

    @Test
    public void savedMessagesListAsConversationsWithUnreadCountsAndDrafts() {
        login("2", "t1", "teacher1");
        MessageDao dao = new MessageDao();
        Message in1 = message("m1", 1, "s2", "t1", null, "2024-01-01 10:00", "hi");
        Message in2 = message("m2", 1, "s2", "t1", null, "2024-01-01 10:05", "hi again");
        Message out = message("m3", 1, "t1", "s3", null, "2024-01-01 09:00", "yo");
        // The outgoing row is both read and not incoming, so it adds nothing to any unread count.
        out.is_read = 1;
        out.is_come = 0;
        Message group = message("m4", 2, "s4", null, "g1", "2024-01-01 10:10", "group hello");
        Message notice = message("m6", 6, "school", "t1", null, "2024-01-01 09:30", "notice");
        assertTrue(dao.saveMessages(Arrays.asList(in1, in2, out, group, notice)));
        Message draft = message("m5", 1, "t1", "s3", null, "2024-01-01 08:00", "draft text");
        // send_state 4 turns this row into a draft for s3: findDraftContent finds it, and the
        // conversation page leaves it out.
        draft.send_state = 4;
        draft.is_read = 1;
        assertTrue(dao.saveMessage(ctx, draft));

        // fixed entries of a teacher first, then the newest row of each chat, group and notice
        assertEquals(Arrays.asList("学校号", "成绩信息", "批假", "group hello", "hi again", "notice", "yo"),
                contents(dao.listConversations()));
        // in1 and in2 are both unread from s2. The total of 4 is in1, in2, the group message and
        // the notice; out and the draft were saved as read.
        assertEquals(2, dao.countUnreadByMessageKind(ctx, in1));
        assertEquals(1, dao.countUnreadByMessageKind(ctx, group));
        assertEquals(4, dao.countAllUnreadTotal());

        assertEquals("draft text", dao.findDraftContent(ctx, "s3", null));
        assertEquals(Arrays.asList("yo"), contents(dao.listConversationPage(ctx, "s3", "1", 0, 10)));
        // Once the draft for s3 is deleted, findDraftContent returns null.
        dao.deleteSentDrafts(ctx, "s3", null);
        assertNull(dao.findDraftContent(ctx, "s3", null));

        assertTrue(dao.markConversationRead(ctx, "s2", "1"));
        assertEquals(0, dao.countUnreadByMessageKind(ctx, in1));
        assertTrue(dao.deleteByMessageId(ctx, "m6"));
        // Deleting m6 removes the only type 6 row.
        assertEquals(0, dao.countUnreadByType(6));
    }

    @Test
    public void receivedAndSenderQueriesKeepTheirFilters() {
        login("0", "s1", "student1");
        MessageDao dao = new MessageDao();
        assertTrue(dao.saveMessages(Arrays.asList(
                message("r1", 20, "x", "s1", null, "2024-01-01 10:00", "report 1"),
                message("r2", 20, "x", "s1", null, "2024-01-01 11:00", "report 2"),
                message("a", 18, "sch1", "s1", null, "2024-01-01 09:00", "sch1 online"),
                message("b", 7, "sch1", "s1", null, "2024-01-01 09:01", "sch1 notice"),
                message("c", 18, "sch2", "s1", null, "2024-01-01 09:02", "sch2 online"),
                message("d", 6, "y", "s1", null, "2024-01-01 09:03", "six"),
                message("e", 12, "y", "s1", null, "2024-01-01 09:04", "twelve"))));

        // a student's conversation list carries the newest received type 20
        assertTrue(contents(dao.listConversations()).contains("report 2"));
        assertEquals(Arrays.asList("report 2"), contents(dao.listReceivedByType(20, 0, 1)));
        // A query for type 18 from sch1 also returns sch1's type 7 notice, newest first, and
        // leaves out sch2.
        assertEquals(Arrays.asList("sch1 notice", "sch1 online"), contents(dao.listSenderMessages(ctx, 18, "sch1", 0, 10)));

        dao.markSenderNoticesRead("sch1");
        // Marking sch1's notices as read leaves only sch2's type 18 row unread.
        assertEquals(1, dao.countUnreadByType(18));
        dao.markTypeReadForContext(ctx, 6);
        assertEquals(0, dao.countUnreadByType(6));
        // Marking type 6 as read leaves the type 12 row unread.
        assertEquals(1, dao.countUnreadByType(12));
    }
}
