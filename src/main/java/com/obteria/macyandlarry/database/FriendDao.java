/*
 * Reads and writes the local t_friend contact table through DatabaseHelper. Query rows come back
 * as ArrayMap lists that mapToFriend turns into Friend objects, and the Cursor-based loaders read
 * rows with fillFriendFromCursor. Writes store a sort key made by toPinyin from the real name, and
 * many list queries order by it. Rows link to each other by account: a row's children_account
 * holds another row's f_name, which is how parent and student rows are joined. Group membership
 * comes from joining t_groupFriend on f_id. Many queries are built as strings with values quoted
 * by DatabaseUtils.sqlEscapeString, while the loaders bind their argument instead.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CharacterParser;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.obteria.macyandlarry.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Silences unchecked warnings from the raw List and ArrayMap types used below, such as the untyped
 * list that getUserIdsInGroups builds.
 */
@SuppressWarnings("unchecked")
public class FriendDao {

    /**
     * Main contact table; t_groupFriend, used in the group queries, links these rows to groups
     * through the same f_id column.
     */
    public static final String TABLE_NAME = "t_friend";

    /**
     * Primary key, so there is one row per user id; insertFriend's replace mode relies on it to
     * overwrite an existing row.
     */
    public static final String USER_ID = "f_id";
    /**
     * Account name; other rows point at it through CHILDREN_ACCOUNT, and the parent and student
     * queries join on that link.
     */
    public static final String REGISTER_NAME = "f_name";
    public static final String REAL_NAME = "real_name";

    public static final String GENDER = "sex";
    public static final String HEADER_IMAGE_URL = "header_image_url";
    public static final String MOBILE = "mobile";
    public static final String SIGN = "sign";
    /**
     * Holds the value toPinyin produces from the real name; the order by sort clauses sort on it,
     * so in SQLite rows written with a null sort come first.
     */
    public static final String SORT = "sort";
    public static final String USER_TYPE = "user_type";
    /**
     * Holds the f_name of a linked row; whether it is empty decides how insertFriend and
     * updateOrInsertFriend write a row.
     */
    public static final String CHILDREN_ACCOUNT = "children_account";
    public static final String SCHOOL_ID = "school_id";

    /**
     * Every column is text, including ids and sort, so comparisons and ordering are by string;
     * only f_id carries a constraint.
     */
    public static final String CREATE_TABLE_SQL = "create table "
            + FriendDao.TABLE_NAME
            + "("
            + USER_ID + " text not null primary key, "
            + USER_TYPE + " text, "
            + SCHOOL_ID + " text, "
            + REGISTER_NAME + " text, "
            + REAL_NAME + " text, "
            + GENDER + " text, "
            + HEADER_IMAGE_URL + " text, "
            + MOBILE + " text, "
            + SORT + " text, "
            + CHILDREN_ACCOUNT + " text, "
            + SIGN + " text"
            + ");";

