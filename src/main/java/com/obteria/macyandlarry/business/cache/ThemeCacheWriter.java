/*
 * Stores themes and replaces their comments and likes, and can read the stored rows back. write
 * saves all themes through MessageThemeDao, then for each theme deletes and reinserts comments
 * through ThemeCommentDao and likes through an ORMLite Dao filtered on theme_id. writeAndQuery
 * calls write and then rebuilds each theme from the database, so callers get stored copies with
 * comment and like lists loaded.
 */
package com.obteria.macyandlarry.business.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.LikeDao;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.database.ThemeCommentDao;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeLike;

import java.util.ArrayList;
import java.util.List;

/**
 * 把服务器取来的主题连同评论、点赞写入本地(message_theme、ThemeComment、ThemeLike 表)。
 * source 是调用方给列表的标记(1 某条消息下的主题, 2 按类型的主题); 本地只按主题 id 覆盖, 写法相同
 */
public class ThemeCacheWriter {

    public void write(List<MessageTheme> themes, int source) {
        new MessageThemeDao().saveThemes(themes);
        ThemeCommentDao commentDao = new ThemeCommentDao();
        // The like Dao is fetched once per write, from the application-wide database helper.
        Dao<ThemeLike, String> likeDao = DatabaseHelper.getInstance(UxinApplication.getContext()).getDao(ThemeLike.class);
        for (MessageTheme theme : themes) {
            // 评论和点赞以服务器为准: 先删后写
            commentDao.deleteByThemeId(theme.id);
            // An empty or null comment list leaves the theme with no comments, because the delete
            // above has already run.
            if (theme.commentList != null && theme.commentList.size() > 0) {
                commentDao.insertComments(theme.commentList);
            }
            // Like errors are caught for each theme separately, so one failure does not stop later
            // themes, although that theme's comments are already replaced.
            try {
                DeleteBuilder<ThemeLike, String> delete = likeDao.deleteBuilder();
                // Removes every stored like of this theme, so likes the server no longer reports
                // do not linger.
                delete.where().eq("theme_id", theme.id);
                delete.delete();
                if (theme.likeList != null) {
                    for (ThemeLike like : theme.likeList) {
                        // createOrUpdate overwrites a row with the same id instead of failing on
                        // the duplicate.
                        likeDao.createOrUpdate(like);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 写入后从本地取回这些主题(带评论和点赞), 顺序不变; kind 与 source 一样只是调用方的标记 */
    public List<MessageTheme> writeAndQuery(List<MessageTheme> themes, int source, int kind) {
        write(themes, source);
        MessageThemeDao dao = new MessageThemeDao();
        List<MessageTheme> stored = new ArrayList<>();
        for (MessageTheme theme : themes) {
            // Themes are looked up in input order, so the result keeps that order.
            MessageTheme copy = dao.getThemeById(theme.id);
            // A theme missing from the database after the write is left out, so the result can be
            // shorter than the input.
            if (copy != null) {
                copy.commentList = new ThemeCommentDao().queryCommentsByThemeId(copy.id);
                copy.likeList = new LikeDao().queryLikesByThemeId(copy.id);
                stored.add(copy);
            }
        }
        return stored;
    }
}
