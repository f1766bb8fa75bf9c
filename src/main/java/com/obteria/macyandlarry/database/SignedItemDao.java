/*
 * Reads and writes SignedItem rows through an ORMLite RuntimeExceptionDao obtained from
 * DatabaseHelper2 in the constructor. Every method checks that dao first and, if it is null, only
 * logs an error.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * 签到条目
 */
public class SignedItemDao {

    private DatabaseHelper2 databaseHelper;
    /**
     * Obtained once per instance; RuntimeExceptionDao turns SQL errors in its own calls into
     * runtime exceptions.
     */
    private RuntimeExceptionDao<SignedItem,?> itemDao;

    public SignedItemDao( Context context) {
        this.databaseHelper = DatabaseHelper2.getInstance(context);
        this.itemDao = databaseHelper.getRuntimeExceptionDao(SignedItem.class);
    }

    public List<SignedItem> queryAll() {
        List<SignedItem> list = null;
        try {
            if (itemDao != null) {
                // Sorted by id ascending; null when the dao is missing or the query throws
                // SQLException.
                list = itemDao.queryBuilder().orderBy("id", true).query();
            } else {
                LogUtil.e("SignedStatusDao queryAllItems error.");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    public void save(SignedItem item) {
        if (itemDao != null) {
            // createOrUpdate inserts a new row or updates the one with the same id.
            itemDao.createOrUpdate(item);
        } else {
            LogUtil.e("SignedStatusDao inert error.");
        }
    }


    public void remove(SignedItem item) {
        if (itemDao != null) {
            itemDao.delete(item);
        } else {
            LogUtil.e("SignedStatusDao delete error.");
        }
    }
}
