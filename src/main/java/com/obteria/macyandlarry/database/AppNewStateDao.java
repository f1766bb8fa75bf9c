/*
 * Reads, counts and clears the per-type new-message flag in the AppNewState table through the
 * shared DatabaseHelper. Query failures are printed and reported as 0; a failed clear is only
 * printed.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.entity.AppNewState;

/**
 * 各类消息的新消息提示（角标）状态，一种消息类型一行，code 为 1 表示有新消息
 */
public class AppNewStateDao {
    private DatabaseHelper dbHelper;

    public AppNewStateDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * insertOrUpdate updates the row when its primary key exists, so saving a type again
     * overwrites its code.
     */
    public void save(AppNewState state) {
        dbHelper.insertOrUpdate(AppNewState.class, state);
    }

    /** 该类型的状态码，无记录时为 0 */
    public int getState(int type) {
        try {
            QueryBuilder<AppNewState, Integer> builder = dbHelper.queryBuilder(AppNewState.class);
            builder.where().eq("type", type);
            AppNewState state = dbHelper.queryObject(AppNewState.class, builder);
            // Uses the first matching row only.
            return state == null ? 0 : state.getCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** 该类型有新消息的记录数 */
    public long countNew(int type) {
        try {
            QueryBuilder<AppNewState, Integer> builder = dbHelper.queryBuilder(AppNewState.class);
            // Counts only rows whose code is 1, e.g. a type with one such row gives 1.
            builder.where().eq("type", type).and().eq("code", 1);
            return builder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getNewStateCount(int type) {
        // Narrows the long count to int.
        return (int) countNew(type);
    }

    public void clearState(int type) {
        try {
            // Deletes every row of the type instead of resetting code, so getState then reads 0
            // through its no-record branch.
            DeleteBuilder<AppNewState, Integer> builder = dbHelper.getDao(AppNewState.class).deleteBuilder();
            builder.where().eq("type", type);
            dbHelper.delete(AppNewState.class, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
