/*
 * Reads and removes the like rows of one theme in the local ORMLite database; both methods filter
 * on the theme_id column. Each method obtains the helper from the application context, and any
 * exception is printed and swallowed.
 */
package com.obteria.macyandlarry.database;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.ThemeLike;

import java.util.List;

/**
 * 主题的点赞
 */
public class LikeDao {

    /** 出错时返回 null */
    public List<ThemeLike> queryLikesByThemeId(String themeId) {
        DatabaseHelper helper = DatabaseHelper.getHelper(UxinApplication.getContext());
        try {
            QueryBuilder<ThemeLike, Integer> builder = helper.queryBuilder(ThemeLike.class);
            // Only rows whose theme_id equals the argument are returned. A failure gives null
            // rather than an empty list, so callers must check for null.
            builder.where().eq("theme_id", themeId);
            return helper.queryList(ThemeLike.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Failures are printed and ignored, so the caller cannot tell whether rows were removed.
     */
    public void deleteByThemeId(String themeId) {
        DatabaseHelper helper = DatabaseHelper.getHelper(UxinApplication.getContext());
        try {
            DeleteBuilder<ThemeLike, Integer> builder = helper.getDao(ThemeLike.class).deleteBuilder();
            // The same theme_id condition as the query limits the delete. Without the where clause
            // the builder would target every row of the table.
            builder.where().eq("theme_id", themeId);
            helper.delete(ThemeLike.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
