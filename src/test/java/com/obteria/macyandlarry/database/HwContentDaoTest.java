/*
 * Checks HwContentDao with rows of types 9 and 16: pages ordered newest first, submission status
 * merged in from HWContentStatus, counts of unsubmitted and unread rows, and drafts.
 * MessageThemeDao rows saved next to the homework decide isAllCorrect, so those two stores are
 * read together.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HwContentDaoTest extends DbTest {

    /**
     * statu takes a SendState value or null; is_submit is 0 or 1.
     */
    static HWContent hw(String id, int type, String createAt, Integer statu, int submitted) {
        HWContent c = new HWContent();
        c.message_id = id;
        c.message_type = type;
        c.create_at = createAt;
        c.statu = statu;
        c.is_submit = submitted;
        return c;
    }

    @Test
    public void homeworkPagesAndSubmitStatus() {
        login("2", "t1", "teacher1");
        HwContentDao dao = new HwContentDao();
        List<HWContent> list = new ArrayList<HWContent>();
        for (int i = 1; i <= 12; i++) {
            // Twelve type 9 rows; h1 has the oldest create_at and h12 the newest.
            list.add(hw("h" + i, 9, String.format("2024-01-%02d 10:00", i), SendState.SENT, 0));
        }
        // h1 expects 2 submissions, and syncSubmissions below supplies two submitter ids.
        list.get(0).total_num = 2;
        assertTrue(dao.saveAll(list));

        // The page size comes from a string resource, so the first page holds the smaller of that
        // length and 12.
        int pageLength = Integer.parseInt(ctx.getString(R.string.homework_page_data_num));
        List<HWContent> first = dao.listByTypePage(0, 9);
        assertEquals(Math.min(pageLength, 12), first.size());
        assertEquals("h12", first.get(0).message_id);
        assertEquals("h11", dao.listByTypePage(1, 9).get(0).message_id);

        // two of h1's submissions are marked
        MessageTheme a = new MessageTheme();
        a.id = "sub1";
        a.message_id = "h1";
        a.is_marking = 1;
        MessageTheme b = new MessageTheme();
        b.id = "sub2";
        b.message_id = "h1";
        b.is_marking = 1;
        new MessageThemeDao().saveThemes(Arrays.asList(a, b));
        HWContentStatus.HwMsgsEntity status = new HWContentStatus.HwMsgsEntity();
        status.message_id = "h1";
        status.submitter_ids = "a,b";
        status.avg_time = "5";
        status.is_marking = "1";
        status.is_submit = 1;
        // submitter_ids "a,b" gives submit_num 2, and the avg_time string "5" becomes cost_time 5.
        assertTrue(dao.syncSubmissions(Arrays.asList(status)));
        HWContent h1 = dao.findByMessageId("h1");
        assertEquals(2, h1.submit_num);
        assertEquals(5, h1.cost_time);
        assertEquals(Integer.valueOf(1), h1.is_all_post);
        // Both themes saved for h1 have is_marking 1, and isAllCorrect is expected to be true.
        assertTrue(dao.isAllCorrect("h1"));

        // 11 of the 12 rows are unsubmitted, because the sync marked h1 as submitted;
        // markSubmitted then takes h2 out as well.
        assertEquals(11, dao.countUnsubmitted());
        assertTrue(dao.markSubmitted("h2"));
        assertEquals(10, dao.countUnsubmitted());
        dao.updateReadByMessageId("h3", 1);
        // Marking h3 as read leaves 11 unread rows of type 9.
        assertEquals(11, dao.countUnread(9));
        // With these 12 rows, trimIfNeeded removes nothing and returns false.
        assertFalse(dao.trimIfNeeded(9));
    }

    @Test
    public void draftsAreFoundByTheirTypeAndDeleted() {
        login("2", "t1", "teacher1");
        HwContentDao dao = new HwContentDao();
        // insertWithType files the row under type 16, whatever message_type the row itself holds
        // (0 here).
        assertTrue(dao.insertWithType(hw("draft16", 0, "2024-01-01 10:00", null, 0), 16));
        assertNull(dao.findDraftByType(9));
        assertEquals("draft16", dao.findDraftByType(16).message_id);
        assertTrue(dao.deleteDrafts());
        // Once deleteDrafts has run, findByStatus returns null.
        assertNull(dao.findByStatus());
    }

    @Test
    public void pendingAndSubmitCountsLeaveOutDraftsAndOtherTypes() {
        login("2", "t1", "teacher1");
        HwContentDao dao = new HwContentDao();
        HWContent corrected = hw("b", 9, "2024-01-01 10:02", SendState.SENT, 1);
        corrected.is_correct = 1;
        dao.saveAll(Arrays.asList(hw("a", 9, "2024-01-01 10:03", SendState.SENT, 0), corrected,
                hw("c", 16, "2024-01-01 10:01", SendState.SENT, 0), hw("d", 9, "2024-01-01 10:00", SendState.DRAFT, 1)));
        // Only "a" is a sent type 9 row that is neither submitted nor corrected, so it is the only
        // pending id.
        assertEquals(3, dao.countSubmitStatus());
        assertEquals("a", dao.getPendingIds());
    }
}
