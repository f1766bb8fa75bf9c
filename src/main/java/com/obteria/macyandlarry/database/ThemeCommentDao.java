package com.obteria.macyandlarry.database;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThemeCommentDao {
    private int pageSize = 10;

    /**
     * 计算指定消息类型的未读评论数
     *
     * @param messageType 消息类型
     */
    public long countUnreadByType(Integer messageType) {
        // Counts comments of messageType with is_read = 0. Returns 0 on SQLException.
        QueryBuilder queryBuilder = DatabaseHelper.getHelper(UxinApplication.getContext()).queryBuilder(ThemeComment.class);
        try {

            queryBuilder.where().eq("is_read", 0).and().eq("message_type", messageType);
            long result = queryBuilder.countOf();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 根据id查询评论
     */
    public List<ThemeComment> queryCommentsByThemeId(String themeId) {
        // Stays null if the query throws.
        List<ThemeComment> result = null;
        QueryBuilder<ThemeComment, ?> builder;
        try {

            builder = DatabaseHelper.getHelper(UxinApplication.getContext()).getQueryBuilder(ThemeComment.class);
            // Only comments with a true_name come back, so rows never given a name by
            // fillTrueNames are left out.
            builder.where().eq("theme_id", themeId).and().isNotNull("true_name");
            builder.orderBy("create_at", true);
            result = DatabaseHelper.getHelper(UxinApplication.getContext()).queryList(ThemeComment.class, builder);
            // 按comment_id去重，保持原有顺序
            Map<String, ThemeComment> map = new LinkedHashMap<String, ThemeComment>();
            for (ThemeComment comment : result) {
                map.put(comment.comment_id, comment);
            }
            result = new ArrayList<>();
            for (Map.Entry<String, ThemeComment> entry : map.entrySet()) {
                result.add(entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过user_id和relation_user_id填充真实姓名
     */
    public boolean fillTrueNames(FriendDao dao, ThemeComment comment) {
        // Overwrites true_name and reply_true_name only when the lookup returns a non-empty
        // string. A null lookup throws on length(), and the method returns false with any name set
        // before that kept.
        try {
            // START fill true name
            String realUserName;
            if (!TextUtils.isEmpty(comment.user_id)) {
                realUserName = dao.getRealNameById(UxinApplication.getContext(), comment.user_id);
                if (realUserName.length() > 0) {
                    comment.true_name = realUserName;
                }
            }
            if (!TextUtils.isEmpty(comment.relation_user_id)) {
                realUserName = dao.getRealNameById(UxinApplication.getContext(), comment.relation_user_id);
                if (realUserName.length() > 0) {
                    comment.reply_true_name = realUserName;
                }
            }
            // END
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 更新一条评论
     */
    public boolean updateComment(ThemeComment comment) {
        try {
            int rows = DatabaseHelper.getHelper(UxinApplication.getContext()).update(ThemeComment.class, comment);
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * 为一个集合的评论填充真实姓名
     */
    public boolean fillTrueNamesBatch(List<ThemeComment> list) {
        try {
            FriendDao dao = new FriendDao();
            // The boolean from fillTrueNames is ignored, so one failed comment does not stop the
            // others.
            for (ThemeComment comment : list) {
                fillTrueNames(dao, comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 插入一条评论
     */
    public boolean insertComment(ThemeComment comment) {
        try {
            // Names are filled before the insert so the stored row passes the true_name filter in
            // queryCommentsByThemeId.
            fillTrueNames(new FriendDao(), comment);
            int rows = DatabaseHelper.getHelper(UxinApplication.getContext()).insert(ThemeComment.class, comment);
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除主题下的所有评论
     */
    public boolean deleteByThemeId(String themeId) {
        try {
            DeleteBuilder<ThemeComment, ?> builder = DatabaseHelper.getHelper(UxinApplication.getContext()).getDao(ThemeComment.class).deleteBuilder();
            builder.where().eq("theme_id", themeId);

            int rows = DatabaseHelper.getHelper(UxinApplication.getContext()).delete(ThemeComment.class, builder);
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 插入一个集合评论
     */
    public boolean insertComments(List<ThemeComment> comments) {
        try {
            // Returns true even when the insert fails; errors are only printed.
            fillTrueNamesBatch(comments);
            DatabaseHelper.getHelper(UxinApplication.getContext()).insert(ThemeComment.class, comments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 根据评论id删除评论
     */
    public boolean deleteByCommentId(String commentId) {
        try {
            // Removes the comment and every comment whose relation_id is commentId.
            DeleteBuilder<ThemeComment, ?> builder = DatabaseHelper.getHelper(UxinApplication.getContext()).getDao(ThemeComment.class).deleteBuilder();
            Where where = builder.where();
            where.eq("comment_id", commentId);
            where.or();
            where.eq("relation_id", commentId);
            int rows = DatabaseHelper.getHelper(UxinApplication.getContext()).delete(ThemeComment.class, builder);
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
