/*
 * Base class for the Robolectric database tests. Before and after each test it closes
 * DatabaseHelper's static instance and clears it, so each test opens its own helper. It also
 * builds users, friends and messages for the tests. login stores a User through
 * ProcessUtil.updateUser, and the DAO results in these tests change with that user, so tests call
 * it before reading user-dependent data.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each test gets a fresh database: the helper singleton is closed and forgotten around it. */
public abstract class DbTest {
    protected Context ctx;

    @Before
    public void openDb() throws Exception {
        // The helper is cleared before ctx is set, so no helper left open by an earlier test is
        // reused.
        forgetHelper();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeDb() throws Exception {
        forgetHelper();
    }

    /**
     * Reads the private static field "instance" by reflection, closes any helper it holds and sets
     * the field to null, so the next getInstance builds a new one. If the field name in
     * DatabaseHelper changes, getDeclaredField throws NoSuchFieldException.
     */
    static void forgetHelper() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) f.get(null);
        if (helper != null) {
            helper.close();
        }
        f.set(null, null);
    }

    protected User login(String type, String userId, String registerName) {
        User user = new User();
        user.setType(type);
        user.setUserId(userId);
        user.setRegisterName(registerName);
        // Users, friends and groups in these tests all use school id "10".
        user.setSchool_id("10");
        ProcessUtil.updateUser(ctx, user);
        return user;
    }

    static Friend friend(String id, String name, String realName, String type, String childAccount) {
        Friend f = new Friend();
        f.setUserId(id);
        f.setRegisterName(name);
        f.setRealName(realName);
        f.setType(type);
        f.setChildren_account(childAccount);
        f.setSchool_id("10");
        // Gender, mobile and the empty strings fill fields that the tests never check.
        f.setGender("1");
        f.setHeader_image_url("");
        f.setMobile("13800000000");
        f.setSign("");
        return f;
    }

    static Message message(String id, int type, String from, String to, String group, String at, String content) {
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = from;
        m.receiver_id = to;
        m.group_id = group;
        m.created_at = at;
        m.content = content;
        // Messages start as incoming (is_come 1) with send_state 0; tests override these fields
        // for outgoing rows and drafts.
        m.is_come = 1;
        m.send_state = 0;
        return m;
    }
}
