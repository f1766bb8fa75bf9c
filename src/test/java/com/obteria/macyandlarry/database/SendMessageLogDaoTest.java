/*
 * Inserts school-account send logs for one stored school and one unknown school, then checks how
 * SendMessageLogDao counts, titles, marks read and deletes them.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SendMessageLogDaoTest extends DbTest {

    /**
     * The content is a one-element JSON array holding the school id and title. createTime is built
     * from milliseconds, so a larger number is a later log.
     */
    static SnSendmessagelog log(int id, String schoolId, long time, String title) {
        SnSendmessagelog log = new SnSendmessagelog();
        log.setId(id);
        log.setSchoolId(schoolId);
        log.setCreateTime(new Date(time));
        log.setContent("[{\"schoolId\":\"" + schoolId + "\",\"title\":\"" + title + "\"}]");
        return log;
    }

    @Test
    public void schoolAccountLogsAndUnreadCounts() {
        login("1", "p1", "p_li");
        SnSchool school = new SnSchool();
        school.setSchoolId("sc1");
        school.setSchoolName("实验小学");
        DatabaseHelper.getInstance(ctx).insert(SnSchool.class, school);
        Group<SnSendmessagelog> logs = new Group<SnSendmessagelog>();
        logs.add(log(1, "sc1", 1000L, "开学通知"));
        logs.add(log(2, "sc1", 2000L, "放假通知"));
        logs.add(log(3, "sc2", 3000L, "其他学校"));
        SendMessageLogDao dao = new SendMessageLogDao();
        assertEquals(3, dao.insertLogs(ctx, logs));

        // only schools in snSchool count
        assertEquals(2, dao.countUnread(ctx));
        // The per-school count includes sc2 even though sc2 has no row in snSchool.
        assertEquals(1, dao.countUnreadBySchool(ctx, "sc2"));
        // Log 2 at 2000 ms is the latest log of the stored school, and its title is prefixed with
        // that school's name. Log 3 for sc2 at 3000 ms is newer but is not used.
        assertEquals("实验小学：放假通知", dao.getLatestTitleWithSchool(ctx));
        assertEquals("其他学校", dao.getLatestTitle(ctx, "sc2"));
        assertEquals(3, dao.queryAll(ctx).size());

        assertEquals(2, new MessageDao().countAllUnread());
        dao.markSchoolRead(ctx, "sc1");
        assertEquals(0, dao.countUnread(ctx));
        // Deleting sc1's two logs leaves only sc2's log.
        dao.deleteBySchool(ctx, "sc1");
        assertEquals(1, dao.queryAll(ctx).size());
    }
}
