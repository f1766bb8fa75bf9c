/*
 * postStatus, sendComment and deleteComment call the server first and touch the database only
 * after it succeeds. loadThemes runs three blocking steps per page (fetch, cache with comments,
 * fetch and apply approval statuses) and then reads the page back from the database, so callers
 * always get the locally stored form of the themes.
 */
package com.obteria.macyandlarry.business.leave.list;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.business.cache.ThemeCacheWriter;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.database.ThemeCommentDao;
import com.obteria.macyandlarry.entity.LeaveStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.theme.MessageThemeApi;
import com.obteria.macyandlarry.theme.NoticeThemeApi;

import java.util.List;

/**
 * 假条(消息类型 8 的主题)的数据源: 服务器的主题列表连同评论写入本地, 审批状态经 MessageThemeApi 同步,
 * 列表从 MessageThemeDao 读。方法都是同步的, 在后台线程调用
 */
public class LeaveDataSource {

    public static final int LEAVE_TYPE = 8;
    public static final int PAGE_SIZE = 10;

    /** 审批(1 同意, 2 不同意)与销假(3) */
    public static final int STATUS_ACCEPT = 1;
    public static final int STATUS_REFUSE = 2;
    public static final int STATUS_RELEASE = 3;

    /**
     * One DAO reused for every theme read and write in this class.
     */
    private final MessageThemeDao themeDao = new MessageThemeDao();

    /** offset 起的一页假条: 先取服务器的这一页及其审批状态存入本地, 再从本地读出(带评论) */
    public List<MessageTheme> loadThemes(int offset) throws VolleyError {
        List<MessageTheme> remote = NoticeThemeApi.listThemes(LEAVE_TYPE, offset, null, null);
        new ThemeCacheWriter().write(remote, 2);
        // The status lookup needs at least one id, so an empty page skips it and only reads local
        // rows.
        if (remote.size() > 0) {
            // Ids are comma-joined: themes 11 and 12 give "11,12".
            StringBuilder ids = new StringBuilder();
            for (MessageTheme theme : remote) {
                ids.append(ids.length() > 0 ? "," : "").append(theme.id);
            }
            List<LeaveStatus> statuses = MessageThemeApi.getLeaveStatuses(ids.toString());
            themeDao.applyLeaveStatuses(statuses);
        }
        // Read back from the database at the same offset, so themes return with comments and
        // statuses as stored locally.
        return themeDao.listThemesByType(offset, LEAVE_TYPE);
    }

    /** 把审批或销假交给服务器, 成功后记在本地 */
    public boolean postStatus(String themeId, int status) throws VolleyError {
        // False from the server leaves the local status untouched.
        boolean ok = MessageThemeApi.postLeaveStatus(themeId, status);
        if (ok) {
            themeDao.updateLeaveStatus(themeId, status);
        }
        return ok;
    }

    /** 发表评论, 返回服务器存下的评论(回复的对象取自 draft), 并存入本地 */
    public ThemeComment sendComment(ThemeComment draft) throws VolleyError {
        // Display fields are copied from draft onto the server's comment before storing, so the
        // local row keeps the names and reply target.
        ThemeComment comment = MessageThemeApi.sendComment(draft);
        comment.true_name = draft.true_name;
        comment.relation_id = draft.relation_id;
        comment.relation_user_id = draft.relation_user_id;
        comment.reply_true_name = draft.reply_true_name;
        new ThemeCommentDao().insertComment(comment);
        return comment;
    }

    public boolean deleteComment(ThemeComment comment) throws VolleyError {
        // The local row is deleted by comment_id only after a successful server delete.
        boolean ok = NoticeThemeApi.deleteComment(comment.comment_id);
        if (ok) {
            new ThemeCommentDao().deleteByCommentId(comment.comment_id);
        }
        return ok;
    }
}
