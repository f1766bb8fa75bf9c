/*
 * Owns the single SQLite database uxin.db as a process-wide singleton. On first install it creates
 * four raw-SQL tables and every ORMLite entity in TABLES; on upgrade it steps older schemas
 * forward through DatabaseMigrator. Callers either run raw SQL on getWritableDatabase or use the
 * ORMLite Dao and builder wrappers. Most wrappers catch SQLException, print it and return -1, null
 * or false, so callers must check the result. getDao instead rethrows as RuntimeException, and
 * sqlInsert, sqlDelete, sqlUpdate and hasRecord catch nothing.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obteria.macyandlarry.entity.AppItemState;
import com.obteria.macyandlarry.entity.AppNewState;
import com.obteria.macyandlarry.entity.Favorites;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.entity.TopicComment;
import com.obteria.macyandlarry.entity.TopicLike;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 应用唯一的数据库：原始 SQL 表（好友、群组、群成员、推荐）与 ORMLite 实体表。
 * 各方法不抛出受检异常，出错时打印并返回 -1、null 或 false。
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Renaming this would open a separate, empty database file.
     */
    static final String DATABASE_NAME = "uxin.db";
    /** 1 为 DatabaseMigrator 所知的最早结构，之后每一步迁移加 1 */
    static final int DATABASE_VERSION = 10;

    /**
     * These tables are created in onCreate only, on a fresh install; an existing install gets a
     * new entity only through an upgrade step.
     */
    private static final Class[] TABLES = {Message.class, MessageTheme.class, HWContent.class, ThemeComment.class,
            ThemeLike.class, Topic.class, TopicComment.class, TopicLike.class, SnSendmessagelog.class, SnSchool.class,
            SignedItem.class, AppItemState.class, AppNewState.class, TemplateGroup.class, TemplateContent.class,
            StudentInfo.class, Favorites.class};

    /**
     * Built lazily by getInstance under the class lock.
     */
    private static DatabaseHelper instance;

    /**
     * Holds the application context passed by getInstance; several migrator steps receive it.
     */
    private Context context;

    /**
     * Private, so every caller shares the one instance built by getInstance.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** 实例在第一次打开数据库前保存，升级中的 getHelper 调用取到的是同一个 */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The first caller creates the instance; contexts passed later are ignored.
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static DatabaseHelper getHelper(Context context) {
        return getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Raw tables go first, then the entity tables; createTable skips tables that already
        // exist.
        db.execSQL(FriendDao.CREATE_TABLE_SQL);
        db.execSQL(GroupDao.CREATE_TABLE_SQL);
        db.execSQL(GroupFriendTable.CREATE_TABLE_SQL);
        db.execSQL(RecommendMessageDao.CREATE_TABLE_SQL);
        for (Class clazz : TABLES) {
            createTable(clazz);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each block runs when the stored version is below its target, so steps accumulate: from
        // version 6 the blocks for 7, 8, 9 and 10 run in that order. A schema change needs a
        // higher DATABASE_VERSION and a new block at the end.
        DatabaseMigrator migrator = new DatabaseMigrator();
        if (oldVersion < 2) {
            migrator.createSnTables(context);
        }
        if (oldVersion < 3) {
            migrator.addSignColumnAndTable(context, db);
        }
        if (oldVersion < 4) {
            migrator.migrateFriendTables(db);
            migrator.addChildrenAccountColumn(db);
        }
        if (oldVersion < 5) {
            migrator.createAppItemStateTable(context);
        }
        if (oldVersion < 6) {
            migrator.migrateTopicTables(db);
            migrator.createExtraTables();
        }
        if (oldVersion < 7) {
            migrator.createThemeTables(db);
            migrator.createAppNewStateTable(context, db);
            migrator.addAllPostReadColumn(db);
            migrator.addThemeExtensionColumn(db);
            migrator.addHwContentColumns(context, db);
            migrator.addBatchIdColumn(db);
            migrator.addCuijiaoColumn(db);
        }
        if (oldVersion < 8) {
            migrator.dropTemplateTables(context, db);
            migrator.addTemplateTablesAndPostColumn(db);
        }
        if (oldVersion < 9) {
            migrator.addTeacherInChargeColumn(db);
            migrator.addYjtGroupIdColumn(db);
        }
        if (oldVersion < 10) {
            migrator.addFavoriteMessageColumn(db);
        }
    }

    //******************************原始SQL****************************//

    public long sqlInsert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when SQLiteDatabase reports a failed insert.
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int sqlDelete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public int sqlUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns true when the statement ran, and false after printing the exception.
     */
    public boolean sqlExecSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hasRecord(String sql) {
        // True when the query yields at least one row; the finally block closes the cursor even if
        // counting throws.
        Cursor c = getWritableDatabase().rawQuery(sql, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * 每行一个 ArrayMap：键为游标返回的列名，值为文本。出错时返回 null
     */
    public List<ArrayMap> sqlQueryObjectList(String sql) {
        Cursor c = null;
        try {
            c = getWritableDatabase().rawQuery(sql, null);
            List<ArrayMap> list = new ArrayList<ArrayMap>();
            while (c.moveToNext()) {
                ArrayMap<String, String> row = new ArrayMap<String, String>();
                // Every value is read as text through getString, so numbers come back as strings
                // and SQL NULL as null; a repeated column name in a join overwrites the earlier
                // value.
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                list.add(row);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 按列名把每行填入实体。出错时返回 null
     */
    public <T> List<T> sqlQueryObjectList(String sql, Class<T> clazz) {
        try {
            Dao<T, ?> dao = getDao(clazz);
            // The raw row mapper fills entity fields by column name, and getResults loads every
            // row at once.
            return dao.queryRaw(sql, dao.getRawRowMapper()).getResults();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //******************************ORMLite****************************//

    @Override
    public Dao getDao(Class clazz) {
        // Rethrowing unchecked lets the builder helpers below call getDao without a try block.
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> QueryBuilder<T, Integer> queryBuilder(Class<T> clazz) {
        return getDao(clazz).queryBuilder();
    }

    public <T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz) {
        return queryBuilder(clazz);
    }

    /**
     * Returns null both when no row matches and on error, so callers cannot tell the two apart.
     */
    public <T> T queryObject(Class<T> clazz, QueryBuilder queryBuilder) {
        try {
            return (T) queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list when nothing matches, and null only on error.
     */
    public <T> List<T> queryList(Class<T> clazz, QueryBuilder queryBuilder) {
        try {
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the count of rows created, or -1 on error.
     */
    public <T> int insert(Class<T> clazz, T object) {
        try {
            return getDao(clazz).create(object);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 一批写入，返回写入的行数 */
    public <T> int insert(Class<T> clazz, final List<T> objects) {
        // getDao sits outside the try, so a DAO failure throws instead of returning -1.
        final Dao<T, ?> dao = getDao(clazz);
        try {
            // All creates run inside one callBatchTasks call; e.g. three objects that each create
            // a row return 3, and an exception partway returns -1.
            return dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int n = 0;
                    for (T object : objects) {
                        n += dao.create(object);
                    }
                    return n;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 主键已存在则更新，否则插入 */
    public <T> int insertOrUpdate(Class<T> clazz, T object) {
        try {
            // Updates when the id already exists, otherwise creates; the result is the
            // changed-line count ORMLite reports.
            return getDao(clazz).createOrUpdate(object).getNumLinesChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public <T> int insertOrUpdate(Class<T> clazz, final List<T> objects) {
        final Dao<T, ?> dao = getDao(clazz);
        try {
            return dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int n = 0;
                    for (T object : objects) {
                        n += dao.createOrUpdate(object).getNumLinesChanged();
                    }
                    return n;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public <T> int update(Class<T> clazz, T object) {
        try {
            return getDao(clazz).update(object);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 按构建好的条件更新；执行的是 builder 自身所属的表 */
    public int update(Class clazz, UpdateBuilder<?, ?> updateBuilder) {
        try {
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int delete(Class clazz, DeleteBuilder<?, ?> deleteBuilder) {
        try {
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 表已存在时不做任何事 */
    public void createTable(Class clazz) {
        try {
            // Can be called repeatedly; onCreate relies on it skipping existing tables.
            TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void dropTable(Class clazz) {
        try {
            // ignoreErrors is true, so dropping a missing table does not throw.
            TableUtils.dropTable(getConnectionSource(), clazz, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
