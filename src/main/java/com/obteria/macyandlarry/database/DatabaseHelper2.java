/*
 * Thin wrapper that exposes ORMLite RuntimeExceptionDao objects from the DatabaseHelper singleton.
 * Each getInstance call builds a new wrapper, but every wrapper shares the same helper and
 * therefore the same database and connection.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * 与 DatabaseHelper 同一个数据库、同一个连接：模板与签收缓存经此取 RuntimeExceptionDao
 */
public class DatabaseHelper2 {
    private final DatabaseHelper helper;

    private DatabaseHelper2(DatabaseHelper helper) {
        this.helper = helper;
    }

    public static DatabaseHelper2 getInstance(Context context) {
        return new DatabaseHelper2(DatabaseHelper.getInstance(context));
    }

    public static DatabaseHelper2 getHelper(Context context) {
        return getInstance(context);
    }

    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> clazz) {
        // A RuntimeExceptionDao rethrows SQLException unchecked, so callers need no try block.
        return helper.getRuntimeExceptionDao(clazz);
    }
}
