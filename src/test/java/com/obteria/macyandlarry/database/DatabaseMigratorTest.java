/*
 * Writes a version 1 database file by hand, logs in, and lets DatabaseHelper upgrade the file to
 * DATABASE_VERSION. It then checks that rows in the old tables can still be read through the
 * current DAOs, and that tables from later versions accept writes. The file must exist before the
 * helper is opened: DbTest has cleared the helper singleton, so the next getInstance opens this
 * file and runs the upgrade.
 */
package com.obteria.macyandlarry.database;

import android.database.sqlite.SQLiteDatabase;

import com.obteria.macyandlarry.entity.Favorites;
import com.obteria.macyandlarry.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigratorTest extends DbTest {

    /** the oldest schema DatabaseMigrator knows, with one row in each table it moves */
    private void writeOldestSchema() {
        // getDatabasePath gives the file the helper opens under DATABASE_NAME. In a fresh run its
        // folder may not exist yet, so mkdirs creates it before openOrCreateDatabase.
        File file = ctx.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table t_msg(msg_txt text, msg_create_time text, sender_id text, receiver_id text, group_id text,"
                + " msg_type integer, msg_id text, msg_audio text, msg_source_image text, msg_process_image text,"
                + " msg_iscoming integer, msg_read_state integer, msg_send_state integer, msg_audio_lenght text)");
        // One unread incoming chat from s2 to t1 with message_type 1; after the upgrade it is read
        // back through listConversationPage.
        db.execSQL("insert into t_msg values('old chat','2023-05-01 10:00','s2','t1',null,1,'m1',null,null,null,1,0,0,null)");
        db.execSQL("create table t_xitongtuijian(sender_id text, message_type integer, content text, is_new integer,"
                + " reciver_id text, message_id text, message_source text, is_read integer, created_at text)");
        // This type 5 row has is_read 0, which gives the single unread row that
        // countUnreadByType(5) counts after the upgrade.
        db.execSQL("insert into t_xitongtuijian values('sys',5,'recommend',0,'t1','x1','push',0,'2023-05-01 09:00')");
        db.execSQL("create table t_xitongtuijian_log(subjecttype integer, content text, created_at text, message_id text,"
                + " message_source text, select_info text, is_all_read integer, isread integer)");
        // A type 6 notice in the log table, which listNoticePage(6, ...) is expected to return
        // after the upgrade.
        db.execSQL("insert into t_xitongtuijian_log values(6,'old notice','2023-05-01 08:00','l1','push',null,0,0)");
        db.execSQL("create table t_latest_msg(id text)");
        db.execSQL("create table t_friend(f_id text, f_name text, real_name text, sex text, header_image_url text,"
                + " mobile text, sign text, sort text, user_type text, school_id text)");
        // This old t_friend has no column for a children account, yet loadFriendByChildrenAccount
        // below must work after the upgrade.
        db.execSQL("insert into t_friend values('t2','w_teacher','王老师','1','','138','','WANGLAOSHI','JS','10')");
        db.execSQL("create table t_groupFriend(g_id text, f_id text, f_name text, real_name text, user_type text,"
                + " sort text, header_image_url text)");
        db.execSQL("insert into t_groupFriend values('501','t2','w_teacher','王老师','JS','WANGLAOSHI','')");
        db.execSQL("create table t_group (_id integer primary key autoincrement, g_id text not null, g_name text,"
                + " creator_id text, members_count text, header_image_url text, created_at text, set_name text, save text,"
                + " is_new text, sort text, schoolid text, gradeid text, classid text, group_type text)");
        db.execSQL("insert into t_group(g_id, g_name, group_type, gradeid, classid) values('501','三年级一班','GG','3','301')");
        // The recommendation table is created with the current RecommendMessageDao SQL, not an
        // older definition.
        db.execSQL(RecommendMessageDao.CREATE_TABLE_SQL);
        db.execSQL("create table favorites_list(id integer primary key autoincrement, title text, icon text)");
        // Version 1 is what makes the helper take its upgrade path when it opens the file.
        db.setVersion(1);
        db.close();
    }

    @Test
    public void upgradeFromTheOldestSchemaKeepsRows() {
        writeOldestSchema();
        login("2", "t1", "teacher1");
        // Reading the version opens the helper, and so runs the upgrade, before any DAO below
        // touches the data.
        assertEquals(DatabaseHelper.DATABASE_VERSION, DatabaseHelper.getInstance(ctx).getReadableDatabase().getVersion());

        MessageDao messages = new MessageDao();
        assertEquals("old chat", messages.listConversationPage(ctx, "s2", "1", 0, 10).get(0).content);
        assertEquals(1, messages.countUnreadByType(5));
        assertEquals("old notice", messages.listNoticePage(6, 0, 10).get(0).content);

        FriendDao friends = new FriendDao();
        assertEquals("王老师", friends.getRealNameById(ctx, "t2"));
        friends.insertFriend(ctx, friend("p1", "p_li", "李明家长", "1", "liming"));
        assertEquals("p1", friends.loadFriendByChildrenAccount("liming").getUserId());
        GroupDao groups = new GroupDao();
        assertEquals("三年级一班", groups.getGroupNameById(ctx, "501"));
        // countGroupFriends returns a String; "1" is the single old t_groupFriend row.
        assertEquals("1", new GroupFriendTable().countGroupFriends(ctx, "501"));
        // Renaming the group checks that the upgraded t_group can be updated, not only read.
        assertTrue(groups.updateGroupName(ctx, "501", "三年级1班"));

        // the tables later versions added are usable
        assertTrue(new HwContentDao().saveAll(Arrays.asList(HwContentDaoTest.hw("h1", 9, "2024-01-01 10:00", 2, 0))));
        assertTrue(new MessageThemeDao().saveThemes(Arrays.asList(MessageThemeDaoTest.theme("th1", 10, null, "2024-01-01", 2))));
        assertEquals(0, new SendMessageLogDao().countUnread(ctx));
        assertEquals(0, new SignedItemDao(ctx).queryAll().size());
        assertEquals(0, new TemplateDao(ctx).queryAllGroups().size());
        Favorites favorite = new Favorites();
        favorite.message_json = "{}";
        // The generic insert of a Favorites carrying message_json is expected to return 1 after
        // the upgrade.
        assertEquals(1, DatabaseHelper.getInstance(ctx).insert(Favorites.class, favorite));
        Message chat = message("m9", 1, "t1", "s2", null, "2024-01-01 10:00", "new chat");
        // Saving a new chat shows that the upgraded message table accepts writes as well as reads.
        assertTrue(messages.saveMessage(ctx, chat));
    }
}
