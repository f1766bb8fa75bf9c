/*
 * Upgrades the app's SQLite schema in separate steps, each a public method that a caller runs
 * against an open SQLiteDatabase, with entity-mapped tables created or dropped through
 * DatabaseHelper. Table rebuilds follow one pattern: rename the old table to <name>_back_up,
 * create the new table, copy rows with insert ... select, then drop the backup. migrateTable
 * drives that pattern from a TableMigrationBuilder that holds paired column lists. Multi-table
 * steps run inside one transaction, so a failure rolls back all of their statements. Most
 * single-column steps catch and print any exception, so re-running one on an already upgraded
 * schema does not stop the caller.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.AppItemState;
import com.obteria.macyandlarry.entity.AppNewState;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicLike;
import com.obteria.macyandlarry.util.LogUtil;

public class DatabaseMigrator {
    /**
     * 获取数据表中得字段列表
     */
    private String getTableColumns(SQLiteDatabase db, String tableName) {
        Cursor c = null;
        String res = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null == c) {
                return null;
            }
            int nameIdx = c.getColumnIndex("name");
            if (-1 == nameIdx) {
                return null;
            }
            // The constructor argument only sets the initial capacity; the buffer starts empty.
            StringBuffer sb = new StringBuffer(c.getCount());
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                sb.append(c.getString(nameIdx));
                sb.append(",");
            }
            res = sb.toString();
            // Removes the comma appended after the last name.
            res = res.substring(0, res.length() - 1);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns and exceptions, so the cursor is
            // always closed.
            if (null != c) {
                c.close();
            }
        }
        return res;
    }

    /**
     * 将字符数组连接成one,two,three,four形式
     */
    public String joinColumns(String[] array) {
        // Appends each element followed by a comma, then strips the final comma, so {"a","b"}
        // gives "a,b". The array must hold at least one element: for an empty array substring(0,
        // -1) throws StringIndexOutOfBoundsException, which is not caught here. Elements are
        // inserted verbatim, without quoting.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            String column = array[i];
            sb.append(column);
            sb.append(",");
        }
        String res = sb.toString();
        res = res.substring(0, res.length() - 1);
        return res;
    }

    /**
     * Holds the inputs for one migrateTable call. Each setter returns this, so the setters can be
     * chained in any order; migrateTable checks afterwards that every field is set. oldColumns and
     * newColumns are matched by position.
     */
    private class TableMigrationBuilder {
        private String newTableName;
        private String oldTableName;
        private String[] oldColumns;
        private String[] newColumns;
        private Class entityClass;

        public TableMigrationBuilder setEntityClass(Class entityClass) {
            this.entityClass = entityClass;
            return this;
        }

        public TableMigrationBuilder setNewTableName(String newTableName) {
            this.newTableName = newTableName;
            return this;
        }

        public TableMigrationBuilder setOldColumns(String[] oldColumns) {
            this.oldColumns = oldColumns;
            return this;
        }

        public String getOldTableName() {
            return oldTableName;
        }

        public TableMigrationBuilder setOldTableName(String oldTableName) {
            this.oldTableName = oldTableName;
            return this;
        }

        public TableMigrationBuilder setNewColumns(String[] newColumns) {
            this.newColumns = newColumns;
            return this;
        }

        public String[] getOldColumns() {
            return oldColumns;
        }

        public String[] getNewColumns() {
            return newColumns;
        }

        public String getNewTableName() {
            return newTableName;
        }

        public Class getEntityClass() {
            return entityClass;
        }
    }

    /**
     * 表数据迁移
     */
    private void migrateTable(SQLiteDatabase sqLiteDatabase, TableMigrationBuilder tableMigrationBuilder) {
        // Opens no transaction of its own. migrateTopicTables wraps its three calls in one, so a
        // failure there also rolls back the renames.
        String oldTableName = tableMigrationBuilder.getOldTableName();
        String[] oldColumns = tableMigrationBuilder.getOldColumns();
        String[] newColumns = tableMigrationBuilder.getNewColumns();
        String newTableName = tableMigrationBuilder.getNewTableName();
        Class entityClass = tableMigrationBuilder.getEntityClass();
        // Empty or null names, a null entity class or a null column array stop the migration
        // before any SQL runs. The two array lengths are not compared here; a mismatch only
        // surfaces when SQLite rejects the insert.
        if (TextUtils.isEmpty(oldTableName) || TextUtils.isEmpty(newTableName) || entityClass == null) {
            throw new IllegalArgumentException("数据库迁移构建数据错误");
        }
        if (oldColumns == null || newColumns == null) {
            throw new IllegalArgumentException("数据库迁移构建数据错误");
        }
        LogUtil.d("迁移表数据开始");
        LogUtil.d("表信息:oldTab=" + oldTableName + "--newTab=" + newTableName);
        LogUtil.d("列信息:oldColums=" + oldColumns + "--newColums=" + newColumns);
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(UxinApplication.getContext());

        //START Rename table
        String tmpTable = oldTableName + "_back_up";
        // Renaming first frees the old name and keeps the rows readable under the backup name; for
        // example, t_msg becomes t_msg_back_up.
        String sql = "alter table " + oldTableName + " rename to " + tmpTable;
        sqLiteDatabase.execSQL(sql);
        LogUtil.d("重命名旧表:" + sql);
        //END Rename table

        //START Back up table's data
        String newTabcolumns = joinColumns(newColumns);//获取新表的列
        String temporyColumns = joinColumns(oldColumns);//获取旧表的列
        // The table actually created is the one entityClass maps to, while the insert targets
        // newTableName, so the two must name the same table.
        databaseHelper.createTable(entityClass);//这里需要判断新表的数据表结构是不是正确，否则会出错
        LogUtil.d("创建新表:newTab=" + newTableName);//此处应该判断表是否存在，如不存在则创建
        // Copies by position: oldColumns[i] feeds newColumns[i]. For t_msg, msg_txt goes into
        // content and msg_audio_lenght into audio_length. Columns of the new table that are not
        // listed keep their default or NULL.
        sql = "insert into " + newTableName + " (" + newTabcolumns + ") select " + temporyColumns + "  from " + tmpTable;
        sqLiteDatabase.execSQL(sql);
        LogUtil.d("迁移数据:" + sql);
        //END

        //START Delete temporary table
        sql = "drop table if exists " + tmpTable;
        // The backup is dropped only after the copy succeeds, because an exception from the insert
        // skips this statement.
        sqLiteDatabase.execSQL(sql);
        LogUtil.d("删除临时表表:" + sql);
        //END
        LogUtil.d("迁移表数据结束");
    }

    /**
     * 将t_xitongtuijian_log表中的数据迁移到message表中
     */
    private void migrateSystemPushLogTable(SQLiteDatabase database) {
        // Maps subjecttype to message_type and isread to is_read; the other six columns keep their
        // names.
        migrateTable(database, new TableMigrationBuilder().setOldTableName("t_xitongtuijian_log").setOldColumns(new String[]{
                "subjecttype",
                "content",
                "created_at",
                "message_id",
                "message_source",
                "select_info",
                "is_all_read",
                "isread"}).setNewColumns(new String[]{
                "message_type",
                "content",
                "created_at",
                "message_id",
                "message_source",
                "select_info",
                "is_all_read",
                "is_read"}).setNewTableName("message").setEntityClass(Message.class));
    }

    /**
     * 系统推荐表数据迁移。
     */
    private void migrateSystemPushTable(SQLiteDatabase database) {
        // Maps is_new to is_read_static and reciver_id to receiver_id; the other eight columns
        // keep their names.
        migrateTable(database, new TableMigrationBuilder().setOldTableName("t_xitongtuijian").setOldColumns(new
                String[]{"sender_id",
                "message_type",
                "content",
                "is_new",
                "reciver_id",
                "message_id",
                "message_source",
                "is_read",
                "created_at",
                "is_sign"

        }).setNewColumns(new String[]{
                "sender_id",
                "message_type",
                "content",
                "is_read_static",
                "receiver_id",
                "message_id",
                "message_source",
                "is_read",
                "created_at",
                "is_sign"
        }).setNewTableName("message").setEntityClass(Message.class));
    }

    /**
     * 聊天消息数据表移数据
     */
    private void migrateMessageTable(SQLiteDatabase database) {
        // Moves chat rows into message and renames every msg_-prefixed column, for example
        // msg_iscoming to is_come and msg_process_image to thumb_image_url. sender_id, receiver_id
        // and group_id keep their names.
        migrateTable(database, new TableMigrationBuilder().setOldTableName("t_msg").setOldColumns(new String[]{
                "msg_txt",
                "msg_create_time",
                "sender_id",
                "receiver_id",
                "group_id",
                "msg_type",
                "msg_id",
                "msg_audio",
                "msg_source_image",
                "msg_process_image",
                "msg_iscoming",
                "msg_read_state",
                "msg_send_state",
                "msg_audio_lenght"

        }).setNewColumns(new String[]{
                "content",
                "created_at",
                "sender_id",
                "receiver_id",
                "group_id",
                "message_type",
                "message_id",
                "audio_path",
                "source_image_url",
                "thumb_image_url",
                "is_come",
                "is_read",
                "send_state",
                "audio_length"
        }).setNewTableName("message").setEntityClass(Message.class));
    }

    public void createExtraTables() {
        try {
            // Any exception from markComeFlag is printed and not rethrown.
            new MessageDao().markComeFlag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建飞信息Sn学校表
     */
    public void createSnTables(Context context) {
        // No try block here: a failure propagates to the caller, and if the first call throws, the
        // second is not attempted.
        DatabaseHelper.getHelper(context).createTable(SnSendmessagelog.class);
        DatabaseHelper.getHelper(context).createTable(SnSchool.class);
    }

    /**
     * 添加签字列并新建签字表
     */
    public void addSignColumnAndTable(Context context, SQLiteDatabase database) {
        // Not wrapped in try: if is_sign already exists, SQLite throws and the SignedItem table is
        // not created. This column must exist before migrateSystemPushTable copies is_sign out of
        // t_xitongtuijian.
        database.execSQL("alter table t_xitongtuijian add column is_sign Integer");
        DatabaseHelper.getHelper(context).createTable(SignedItem.class);
    }

    /**
     * 重建Friend表和GroupFriend表结构并迁移数据
     */
    public void migrateFriendTables(SQLiteDatabase database) {
        // Rebuilds t_friend with f_id as primary key and t_groupFriend with the key (g_id, f_id),
        // copying the listed columns. Both tables share one transaction. Any exception is caught
        // and logged, and endTransaction then rolls both back, so the old schemas remain. The
        // _back_up tables are not dropped here.
        try {
            database.beginTransaction();
            LogUtil.d("修改Friend表结构start");
            // Only these ten columns are copied. children_account, which the new t_friend also
            // has, stays NULL for every migrated row.
            String temporyColumns = joinColumns(new String[]{"f_id", "f_name", "real_name", "sex",
                    "header_image_url", "mobile", "sign", "sort", "user_type", "school_id"});//获取旧表的列
            String tableName = "t_friend";
            String tmpName = tableName + "_back_up";
            String sql = "alter table " + tableName + " rename to " + tmpName;
            database.execSQL(sql);//将表名修改为t_friend_back_up
            database.execSQL("drop table if exists " + "t_friend");//删除修改后的表
            // f_id becomes the primary key, so two old rows that share an f_id make the insert
            // below fail, which rolls back the whole method.
            database.execSQL("create table t_friend(f_id text not null primary key, user_type text, school_id text, f_name text, real_name text, sex text, header_image_url text, mobile text, sort text, children_account text, sign text);");
            sql = "insert into " + tableName + " (" + temporyColumns + ") select " + temporyColumns + "  from " + tmpName;
            database.execSQL(sql);//将之前的表的数据全部插入新增表中
            LogUtil.d("修改Friend表结构end");

            LogUtil.d("修改GroupFriend表结构start");
            String groupFriendTemporyColumns = joinColumns(new String[]{"g_id", "f_id", "f_name", "real_name",
                    "user_type", "sort", "header_image_url"});//获取旧表的列
            String groupfrienTableName = "t_groupFriend";
            String grouptmpName = groupfrienTableName + "_back_up";
            String groupSql = "alter table " + groupfrienTableName + " rename to " + grouptmpName;
            database.execSQL(groupSql);//将表名修改为t_groupFriend_back_up
            database.execSQL("drop table if exists " + "t_groupFriend");//删除修改后的表
            // The composite key allows one row per (g_id, f_id) pair, so duplicate pairs in the
            // old table abort the copy the same way.
            database.execSQL("create table t_groupFriend(g_id text not null, f_id text not null, f_name text, real_name text, user_type text, sort text, header_image_url text, constraint id primary key (g_id,f_id))");
            groupSql = "insert into " + groupfrienTableName + " (" + groupFriendTemporyColumns + ") select " + groupFriendTemporyColumns + "  from " + grouptmpName;
            database.execSQL(groupSql);//将之前的表的数据全部插入新增表中
            LogUtil.d("修改GroupFriend表结构end");
            // Reached only when both copies succeed; without this call, endTransaction discards
            // every statement above.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("重建好友表出错" + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 创建应用的状态表
     */
    public void createAppItemStateTable(Context context) {
        try {
            DatabaseHelper.getHelper(context).createTable(AppItemState.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除模板
     */
    public void dropTemplateTables(Context context, SQLiteDatabase database) {
        // The drops run in this order with no try, so an exception from the first leaves the
        // TemplateContent table in place and reaches the caller.
        DatabaseHelper.getHelper(context).dropTable(TemplateGroup.class);
        DatabaseHelper.getHelper(context).dropTable(TemplateContent.class);
    }

    /**
     * 对资源中得表进行升级
     */
    public void migrateTopicTables(SQLiteDatabase database) {
        try {
            // All steps share this transaction. t_msg, t_xitongtuijian and t_xitongtuijian_log are
            // merged into message in that order, and t_latest_msg is dropped without its rows
            // being copied. Any exception is only logged.
            database.beginTransaction();

            //START migrate message table
            migrateMessageTable(database);
            //END

            //START migrate system push table
            migrateSystemPushTable(database);
            //END

            //START migrate push log table
            migrateSystemPushLogTable(database);
            //END

            //START drop last msg table
            database.execSQL("drop table if exists t_latest_msg");
            //END

            //START create new tables
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(Topic.class);
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(TopicComment.class);
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(TopicLike.class);
            //END
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("迁移表数据出错" + e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, so after a caught
            // exception the old tables remain as they were.
            database.endTransaction();
        }
    }

    /**
     * 创建应用新增的状态表
     */
    public void createAppNewStateTable(Context context, SQLiteDatabase db) {
        try {
            // The table creation and the column addition share one try. If creating AppNewState
            // throws, submitter_id is not added. A failing alter, for example on a column that
            // already exists, leaves the new table in place.
            DatabaseHelper.getHelper(context).createTable(AppNewState.class);
            db.execSQL("alter table message_theme add column submitter_id text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createThemeTables(SQLiteDatabase database) {
        try {
            // The four createTable calls run between begin and end of this transaction, and
            // setTransactionSuccessful is reached only if none of them throws.
            database.beginTransaction();
            //START create new tables
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(HWContent.class);
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(MessageTheme.class);
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(ThemeComment.class);
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(ThemeLike.class);
            //END
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("创建可评论表出错" + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 为作业表添加class_info和extension_field列
     */
    public void addHwContentColumns(Context context, SQLiteDatabase db) {
        // Both alters share one try, so if class_info already exists the exception also skips
        // extension_field. Errors are printed, not rethrown.
        try {
            //START add class_info
            db.execSQL("alter table hw_content add column class_info text");
            //END

            //START add home work extension field
            db.execSQL("alter table hw_content add column extension_field text");
            //END
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTeacherInChargeColumn(SQLiteDatabase db) {
        try {
            // An exception, such as SQLite rejecting a duplicate column, is printed and swallowed,
            // so this step can run on an already upgraded table.
            db.execSQL("alter table t_group add column teacher_in_charge text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTemplateTablesAndPostColumn(SQLiteDatabase db) {
        try {
            // Same shared-try rule: if either table creation throws, is_all_post is not added to
            // hw_content.
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(TemplateGroup.class);
            DatabaseHelper.getHelper(UxinApplication.getContext()).createTable(TemplateContent.class);
            db.execSQL("alter table hw_content add column is_all_post integer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addYjtGroupIdColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table t_group add column yjt_group_id text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAllPostReadColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table message_theme add column is_all_post_read integer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addBatchIdColumn(SQLiteDatabase db) {
        try {
            // batch_id is added as text with no default, so existing hw_content rows read NULL.
            db.execSQL("alter table hw_content add column batch_id text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addThemeExtensionColumn(SQLiteDatabase db) {
        try {
            // Adds extension_field to message_theme; addHwContentColumns gives hw_content its own
            // column of the same name.
            db.execSQL("alter table message_theme add column extension_field text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addChildrenAccountColumn(SQLiteDatabase db) {
        try {
            // children_account is also part of the t_friend definition in migrateFriendTables.
            // After that rebuild this alter fails, and the failure is only printed.
            db.execSQL("alter table t_friend add column children_account text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增是否催交字段
     */
    public void addCuijiaoColumn(SQLiteDatabase db) {
        try {
            // Rows that existed before this step read NULL for is_cuijiao, not 0.
            db.execSQL("alter table hw_content add column is_cuijiao integer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏列表新增消息json字段
     */
    public void addFavoriteMessageColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table favorites_list add column message_json text");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
