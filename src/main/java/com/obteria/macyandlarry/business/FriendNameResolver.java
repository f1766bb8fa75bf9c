/*
 * Answers contact lookups by user id through one FriendDao created with each resolver.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;

/**
 * 按用户 id 查通讯录里的联系人和姓名
 */
public class FriendNameResolver {
    private FriendDao friendDao = new FriendDao();

    public Friend findFriend(Context context, String userId) {
        return friendDao.getFriendByUserId(context, userId);
    }

    /** 没有该联系人时为 "" */
    public String getRealNameOrEmpty(Context context, String userId) {
        // Passes the lookup straight to FriendDao.getRealNameById.
        return friendDao.getRealNameById(context, userId);
    }
}
