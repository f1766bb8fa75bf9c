/*
 * Exercises the theme, comment and like DAOs against the database that DbTest provides.
 * saveNamesAndThemes logs a user in and saves two friends whose names comments resolve against,
 * three sent themes and one like. Each test then writes, reads, updates or deletes through
 * MessageThemeDao, ThemeCommentDao and LikeDao. The theme and comment helpers fix the sender, time
 * and content, so a test passes only the fields it varies.
 */
package com.obteria.macyandlarry.database;

import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageThemeDaoTest extends DbTest {

    /**
     * Every theme gets sender t2, one of the friends saved in saveNamesAndThemes. The tests pass a
     * null statu for the themes they later find or delete as drafts.
     */
    static MessageTheme theme(String id, int type, String messageId, String createAt, Integer statu) {
        MessageTheme t = new MessageTheme();
        t.id = id;
        t.message_type = type;
        t.message_id = messageId;
        t.sender_id = "t2";
        t.create_at = createAt;
        t.statu = statu;
        return t;
    }

    /**
     * relation_user_id is the user the comment replies to and may be null. content is derived from
     * the id, so comment c1 reads "comment c1".
     */
    static ThemeComment comment(String id, String themeId, String userId, String replyTo) {
        ThemeComment c = new ThemeComment();
        c.comment_id = id;
        c.theme_id = themeId;
        c.user_id = userId;
        c.relation_user_id = replyTo;
        c.content = "comment " + id;
        c.create_at = "2024-01-01 12:00";
        return c;
    }

    /**
     * Friends t2 and p1 must be stored before comments are read, because the names asserted later
     * come from these rows. th1 and th2 are type 10 and an hour apart, th8 is type 8, and th1 gets
     * the single like l1 from p1.
     */
    private void saveNamesAndThemes() {
        login("2", "t1", "teacher1");
        new FriendDao().insertFriend(ctx, friend("t2", "w_teacher", "王老师", "2", ""));
        new FriendDao().insertFriend(ctx, friend("p1", "p_li", "李明家长", "1", "liming"));
        assertTrue(new MessageThemeDao().saveThemes(Arrays.asList(theme("th1", 10, null, "2024-01-01 10:00", SendState.SENT),
                theme("th2", 10, null, "2024-01-01 11:00", SendState.SENT), theme("th8", 8, null, "2024-01-01 09:00", SendState.SENT))));
        ThemeLike like = new ThemeLike();
        like.digid = "l1";
        like.theme_id = "th1";
        like.user_id = "p1";
        DatabaseHelper.getInstance(ctx).insert(ThemeLike.class, like);
    }

    @Test
    public void themesCarryTheirCommentsAndLikes() {
        saveNamesAndThemes();
        MessageThemeDao dao = new MessageThemeDao();
        ThemeCommentDao comments = new ThemeCommentDao();
        assertTrue(comments.insertComment(comment("c1", "th1", "p1", "t2")));
        // The list repeats comment c2, yet th1 later holds exactly two comments, so a duplicate id
        // is kept once.
        comments.insertComments(Arrays.asList(comment("c2", "th1", "t2", null), comment("c2", "th1", "t2", null)));

        // th2 at 11:00 comes before th1 at 10:00.
        List<MessageTheme> themes = dao.listThemesByType(0, 10);
        assertEquals("th2", themes.get(0).id);
        MessageTheme th1 = themes.get(1);
        assertEquals(2, th1.commentList.size());
        // The first comment is c1. Its author p1 and its reply target t2 both come back as the
        // friends' true names.
        assertEquals("李明家长", th1.commentList.get(0).true_name);
        assertEquals("王老师", th1.commentList.get(0).reply_true_name);
        assertEquals(1, th1.likeList.size());

        // Only th1 and th2 are counted, since th8 has type 8.
        assertEquals(2, dao.countUnreadByType(10));
        dao.markTypeRead(10);
        assertEquals(0, dao.countUnreadByType(10));
        assertTrue(dao.updateLeaveStatus("th8", 1));
        // The second call also returns true, yet afterwards leave_status still reads 1 and
        // is_release reads 1.
        assertTrue(dao.updateLeaveStatus("th8", 3));
        assertEquals(1, dao.getThemeById("th8").leave_status);
        assertEquals(1, dao.getThemeById("th8").is_release);
        dao.markExcellent("th1");
        assertEquals(1, dao.findThemeById("th1").is_excellent);
        // With a null statu this theme is the one findDraftByType returns for type 10.
        assertTrue(dao.saveTheme(theme("draft", 10, null, "2024-01-02 10:00", null)));
        assertEquals("draft", dao.findDraftByType(10).id);
    }

    @Test
    public void deletesReportTheirSuccess() {
        saveNamesAndThemes();
        MessageThemeDao dao = new MessageThemeDao();
        ThemeCommentDao comments = new ThemeCommentDao();
        dao.saveTheme(theme("d9", 9, "h1", "2024-01-02 10:00", null));
        // Draft d9 carries message id h1, so deleting drafts by type 9 and that message reports
        // true.
        assertTrue(dao.deleteDraftsByMessage(9, "h1"));
        dao.saveTheme(theme("d10", 10, null, "2024-01-02 10:00", null));
        assertTrue(dao.deleteDraftsByType(10));

        comments.insertComment(comment("c1", "th1", "p1", null));
        assertTrue(comments.deleteByCommentId("c1"));
        comments.insertComment(comment("c2", "th2", "p1", null));
        assertTrue(comments.deleteByThemeId("th2"));
        comments.insertComment(comment("c3", "th1", "p1", null));
        // Deleting th1 also removes comment c3 and the like l1 from the setup, as the two counts
        // below check.
        assertTrue(dao.deleteThemeById("th1"));
        assertEquals(0, comments.queryCommentsByThemeId("th1").size());
        assertEquals(0, new LikeDao().queryLikesByThemeId("th1").size());
    }

    @Test
    public void receivedMessagesAreSavedAsThemes() {
        login("1", "p1", "p_li");
        // Each message is stored as a theme under its message id, and the theme's text is taken
        // from the content field of the message's JSON body.
        assertTrue(new MessageThemeDao().saveMessages(Arrays.asList(
                message("n8", 8, "t2", "p1", null, "2024-01-01 10:00", "{\"content\":\"通知\"}"),
                message("d10", 10, "t2", "p1", null, "2024-01-01 10:01", "{\"content\":\"讨论\"}"))));
        assertEquals("通知", new MessageThemeDao().getThemeById("n8").text);
        assertNotNull(new MessageThemeDao().getThemeById("d10"));
    }
}