    /**
     * Converts each query row, in order, into a Friend; an exception is printed and rethrown, so
     * the caller never gets a partial group.
     */
    private Group<Friend> mapListToGroup(List<ArrayMap> m) {
        Group<Friend> group = new Group<Friend>();
        try {
            for (ArrayMap aM : m) {
                Friend friend = mapToFriend(aM);
                group.add(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return group;
    }

    /**
     * Reads each column by name and casts it to String; a key that is not in the map yields null
     * in that field. If a cast or setter throws, the exception is only printed and the partly
     * filled Friend is still returned.
     */
    private Friend mapToFriend(ArrayMap aM) {
        Friend friend = null;
        try {
            friend = new Friend();
            // create friend object
            friend.setUserId((String) aM.get(USER_ID));
            friend.setRegisterName((String) aM.get(REGISTER_NAME));
            friend.setRealName((String) aM.get(REAL_NAME));
            friend.setGender((String) aM.get(GENDER));
            friend.setHeader_image_url((String) aM.get(HEADER_IMAGE_URL));
            friend.setMobile((String) aM.get(MOBILE));
            friend.setSign((String) aM.get(SIGN));
            friend.setSort((String) aM.get(SORT));
            friend.setType((String) aM.get(USER_TYPE));
            friend.setSchool_id((String) aM.get(SCHOOL_ID));
            friend.setChildren_account((String) aM.get(CHILDREN_ACCOUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

    /**
     * 保存经过排序的数据
     *
     * @param context
     * @param friends
     */
    public void saveSortedFriends(Context context, final Group<Friend> friends) throws DBError {
        // Null or empty input returns before any database work, so no transaction is opened.
        if (friends == null || friends.size() == 0) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();

        try {
            // Rows are written through a separate instance whose insertFriend fetches the writable
            // database from DatabaseHelper again rather than using sqLiteDatabase directly.
            FriendDao dao = new FriendDao();
            String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理教师群组，开始:" + begin);

            // With all inserts in one transaction, the endTransaction in finally commits them
            // together, or rolls all of them back if an exception skips setTransactionSuccessful.
            sqLiteDatabase.beginTransaction();

            final int size = friends.size();
            for (int i = 0; i < size; i++) {
                Friend friend = friends.get(i);
                // The sort key is recomputed from the real name and written onto the caller's
                // Friend objects, replacing any sort they already held.
                friend.setSort(toPinyin(friends.get(i).getRealName()));

                // insertFriend swallows its own errors, so a failed row neither stops the batch
                // nor reaches the catch below.
                dao.insertFriend(context, friend);
            }

            sqLiteDatabase.setTransactionSuccessful();

            String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理教师群组，结束:" + end);
        } catch (Exception e) {
            // Any other failure is replaced by a DBError and the original exception is dropped;
            // the rollback still happens in finally.
            throw new DBError("无数据或服务不可达");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Delegates to the CharacterParser singleton; its result is the value stored in the sort
     * column.
     */
    public String toPinyin(String source) {
        CharacterParser characterParser = CharacterParser.getInstance();
        return characterParser.getSelling(source);
    }

    /**
     * Builds the unordered related-contact list for a user. For a parent, the first query finds
     * the student row whose f_name equals the parent's children_account. The second query then
     * finds every row pointing at that student, so the result is the student followed by those
     * rows. For a student it is the rows whose children_account is the student's own name, and any
     * other role gets an empty group.
     */
    private Group<Friend> queryRelatedFriends(Context context, User current) {
        String sql;
        Group<Friend> friends = null;
        try {
            // current.getType() must not be null here; otherwise the NullPointerException is
            // printed and rethrown.
            if (current.getType().equals(Init.getInstance().getRoleParent())) {// 家长
                sql = "select * from t_friend where f_name = (select children_account from t_friend where f_name=" + DatabaseUtils.sqlEscapeString(current.getRegisterName()) + ")";

                Group<Friend> list = mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));

                // Only the first matching student is used; with no match, friends stays null and
                // the result is the empty student query.
                if (list.size() > 0) {
                    Friend student = list.get(0);

                    String sql2 = "select * from t_friend where children_account=" + DatabaseUtils.sqlEscapeString(student.getRegisterName());

                    friends = mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql2));
                }
            } else if (current.getType().equals(Init.getInstance().getRoleStudent())) {// 学生
                sql = "select * from t_friend where children_account=" + DatabaseUtils.sqlEscapeString(current.getRegisterName());
            } else {
                // The always-false condition yields an empty result while keeping a single
                // execution path below.
                sql = "select * from " + TABLE_NAME + " where 1=2";
            }

            // In the parent branch this runs the student lookup a second time, and the rows from
            // sql2 are appended after it.
            Group<Friend> list = mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));

            if (friends != null) {
                list.addAll(friends);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same lookup as queryRelatedFriends, but the main query is sorted. Example: for a parent
     * whose child row is S, with two rows linked to S, the result is S followed by those two rows
     * in whatever order sql2 returned them, since sql2 has no order by.
     */
    public List<Friend> getSortedFriends(Context context, User current) {
        String sql;
        Group<Friend> friends = null;
        try {
            if (current.getType().equals(Init.getInstance().getRoleParent())) {// 家长
                sql = "select * from t_friend where f_name = (select children_account from t_friend where f_name=" + DatabaseUtils.sqlEscapeString(current.getRegisterName()) + ")";

                Group<Friend> list = mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));

                if (list.size() > 0) {
                    Friend student = list.get(0);

                    // Matches every row whose children_account is the student's f_name, which
                    // includes the current parent's own row.
                    String sql2 = "select * from t_friend where children_account=" + DatabaseUtils.sqlEscapeString(student.getRegisterName());

                    friends = mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql2));
                }
            } else if (current.getType().equals(Init.getInstance().getRoleStudent())) {// 学生
                sql = "select * from t_friend where children_account=" + DatabaseUtils.sqlEscapeString(current.getRegisterName());
            } else {
                sql = "select * from " + TABLE_NAME + " where 1=2";
            }

            // Appended to whichever query the branch chose; in the parent branch it orders only
            // the single-student lookup.
            sql += " order by sort";

            Group<Friend> list = mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
            if (friends != null) {
                list.addAll(friends);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 查询当前用户的联系人(未分组)
     *
     * @param context
     * @return
     */
    public Group<Friend> getAllFriends(Context context) {
        try {
            String sql = "select * from t_friend order by sort";
            return mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 查询群组成员
     *
     * @param context
     * @param groupId
     * @param groupMode
     * @param roleType
     * @return
     */
    public Group<Friend> getGroupMembers(Context context, String groupId, String groupMode, String roleType) {
        String sql;
        Group<Friend> friends = new Group<Friend>();
        try {
            // "-2" selects every teacher of the current user's school except the user, whatever
            // groupMode and roleType are. A null groupId throws here, and the catch below then
            // returns an empty group.
            if (groupId.equals("-2")) {// 全校查询
                User user = ProcessUtil.getUser(context);
                sql = "select * from " + TABLE_NAME + " where user_type='" + Init.getInstance().getRoleTeacher()
                        + "' and school_id=" + DatabaseUtils.sqlEscapeString(user.getSchool_id()) + " and f_id!=" + DatabaseUtils.sqlEscapeString(user.getUserId()) + " order by sort";

                List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
                for (int i = 0; i < list.size(); i++) {
                    friends.add(mapToFriend(list.get(i)));
                }
            } else {
                // Other ids join t_groupFriend on f_id. The member role kept depends on the
                // current user's role and on groupMode. A teacher sees roleType members in GG mode
                // and teachers otherwise. Anyone else sees teachers in TG mode, roleType members
                // in GG mode and parents otherwise. Every variant excludes the current user.
                if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher())) {
                    if (groupMode.equals("GG")) {
                        // Both tables are selected with *, so each result row carries the f_id and
                        // user_type columns of both tables.
                        sql = "select * from  " + TABLE_NAME + " as friend,t_groupFriend as friendgroup" +
                                " where friend." + USER_ID + "=friendgroup." + USER_ID + " and friendgroup.g_id=" + DatabaseUtils.sqlEscapeString(groupId) + " and friendgroup.user_type=" + DatabaseUtils.sqlEscapeString(roleType);
                        sql += " and friend." + USER_ID + "!=" + DatabaseUtils.sqlEscapeString(ProcessUtil.getUser(context).getUserId());
                    } else {
                        sql = "select * from " + TABLE_NAME + " as friend,t_groupFriend as friendgroup" +
                                " where friend." + USER_ID + "=friendgroup." + USER_ID + " and friendgroup.g_id=" + DatabaseUtils.sqlEscapeString(groupId) + " and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'";
                        sql += " and friend." + USER_ID + "!=" + DatabaseUtils.sqlEscapeString(ProcessUtil.getUser(context).getUserId());
                    }
                } else {
                    if (groupMode.equals("TG")) {
                        sql = "select * from " + TABLE_NAME + " as friend,t_groupFriend as friendgroup" +
                                " where friend." + USER_ID + "=friendgroup." + USER_ID + " and friendgroup.g_id=" + DatabaseUtils.sqlEscapeString(groupId) + " and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'";
                        sql += " and friend." + USER_ID + "!=" + DatabaseUtils.sqlEscapeString(ProcessUtil.getUser(context).getUserId());
                    } else if (groupMode.equals("GG")) {
                        sql = "select * from " + TABLE_NAME + " as friend,t_groupFriend as friendgroup" +
                                " where friend." + USER_ID + "=friendgroup." + USER_ID + " and friendgroup.g_id=" + DatabaseUtils.sqlEscapeString(groupId) + " and friendgroup.user_type=" + DatabaseUtils.sqlEscapeString(roleType);
                        sql += " and friend." + USER_ID + "!=" + DatabaseUtils.sqlEscapeString(ProcessUtil.getUser(context).getUserId());
                    } else {
                        sql = "select * from " + TABLE_NAME + " as friend,t_groupFriend as friendgroup" +
                                " where friend." + USER_ID + "=friendgroup." + USER_ID + " and friendgroup.g_id=" + DatabaseUtils.sqlEscapeString(groupId) + " and friendgroup.user_type='" + Init.getInstance().getRoleParent() + "'";
                        sql += " and friend." + USER_ID + "!=" + DatabaseUtils.sqlEscapeString(ProcessUtil.getUser(context).getUserId());
                    }
                }

                // Ordering uses the t_friend sort column, qualified because the join has two
                // tables.
                sql += " order by friend.sort";

                //语句生成完成 执行查询
                List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
                for (int i = 0; i < list.size(); i++) {
                    friends.add(mapToFriend(list.get(i)));
                }
            }
        } catch (Exception e) {
            // Errors are only printed; the caller gets the members added before the failure, which
            // may be none.
            e.printStackTrace();
        }
        return friends;
    }

    /**
     * Joins the ids from getGroupFriends with commas. Example: members a and b give "a,b," in the
     * loop and "a,b" once the trailing comma is cut; no members, or an early error, give "".
     */
    public String getUserIdsJoined(Context context, int groupId) {
        String ids = "";
        try {
            Group<Friend> friends = getGroupFriends(context, groupId);
            for (Friend f : friends) {
                ids += f.getUserId() + ",";
            }

            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.lastIndexOf(","));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * 查询群里成员
     *
     * @param context 上下文
     * @param id      群ID
     * @return
     */
    public Group<Friend> getGroupFriends(Context context, int id) {
        String sql;
        Group<Friend> friends = new Group<>();
        try {
            // Reads t_groupFriend rather than t_friend, comparing the int id as quoted text;
            // mapToFriend fills only the fields whose column names also exist in t_groupFriend.
            sql = "select * from t_groupFriend where g_id" + "='" + id + "' " + " order by sort";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            if (list.size() == 0) {
                return friends;
            }

            int size = list.size();
            for (int i = 0; i < size; i++) {
                friends.add(mapToFriend(list.get(i)));
            }
        } catch (Exception e) {
            // Errors are only printed, so a partial or empty group can come back.
            e.printStackTrace();
        }
        return friends;
    }

    /**
     * select * from t_friend + condition（condition 为附加的 where 子句，可为 null）
     *
     * @param context
     * @param condition
     * @return
     */
    public Group<Friend> getFriendsWhere(Context context, String condition) {
        String sql;
        try {
            // The condition is appended verbatim, so it must start with a space and carry its own
            // where keyword, and any values in it must already be escaped, as
            // findFriendByRegisterName does. Null selects all rows.
            if (condition != null)
                sql = "select * from " + TABLE_NAME + condition;
            else
                sql = "select * from " + TABLE_NAME;

            // The order by follows the condition, so a condition must not contain its own order by
            // or limit.
            sql += " order by sort";
            return mapListToGroup(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 插入数据
     *
     * @param context
     * @param friend
     */
    public void insertFriend(Context context, Friend friend) {
        // Writes the Friend's fields as given, including a null sort; no sort key is computed
        // here.
        try {
            ContentValues contentValue = new ContentValues();
            contentValue.put(USER_ID, friend.getUserId());
            contentValue.put(REGISTER_NAME, friend.getRegisterName());
            contentValue.put(REAL_NAME, friend.getRealName());
            contentValue.put(GENDER, friend.getGender());
            contentValue.put(HEADER_IMAGE_URL, friend.getHeader_image_url());
            contentValue.put(MOBILE, friend.getMobile());
            contentValue.put(SIGN, friend.getSign());
            contentValue.put(USER_TYPE, friend.getType());
            contentValue.put(SCHOOL_ID, friend.getSchool_id());
            contentValue.put(SORT, friend.getSort());
            contentValue.put(CHILDREN_ACCOUNT, friend.getChildren_account());
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
            // With a non-empty children account, the new row replaces any row with the same f_id.
            // Otherwise a plain insert runs, which on a duplicate f_id fails inside SQLite and
            // leaves the old row as it was. Every exception is discarded, so callers cannot tell
            // whether the row was written.
            if (StringUtil.getNotNullStr(friend.getChildren_account()).length() > 0)
                sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
            else
                sqLiteDatabase.insert(TABLE_NAME, null, contentValue);
        } catch (Exception ignored) {
        }
    }

    /**
     * 插入数据
     *
     * @param friends
     */
    public void insertFriends(Context context, final Group<Friend> friends) {
        // insertFriend already swallows its own errors, so the rethrow here only covers the loop
        // itself, such as a null group.
        try {
            for (Friend friend : friends) {
                insertFriend(context, friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void executeStatement(Context context, SQLiteStatement stmt) {
        try {
            // Runs a statement the caller compiled and bound; a failure is only printed.
            stmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有好友
     *
     * @return
     */
    public boolean deleteAllFriends(Context context) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            // "1" is a where clause that is true for every row, and it makes SQLite report how
            // many rows were deleted; an already empty table gives false.
            int result = dbHelper.sqlDelete(TABLE_NAME, "1", null);
            LogUtil
                    .i("delete number:" + result);
            return result != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更新好友（无子女账号时插入）
     *
     * @param friend
     * @return
     */
    public boolean updateOrInsertFriend(Context context, Friend friend) {
        try {
            ContentValues values = new ContentValues();

            values.put(REAL_NAME, friend.getRealName());
            values.put(GENDER, friend.getGender());
            values.put(HEADER_IMAGE_URL, friend.getHeader_image_url());
            values.put(MOBILE, friend.getMobile());
            values.put(SIGN, friend.getSign());
            values.put(USER_TYPE, friend.getType());
            values.put(SCHOOL_ID, friend.getSchool_id());

            // Unlike insertFriend, the sort key is always recomputed here from the real name.
            values.put(SORT, toPinyin(friend.getRealName()));

            values.put(CHILDREN_ACCOUNT, friend.getChildren_account());

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            // With a non-empty children account, only the row with this f_id is updated and f_name
            // is left unchanged; false means no row matched, and nothing is inserted. Otherwise a
            // new row is inserted with f_id and f_name, and false means the insert reported -1.
            if (StringUtil.getNotNullStr(friend.getChildren_account()).length() > 0)
                return dbHelper.sqlUpdate(TABLE_NAME, values, USER_ID + "=" + DatabaseUtils.sqlEscapeString(friend.getUserId()), null) != 0;
            else {
                values.put(USER_ID, friend.getUserId());
                values.put(REGISTER_NAME, friend.getRegisterName());
                return (int) dbHelper.sqlInsert(TABLE_NAME, null, values) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public boolean deleteFriendById(Context context, String id) {
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            int result = dbHelper.sqlDelete(TABLE_NAME, USER_ID
                    + "=" + DatabaseUtils.sqlEscapeString(id), null);
            LogUtil
                    .i("delete row:" + result);
            return result != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public Friend getFriendByUserId(Context context, String userId) {
        String sql;
        Friend friend = null;
        try {
            // Lookup by primary key, so at most one row; the result is null when none matches or
            // the query fails.
            sql = "select * from " + TABLE_NAME + " where f_id=" + DatabaseUtils.sqlEscapeString(userId);
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            if (list.size() > 0) {
                friend = mapToFriend(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

    public Friend getParentByUserId(Context context, String userId) {
        String sql;
        Friend friend = null;
        try {
            // Finds rows whose children_account equals the given user's f_name; with several
            // matches, the first one returned is used, since there is no order by.
            sql = "select * from " + TABLE_NAME + " where " + CHILDREN_ACCOUNT + "=(select " + REGISTER_NAME + " from " + TABLE_NAME + " where " + USER_ID + " =" + DatabaseUtils.sqlEscapeString(userId) + ")";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            if (list.size() > 0) {
                friend = mapToFriend(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

    public String getSiblingUserId(Context context, String userId) {
        String sql;
        Friend friend = null;
        try {
            // Matches rows that share the given user's children_account, and the user's own row is
            // among them, so the id returned can be the input id. A null or missing
            // children_account matches nothing and gives "".
            sql = "select * from " + TABLE_NAME + " where " + CHILDREN_ACCOUNT + "=(select " + CHILDREN_ACCOUNT + " from " + TABLE_NAME + " where " + USER_ID + " =" + DatabaseUtils.sqlEscapeString(userId) + ")";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            if (list.size() > 0) {
                friend = mapToFriend(list.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend != null ? friend.getUserId() : "";
    }

    public Friend findFriendByRegisterName(Context context, String registerName) {
        Friend friend = null;
        try {
            // Any exception from the lookup or from get(0) on an empty result is printed and
            // yields null.
            Group<Friend> friends = getFriendsWhere(context, " where f_name=" + DatabaseUtils.sqlEscapeString(registerName));
            friend = friends.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friend;
    }

    public boolean deleteOrphanFriends(Context context) {
        boolean excuteSuccess;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            // Removes every contact whose f_id no longer appears in t_groupFriend, so group
            // membership must be saved first, or every contact is deleted.
            excuteSuccess = dbHelper
                    .sqlExecSQL("delete from t_friend where f_id not in (select distinct f_id from t_groupFriend)");

            if (excuteSuccess) {
                LogUtil
                        .i("删除组员表无效数据成功");
            } else {
                LogUtil
                        .e("删除组员表无效数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("删除组员表无效数据失败");
            throw e;
        }
        return excuteSuccess;
    }

    /**
     * 获取指定角色的联系人UserId
     *
     * @param context
     * @param user
     * @return
     */
    public List<String> getAllUserIds(Context context, User user) {
        List<String> friendIds = new ArrayList<String>();
        // The user's own id is appended last. For a parent, the related rows already include the
        // parent's own row, so that id can appear twice.
        Group<Friend> friends = queryRelatedFriends(context, user);
        for (Friend friendBean : friends) {
            friendIds.add(friendBean.getUserId());
        }
        friendIds.add(user.getUserId());

        return friendIds;
    }

    public String getStudentUserIds(Context context, User user) {
        String userIds = "";
        try {
            // The ids follow getSortedFriends' order, only rows whose isStudent is true are kept,
            // and the trailing comma is cut. An error leaves the string as built so far.
            List<Friend> friends = getSortedFriends(context, user);
            if (friends == null || friends.isEmpty())
                return userIds;

            for (Friend friend : friends) {
                if (!friend.isStudent())
                    continue;

                userIds += friend.getUserId() + ",";
            }

            if (userIds.length() > 0)
                userIds = userIds.substring(0, userIds.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userIds;
    }

    public List<String> getNonTeacherUserIds(Context context, User user) {
        List<String> friendIds = new ArrayList<String>();
        Group<Friend> friends = queryRelatedFriends(context, user);
        for (Friend friendBean : friends) {
            // A related row with a null type throws here, and nothing in this method catches it.
            if (friendBean.getType().equals(Init.getInstance().getRoleTeacher()))
                continue;

            friendIds.add(friendBean.getUserId());
        }
        friendIds.add(user.getUserId());
        return friendIds;
    }

    public List getUserIdsInGroups(Context context, String yjtId) {
        String sql;
        List ids = new ArrayList();
        try {
            // The group id text is put into the in list as is, so it must already be valid SQL
            // list text; a failure is printed and yields the ids collected so far.
            String groupIds = new GroupDao().getGroupIdsByYjtId(context, yjtId);
            sql = "select * from t_groupFriend where g_id in(" + groupIds + ")";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // mapToFriend is used only to read f_id from each t_groupFriend row; a user in
                // several groups appears once per group.
                ids.add(mapToFriend(list.get(i)).getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    public String getRealNameById(Context context, String id) {
        try {
            Friend friend = getFriendByUserId(context, id);
            // An unknown id gives an empty string, not null.
            return friend != null ? friend.getRealName() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String filterTeacherIds(Context context, String ids) {
        String retrieved = "";
        try {
            // Cuts one trailing comma; toSqlList would skip the empty piece anyway.
            String idCondition = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
            // user_type is compared with literal codes rather than an Init role value. Example:
            // ids "a, b," become f_id in('a','b').
            String sql = "select f_id from " + TABLE_NAME + " where user_type in ('2','3') and f_id in(" + toSqlList(idCondition) + ")";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            for (ArrayMap arrayMap : list) {

                retrieved += arrayMap.get("f_id") + ",";
            }

            if (retrieved.length() > 0) {
                retrieved = retrieved.substring(0, retrieved.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retrieved;
    }

    public String getParentIdsOfStudents(Context context, String ids) {
        String retrieved = "";
        try {
            // Returns the rows whose children_account is the f_name of one of the given ids; the
            // order is whatever SQLite returns.
            String sql = "select f_id from " + TABLE_NAME + " where children_account in (select f_name from " + TABLE_NAME + " where f_id in(" + toSqlList(ids) + "))";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            for (ArrayMap arrayMap : list) {

                retrieved += arrayMap.get("f_id") + ",";
            }

            if (retrieved.length() > 0) {
                retrieved = retrieved.substring(0, retrieved.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retrieved;
    }

    public String getRelatedStudentIds(Context context, String ids) {
        String retrieved = "";
        try {
            String idList = toSqlList(ids);
            // Keeps ids that are students themselves, plus students whose f_name is the
            // children_account of a parent among the ids. The role values are placed into the SQL
            // unquoted.
            String sql = "select f_id from " + TABLE_NAME + " where (f_id in(" + idList
                    + ") and user_type=" + Init.getInstance().getRoleStudent() + ") or " +
                    "(user_type=" + Init.getInstance().getRoleStudent()
                    + " and f_name in (select children_account from " + TABLE_NAME + " where f_id in(select f_id from " + TABLE_NAME + " where f_id in(" + idList + ") and user_type=" + Init.getInstance().getRoleParent() + ")))";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            for (ArrayMap arrayMap : list) {

                retrieved += arrayMap.get("f_id") + ",";
            }

            if (retrieved.length() > 0) {
                retrieved = retrieved.substring(0, retrieved.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the unchanged input when no student is found or the query fails. Example:
        // two teacher ids come back as the same string.
        return TextUtils.isEmpty(retrieved) ? ids : retrieved;
    }

    /**
     * 根据登录用户名称，加载指定的好友
     *
     * @param registerName
     * @return
     */
    public Friend loadFriendByRegisterName(String registerName) {
        Friend friend = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            //根据条件查询单个记录
            String selection = REGISTER_NAME + "=?";
            // Uses the application context and binds registerName as an argument instead of
            // building SQL text.
            cursor = db.query(TABLE_NAME, null, selection, new String[]{registerName}, null, null, null);
            // The break reads only the first matching row; the cursor is closed in finally, even
            // on error.
            while (cursor.moveToNext()) {
                friend = new Friend();
                fillFriendFromCursor(cursor, friend);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friend;
    }

    /**
     * 根据子女账号，加载指定的好友
     *
     * @param childrenAccount
     * @return
     */
    public Friend loadFriendByChildrenAccount(String childrenAccount) {
        Friend friend = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            //根据条件查询单个记录
            String selection = CHILDREN_ACCOUNT + "=?";
            // Same pattern as loadFriendByRegisterName but matching children_account; with several
            // matches only the first row is returned.
            cursor = db.query(TABLE_NAME, null, selection, new String[]{childrenAccount}, null, null, null);
            while (cursor.moveToNext()) {
                friend = new Friend();
                fillFriendFromCursor(cursor, friend);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friend;
    }

    public String getHeaderImageByRealName(String realName) {
        String headerUrl = null;
        Cursor cursor = null;
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            //根据条件查询单个记录
            String selection = REAL_NAME + "=?";
            // Only the header column is fetched. Real names need not be unique, so the URL of the
            // first match is returned, or null when none matches or on error.
            cursor = db.query(TABLE_NAME, new String[]{HEADER_IMAGE_URL}, selection, new String[]{realName}, null, null, null);
            while (cursor.moveToNext()) {
                headerUrl = cursor.getString(cursor.getColumnIndex(HEADER_IMAGE_URL));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return headerUrl;
    }

    /**
     * Splits on commas, trims each piece, drops empty ones and quotes the rest with
     * sqlEscapeString. Example: "a, ,b" gives 'a','b'; an input of only commas gives "", which
     * leaves the caller with in(). ids must not be null.
     */
    private static String toSqlList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (trimmed.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(",");
            sb.append(DatabaseUtils.sqlEscapeString(trimmed));
        }
        return sb.toString();
    }

    /**
     * 从游标当前行填充好友数据
     *
     * @param cursor
     * @param friend
     */
    private void fillFriendFromCursor(Cursor cursor, Friend friend) {
        // create friend object
        friend.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        // The cursor must include every column read here; a missing one gives index -1, and
        // getString then fails. Both loaders query with a null projection, so all columns are
        // present.
        friend.setRegisterName(cursor.getString(cursor.getColumnIndex(REGISTER_NAME)));
        friend.setRealName(cursor.getString(cursor.getColumnIndex(REAL_NAME)));
        friend.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
        friend.setHeader_image_url(cursor.getString(cursor.getColumnIndex(HEADER_IMAGE_URL)));
        friend.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
        friend.setSign(cursor.getString(cursor.getColumnIndex(SIGN)));
        friend.setSort(cursor.getString(cursor.getColumnIndex(SORT)));
        friend.setType(cursor.getString(cursor.getColumnIndex(USER_TYPE)));
        friend.setSchool_id(cursor.getString(cursor.getColumnIndex(SCHOOL_ID)));
        friend.setChildren_account(cursor.getString(cursor.getColumnIndex(CHILDREN_ACCOUNT)));
    }
}
