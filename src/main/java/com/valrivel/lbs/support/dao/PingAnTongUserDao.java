/*
 * Stores card users in a local SQLite table through one lazily created instance. The data methods
 * take a Context so that the first call can build the database helper from the application
 * context; later calls reuse that helper and its writable database. saveCards turns incoming
 * CardInfoBean objects into table rows and stores each one through saveUser, which inserts or
 * updates by id. getUsers reads every row back in id order, and clear deletes all rows.
 */
package com.valrivel.lbs.support.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrivel.lbs.datafactory.bean.CardInfoBean;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 平安通卡用户的本地存储（lbs.db）
 */
public class PingAnTongUserDao {
    private static final String DB_NAME = "lbs.db";
    private static final String T = PingAnTongUserTable.TABLE_NAME;

    private static PingAnTongUserDao instance;
    private DbHelper helper;

    public static synchronized PingAnTongUserDao getInstance() {
        if (instance == null) {
            instance = new PingAnTongUserDao();
        }
        return instance;
    }

    /**
     * Synchronized so two threads cannot each create a helper. The helper keeps the application
     * context rather than the caller's because it lives as long as the singleton.
     * getWritableDatabase creates or opens the file on first use.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DbHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public void clear(Context context) {
        db(context).delete(T, null, null);
    }

    /**
     * Every card becomes a fresh row with id 0, so each one is inserted. Saving the same list
     * twice stores it twice unless clear runs in between. There is no transaction, so a failure
     * partway leaves the earlier cards saved.
     */
    public void saveCards(Context context, List<CardInfoBean> cards) {
        for (CardInfoBean card : cards) {
            PingAnTongUserTable row = new PingAnTongUserTable();
            row.setCardid(card.getCardId());
            row.setCardname(card.getCardName());
            row.setCardtype(card.getCardType());
            row.setStumobile(card.getStuMobile());
            row.setStucode(card.getStuCode());
            saveUser(context, row);
        }
    }

    /**
     * 新行插入，已有行（id 不为 0）按 id 更新
     */
    public void saveUser(Context context, PingAnTongUserTable user) {
        ContentValues values = new ContentValues();
        values.put("cardid", user.getCardid());
        values.put("cardname", user.getCardname());
        values.put("cardtype", user.getCardtype());
        values.put("stumobile", user.getStumobile());
        values.put("stucode", user.getStucode());
        // Example: a row read by getUsers with id 3 updates _id=3, while a freshly built row with
        // id 0 is inserted.
        if (user.getId() != 0) {
            db(context).update(T, values, "_id=?", new String[]{String.valueOf(user.getId())});
        } else {
            // insert returns the new row id, or -1 on failure, and that value is stored as the
            // row's id.
            user.setId(db(context).insert(T, null, values));
        }
    }

    public ArrayList<PingAnTongUserTable> getUsers(Context context) {
        ArrayList<PingAnTongUserTable> users = new ArrayList<PingAnTongUserTable>();
        // No selection, so every row is returned. Ordering by the autoincrement key gives
        // insertion order.
        Cursor c = db(context).query(T, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                PingAnTongUserTable user = new PingAnTongUserTable();
                // The column indexes exist because the query selects all columns of the table that
                // onCreate defines.
                user.setId(c.getLong(c.getColumnIndex("_id")));
                user.setCardid(c.getString(c.getColumnIndex("cardid")));
                user.setCardname(c.getString(c.getColumnIndex("cardname")));
                user.setCardtype(c.getInt(c.getColumnIndex("cardtype")));
                user.setStumobile(c.getString(c.getColumnIndex("stumobile")));
                user.setStucode(c.getString(c.getColumnIndex("stucode")));
                users.add(user);
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a column throws.
            c.close();
        }
        return users;
    }

    /**
     * Opens version 1 of the file. Because onUpgrade is empty, raising the version would keep the
     * old table unchanged.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT never reuses ids, even after deletes, so ids keep rising after clear.
            db.execSQL("create table " + T + " (_id integer primary key autoincrement, cardid text,"
                    + " cardname text, cardtype integer, stumobile text, stucode text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
