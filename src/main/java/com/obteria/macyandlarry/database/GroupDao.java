/*
 * Keeps the local SQLite table of chat groups (t_group) in step with group data and answers group
 * queries for the current user. Rows come back from DatabaseHelper as column-keyed ArrayMaps,
 * which parseGroups or parseFriendGroups turn into entity objects, and convertToFriendGroups
 * copies Group entities into FriendGroup objects for lists. Many queries branch on whether
 * ProcessUtil.getUser reports the teacher role, and synthesize virtual teacher groups that have no
 * stored row. Bulk sync runs through processFixedGroups, which clears non-CG groups, upserts
 * groups and then their members inside one transaction on the writable database.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.GoupContent;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.util.CharacterParser;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DBError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 群组信息操作管理类
 */
public class GroupDao {
    /**
     * Column names of t_group; the same strings are the keys of the ArrayMaps that DatabaseHelper
     * returns for each row.
     */
    public static final String TABLE_NAME        = "t_group";
    public static final String G_ID              = "g_id";
    public static final String G_NAME            = "g_name";
    public static final String CREATOR_ID        = "creator_id";
    public static final String CREATED_AT        = "created_at";
    public static final String MEMBERS_COUNT     = "members_count";
    public static final String HEADER_IMAGE_URL  = "header_image_url";
    public static final String SET_NAME          = "set_name";
    public static final String SAVE              = "save";
    public static final String IS_NEW            = "is_new";
    public static final String SORT              = "sort";
    public static final String GROUP_TYPE        = "group_type";
    public static final String TEACHER_IN_CHARGE = "teacher_in_charge";
    public static final String YJT_GROUP_ID      = "yjt_group_id";
    /**
     * These three column names are private, so other classes reach the school, grade and class
     * values only through the entities this class fills.
     */
    private static      String SCHOOL_ID_COLUMN  = "schoolid";
    private static      String GRADE_ID_COLUMN   = "gradeid";
    private static      String CLASS_ID_COLUMN   = "classid";

    /**
     * Copies only the id, name, creator, member count, creation time, header image, set name, save
     * flag and yjt id columns into each FriendGroup; group type and the school, grade and class
     * ids are left unset. Any cast or lookup failure is printed and rethrown, so callers see the
     * exception rather than a partial list.
     */
    private Group<FriendGroup> parseFriendGroups(List<ArrayMap> groups) {
        Group<FriendGroup> friendGroups = new Group<>();
        try {
            FriendGroup group;
            for (ArrayMap groupMap : groups) {
                group = new FriendGroup();
                group.setGroupId((String) groupMap.get(G_ID));
                group.setGroupName((String) groupMap.get(G_NAME));
                group.setCreatorId((String) groupMap.get(CREATOR_ID));
                group.setMembersCount((String) groupMap.get(MEMBERS_COUNT));
                group.setCreatedAt((String) groupMap.get(CREATED_AT));
                group.setHeaderImageUrl((String) groupMap.get(HEADER_IMAGE_URL));
                group.setSetName((String) groupMap.get(SET_NAME));
                group.setSave((String) groupMap.get(SAVE));
                group.yjt_group_id = ((String) groupMap.get(YJT_GROUP_ID));
                friendGroups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return friendGroups;
    }

    /**
     * Every column except the autoincrement key is text, which is why ordering by grade or class
     * elsewhere casts to int. g_id is not declared unique, so one row per group is kept only by
     * the save paths checking isGroupExist before inserting.
     */
    public final static String CREATE_TABLE_SQL = "create table " + TABLE_NAME
            + " (_id integer primary key autoincrement, "
            + G_ID + " text not null, "
            + G_NAME + " text, "
            + CREATOR_ID + " text, "
            + MEMBERS_COUNT + " text, "
            + HEADER_IMAGE_URL + " text, "
            + CREATED_AT + " text, "
            + SET_NAME + " text, "
            + SAVE + " text, "
            + IS_NEW + " text, "
            + SORT + " text," + SCHOOL_ID_COLUMN + " text,"
            + GRADE_ID_COLUMN + " text,"
            + CLASS_ID_COLUMN + " text,"
            + TEACHER_IN_CHARGE + " text,"
            + YJT_GROUP_ID + " text,"
            + GROUP_TYPE + " text);";

    /**
     * Derives the value stored in the sort column from a name through CharacterParser; it is
     * recomputed on every insert and update so it follows renames.
     */
    private String getSortKey(String groupName) {
        return CharacterParser.getInstance().getSelling(groupName);
    }

    /**
     * Builds a quoted SQL string literal by doubling each single quote, e.g. O'Neil becomes
     * 'O''Neil'. String.valueOf turns a null argument into the four letters null, so a null id
     * matches only a row whose id is that text.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 清除群组相关表，除群和群对应的好友表群外，将删除所有的
     */
    private boolean clearGroupData(Context context, boolean success) {
        // Uses &= rather than && so every delete step still runs after an earlier one reports
        // failure; the result is true only when all three steps report success.
        try {
            // Teachers delegate to the three DAOs' cleanup methods; other users delete every
            // non-CG row from the membership and friend tables directly, so CG rows survive in
            // both paths.
            if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher())) {
                success &= new GroupDao().deleteInvalidGroups(context);
                success &= new GroupFriendTable().deleteInvalidGroupFriends(context);
                success &= new FriendDao().deleteOrphanFriends(context);
            } else {
                success &= new GroupDao().deleteInvalidGroups(context);
                success &= DatabaseHelper.getInstance(context).sqlExecSQL("delete from t_groupFriend where user_type!='CG'");
                success &= DatabaseHelper.getInstance(context).sqlExecSQL("delete from t_friend where user_type!='CG'");
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // An exception from any step is logged and reported as failure.
        return success;
    }

    /**
     * Unlike parseFriendGroups this also copies group type and school, grade and class ids. An
     * exception is printed and swallowed, so the caller receives whatever groups were parsed
     * before the failure.
     */
    private Group<Group> parseGroups(Context context, List<ArrayMap> dbGroups) {
        Group<Group> groups = new Group<>();
        try {
            int size = dbGroups.size();
            for (int i = 0; i < size; i++) {
                Group group = new Group();
                ArrayMap dbGroup = dbGroups.get(i);
                group.setCREATEID((String) dbGroup.get(CREATOR_ID));
                group.setCREATETIME((String) dbGroup.get(CREATED_AT));
                group.setGROUPID((String) dbGroup.get(G_ID));
                group.setGROUPNAME((String) dbGroup.get(G_NAME));
                group.setGROUPTYPE((String) dbGroup.get(GROUP_TYPE));
                group.setHEADIMAGEURL((String) dbGroup.get(HEADER_IMAGE_URL));
                group.setSave((String) dbGroup.get(SAVE));
                group.setSCHOOLID((String) dbGroup.get(SCHOOL_ID_COLUMN));
                group.setGRADEID((String) dbGroup.get(GRADE_ID_COLUMN));
                group.setCLASSID((String) dbGroup.get(CLASS_ID_COLUMN));
                group.yjt_group_id = ((String) dbGroup.get(YJT_GROUP_ID));
                groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Returns the member count for one group by running a single count(*) query chosen by group
     * id, the current user's role and userType; any exception leaves the count at 0.
     */
    public int countMembers(Context context, String gid, String userType) {
        int count = 0;
        try {
            List<ArrayMap> mapList;
            // "-2" is the id that createTeacherGroup gives the virtual teacher group, which has no
            // membership rows, so it counts every teacher-typed friend except the current user.
            if (gid.equals("-2")) {
                mapList = DatabaseHelper.getInstance(context).sqlQueryObjectList("select count(*) from t_friend"
                         + " where user_type='" + Init.getInstance().getRoleTeacher()
                         + "' and f_id!='" + ProcessUtil.getUser(context).getUserId() + "'");
            } else {
                String sql;
                if (ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher())) {
                    // A teacher viewing a class group (GG) counts its parent-typed members; for
                    // any other group type the teacher counts teacher-typed members. Both exclude
                    // the teacher's own id.
                    if (userType.equals("GG")) {
                        sql = "select count(*) from  t_friend as friend,t_groupFriend as friendgroup"
                                + " where friend.f_id=friendgroup.f_id"
                                + " and friendgroup.g_id=" + sqlLiteral(gid)
                                + " and friendgroup.user_type='" + Init.getInstance().getRoleParent() + "'";
                        sql += " and friend.f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
                        mapList = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
                    } else {
                        sql = "select count(*) from t_friend as friend,t_groupFriend as friendgroup"
                                + " where friend.f_id=friendgroup.f_id"
                                + " and friendgroup.g_id=" + sqlLiteral(gid)
                                + " and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'";
                        sql += " and friend.f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
                        mapList = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
                    }
                } else {
                    // A non-teacher viewing a TG group counts teacher-typed members other than
                    // themself; any other group type counts student-typed members of that group.
                    if (userType.equals("TG")) {
                        sql = "select count(*) from t_friend as friend,t_groupFriend as friendgroup"
                                + " where friend.f_id=friendgroup.f_id"
                                + " and friendgroup.g_id=" + sqlLiteral(gid)
                                + " and friendgroup.user_type='" + Init.getInstance().getRoleTeacher() + "'"
                                + " and friend.f_id!='" + ProcessUtil.getUser(context).getUserId() + "'";
                        mapList = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
                    } else {
                        sql = "select count(*) from t_friend as friend,t_groupFriend as friendgroup"
                                + " where friend.f_id=friendgroup.f_id"
                                + " and friendgroup.g_id=" + sqlLiteral(gid)
                                + " and friendgroup.user_type='" + Init.getInstance().getRoleStudent() + "'";
                        mapList = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
                    }
                }
            }
            // DatabaseHelper returns the aggregate under the key count(*), and the value is parsed
            // from a string; an empty result makes get(0) throw, which the catch turns into 0.
            count = StringUtil.parseInt((String) mapList.get(0).get("count(*)"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 批量更新
     *
     * @param list 要更新的数据
     */
    public long updateGroupNames(Context context, List<GoupContent> list) {
        // Counts only rows that update actually changed, so for three entries where one group id
        // is not stored the method returns 2.
        int updatCount = 0;
        SQLiteDatabase db = null;
        try {
            int size = list.size();
            LogUtil.i(TABLE_NAME + "表开始更新，共有" + size + "条记录");
            db = DatabaseHelper.getInstance(context).getReadableDatabase();
            // All renames share one transaction; when any update throws, setTransactionSuccessful
            // is skipped, endTransaction in finally rolls every rename back, and the exception is
            // rethrown.
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                GoupContent group = list.get(i);
                ContentValues cv = new ContentValues();
                cv.put(G_NAME, group.getGroup_name());
                long ret = db.update(TABLE_NAME, cv, G_ID + "=?", new String[]{group.getGroup_id()});
                if (ret > 0) {
                    updatCount++;
                }
            }
            LogUtil.i(TABLE_NAME + "表更新成功，共更新了" + updatCount + "条记录");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TABLE_NAME + "表更新失败");
            e.printStackTrace();
            throw e;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return updatCount;
    }

    public ArrayMap<String, String> getGroupRow(Context context, String groupId) {
        ArrayMap<String, String> row = null;
        try {
            // The default clause 1=2 matches no row, so an id that StringUtil.parseInt does not
            // read as a positive number yields an empty result instead of a query on that text.
            String whereClause = " where 1=2";
            if (StringUtil.parseInt(groupId) > 0) {
                whereClause = " where " + G_ID + "=" + sqlLiteral(groupId);
            }
            List<ArrayMap> maps = DatabaseHelper.getInstance(context).sqlQueryObjectList("select * from " + TABLE_NAME + whereClause);
            // When the result list is empty, get(0) throws and the catch returns null, so both no
            // match and query failure give null.
            if (null != maps) {
                row = maps.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    // 返回班级负责老师的好友model
    public Friend getTeacherInCharge() {
        Cursor cursor = null;
        try {
            // Distinct teacher_in_charge values of class groups (GG); only the first row is
            // examined, and an empty value in it ends the search with null.
            cursor = DatabaseHelper.getInstance(UxinApplication.getContext()).getReadableDatabase().query(true, TABLE_NAME,
                     new String[]{TEACHER_IN_CHARGE}, GROUP_TYPE + "=?", new String[]{"GG"}, null, null, null,
                     null);
            while (cursor.moveToNext()) {
                String teacherRegisterName = cursor.getString(cursor.getColumnIndex(TEACHER_IN_CHARGE));
                if (TextUtils.isEmpty(teacherRegisterName))
                    break;
                // The stored value is a register name, so the friend is looked up by register name
                // rather than by id.
                return new FriendDao().loadFriendByRegisterName(teacherRegisterName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;

    }

    /**
     * 将班群转换为教师群
     */
    public Group<FriendGroup> toTeacherGroups(Group<Group> classGroups) {
        // Mutates the passed Group objects in place: each name gets the suffix 教师, the type
        // becomes TG and both virtual flags are set. Callers that need the original names must
        // convert them before calling this.
        Group<Group> groups = new Group<>();
        for (Group aclassGroups : classGroups) {
            aclassGroups.setGROUPNAME(aclassGroups.getGROUPNAME() + "教师");
            aclassGroups.setGROUPTYPE("TG");
            aclassGroups.setVirtualGroup(true);
            aclassGroups.setCreateTeacherGroupForClass(true);
            aclassGroups.setCLASSID(aclassGroups.getCLASSID());
            aclassGroups.setGROUPID(aclassGroups.getGROUPID());
            groups.add(aclassGroups);
        }
        return convertToFriendGroups(groups, "教师");
    }

    /**
     * Group转换为FriendGroups
     */
    public Group<FriendGroup> convertToFriendGroups(Group<Group> groups, String category) {
        // Produces a new FriendGroup for each Group, copying id, name, school, grade and class
        // ids, type (into userType), header image, virtual flag and yjt id; the source objects are
        // not changed.
        FriendGroup friendGroup;
        Group<FriendGroup> friendGroups = new Group<>();
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            friendGroup = new FriendGroup();
            Group group = groups.get(i);
            friendGroup.setGroupId(group.getGROUPID());
            friendGroup.setGroupName(group.getGROUPNAME());
            friendGroup.setSchool_id(group.getSCHOOLID());
            friendGroup.setGrade_id(group.getGRADEID());
            friendGroup.setClass_id(group.getCLASSID());
            friendGroup.setUserType(group.getGROUPTYPE());
            friendGroup.setHeaderImageUrl(group.getHEADIMAGEURL());
            friendGroup.setVirtualGroup(group.isVirtualGroup());
            friendGroup.yjt_group_id = group.yjt_group_id;
            friendGroups.add(friendGroup);
        }
        return friendGroups;
    }

    public String getGroupNames(Context context) {
        // Joins the class-group names with a trailing space, e.g. 一班 二班 followed by a space; a
        // null list from getClassGroups throws inside the try and yields the empty string.
        String groupNames = "";
        try {
            Group groups = getClassGroups(context);
            for (Object group : groups) {
                groupNames = groupNames + ((Group) group).getGROUPNAME() + " ";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    /*
     * 获取当前用户拥有的群列表
     */
    public List<FriendGroup> getGroupList(Context context, GroupDao groupDao) {
        Group<Group> studentGroups;
        // Excludes CG and PG groups and orders by the text grade and class columns cast to int, so
        // class 10 sorts after class 9 rather than after class 1.
        String where = " where " + GROUP_TYPE + "!='CG' and " + GROUP_TYPE + "!='PG'"
                + " order by " + "cast(" + GRADE_ID_COLUMN + " as int),cast(" + CLASS_ID_COLUMN + " as int)" + " asc";
        studentGroups = groupDao.queryGroups(context, where);
        // Conversion happens before toTeacherGroups runs; because it copies fields into new
        // objects, these entries keep the original names even though the same Group objects are
        // renamed just below.
        List<FriendGroup> friendGroups = groupDao.convertToFriendGroups(studentGroups, "");
        // Non-teachers get one extra virtual teacher group per listed group; teachers get a single
        // virtual group with id -2 appended at the end.
        if (!(ProcessUtil.getUser(context).getType().equals(Init.getInstance().getRoleTeacher()))) {
            List<FriendGroup> teacherGroups = new GroupDao().toTeacherGroups(studentGroups);
            int teacherGroupsSize = teacherGroups.size();
            for (int i = 0; i < teacherGroupsSize; i++) {
                friendGroups.add(teacherGroups.get(i));
            }
        } else {
            friendGroups.add(createTeacherGroup(context));
        }
        return friendGroups;
    }

    public boolean updateGroup(Context context, FriendGroup group) {
        boolean result = false;
        try {
            // Writes every stored column except g_id and is_new, so the new-flag of an existing
            // row survives an update.
            ContentValues values = new ContentValues();
            values.put(G_NAME, group.getGroupName());
            values.put(GROUP_TYPE, group.getUserType());
            values.put(CREATOR_ID, group.getCreatorId());
            values.put(MEMBERS_COUNT, group.getMembersCount());
            values.put(CREATED_AT, group.getCreatedAt());
            values.put(SORT, getSortKey(group.getGroupName()));
            values.put(HEADER_IMAGE_URL, group.getHeaderImageUrl());
            values.put(SET_NAME, group.getSetName());
            values.put(SAVE, group.getSave());
            values.put(SCHOOL_ID_COLUMN, group.getSchool_id());
            values.put(GRADE_ID_COLUMN, group.getGrade_id());
            values.put(CLASS_ID_COLUMN, group.getClass_id());
            values.put(TEACHER_IN_CHARGE, group.teacher_in_charge);
            values.put(YJT_GROUP_ID, group.yjt_group_id);
            // Returns true only when at least one row had the given id; updating an unknown id
            // returns false without inserting.
            result = DatabaseHelper.getInstance(context).sqlUpdate(TABLE_NAME, values, G_ID + "=?", new String[]{group.getGroupId()}) != 0;
            LogUtil.i("update state:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * 根据群组ID，判断如果群组存在则更新，群组不存在则新建群组
     */
    public boolean saveOrUpdateGroups(Context context, Group<FriendGroup> groups) {
        try {
            // A null or empty list logs an error and returns false, which processFixedGroups
            // treats as failure and so never commits.
            if (groups == null || groups.size() == 0) {
                com.obteria.macyandlarry.util.LogUtil.e("群组信息为空!");
                return false;
            }
            for (FriendGroup group : groups) {
                // Each group is checked separately, so one call can mix updates and inserts;
                // isGroupExist reports true when its query fails, so a failing check leads to an
                // update rather than a second row.
                if (isGroupExist(context, group.getGroupId())) {
                    updateGroup(context, group);
                } else {
                    insertGroup(context, group);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public FriendGroup getGroupById(Context context, String id) {
        try {
            // Same guard as getGroupRow: an id that does not parse to a positive number queries
            // with 1=2 and returns null.
            String where = " where 1=2";
            if (StringUtil.parseInt(id) > 0) {
                where = " where " + G_ID + "=" + sqlLiteral(id);
            }
            Group<FriendGroup> group = parseFriendGroups(DatabaseHelper.getInstance(context).sqlQueryObjectList("select * from " + TABLE_NAME + where));
            if (group.size() > 0) {
                return group.get(0);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public String getYjtGroupIds(Context context) {
        // Produces a comma-joined list of yjt ids of class groups, with the trailing comma cut
        // off, e.g. a and b give a,b; no class groups give the empty string.
        String ids = "";
        try {
            Group<Group> groups = getClassGroups(context);
            for (Group group : groups) {
                ids = ids + group.yjt_group_id + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * 插入数据到群组表
     *
     * @param group
     */
    public boolean insertGroup(Context context, FriendGroup group) {
        boolean result = false;
        try {
            // Sets g_id as well as every column updateGroup writes, but not is_new, so that column
            // starts out null.
            ContentValues values = new ContentValues();
            values.put(G_ID, group.getGroupId());
            values.put(G_NAME, group.getGroupName());
            values.put(CREATOR_ID, group.getCreatorId());
            values.put(MEMBERS_COUNT, group.getMembersCount());
            values.put(SORT, getSortKey(group.getGroupName()));
            values.put(CREATED_AT, group.getCreatedAt());
            values.put(HEADER_IMAGE_URL, group.getHeaderImageUrl());
            values.put(SET_NAME, group.getSetName());
            values.put(SCHOOL_ID_COLUMN, group.getSchool_id());
            values.put(GRADE_ID_COLUMN, group.getGrade_id());
            values.put(CLASS_ID_COLUMN, group.getClass_id());
            values.put(GROUP_TYPE, group.getUserType());
            values.put(SAVE, group.getSave());
            values.put(TEACHER_IN_CHARGE, group.teacher_in_charge);
            values.put(YJT_GROUP_ID, group.yjt_group_id);
            // sqlInsert returning -1 is treated as failure, matching SQLiteDatabase.insert's
            // failure value.
            if (DatabaseHelper.getInstance(context).sqlInsert(TABLE_NAME, null, values) != -1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public boolean processFixedGroups(Context context, Group<FriendGroup> groups) throws DBError {
        boolean result = false;
        SQLiteDatabase dbHelper = null;
        try {
            // Clears, saves groups and saves members in one transaction on the writable database;
            // it is committed only when both the clear and the group save report success.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            LogUtil.i("处理固定群组，开始:" + date);
            dbHelper = DatabaseHelper.getInstance(context).getWritableDatabase();
            dbHelper.beginTransaction();
            result = clearGroupData(context, true);
            // The & evaluates both operands, so groups are still saved when the clear step
            // reported failure, but the result then stays false and the transaction is not
            // committed.
            result = result & new GroupDao().saveOrUpdateGroups(context, groups);
            if (result) {
                // Member rows are written only after the groups themselves are stored; an
                // exception here skips setTransactionSuccessful, so the whole sync is rolled back.
                saveFriendsOfGroups(context, groups);
                dbHelper.setTransactionSuccessful();
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                LogUtil.i("处理固定群组，结束:" + date);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure is reported as the same DBError message; the cause is only printed.
            throw new DBError("无数据或服务不可达");
        } finally {
            // inTransaction is checked so endTransaction is only called while this connection
            // still has a transaction open.
            if (dbHelper != null && dbHelper.inTransaction()) {
                dbHelper.endTransaction();
            }
        }
        return result;
    }

    public boolean updateGroupName(Context context, String group_id, String group_name) {
        try {
            // 转义单引号，避免名称中的引号破坏SQL语句
            String sql = "update " + TABLE_NAME + " set " + GroupDao.G_NAME + "='" + String.valueOf(group_name).replace("'", "''") + "'"
                    + " where " + GroupDao.G_ID + "='" + String.valueOf(group_id).replace("'", "''") + "'";
            return DatabaseHelper.getInstance(context).sqlExecSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public Group<Group> getClassGroups(Context context) {
        Group<Group> groups = null;
        try {
            // Class groups are the rows typed GG; queryGroups returns null on a query failure, so
            // callers may receive null.
            String where = " where " + GROUP_TYPE + "='GG'";
            groups = queryGroups(context, where);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 保存群组及群的所有成员
     *
     * @param context
     * @param group
     * @throws DBError
     */
    public void saveGroupWithFriends(Context context, FriendGroup group) throws DBError {
        SQLiteDatabase dbHelper = null;
        try {
            // Saving the group row and replacing its members happen in one transaction; any
            // exception rolls both back and is rethrown wrapped in DBError.
            dbHelper = DatabaseHelper.getInstance(context).getWritableDatabase();
            dbHelper.beginTransaction();
            if (isGroupExist(context, group.getGroupId())) {
                updateGroup(context, group);
            } else {
                insertGroup(context, group);
            }
            Group<Friend> groupFriends = group.getFriends();
            // Membership is replaced only when the group carries at least one friend; a null or
            // empty friend list leaves the stored members untouched.
            if (groupFriends != null && groupFriends.size() != 0) {
                FriendDao friendDao = new FriendDao();
                GroupFriendTable groupFriendTable = new GroupFriendTable();
                int friendSize = groupFriends.size();
                String sql;
                // Deletes the group's old memberships first, so members missing from the new list
                // are dropped and re-added ones are not stored twice.
                sql = "delete from t_groupFriend where g_id="
                        + sqlLiteral(group.getGroupId());
                DatabaseHelper.getInstance(context).sqlExecSQL(sql);
                for (int i = 0; i < friendSize; i++) {
                    Friend friend = groupFriends.get(i);
                    // The sort key is stored on the Friend object itself before insertion, so
                    // callers see the updated sort value afterwards.
                    String sort = getSortKey(friend.getRealName());
                    friend.setSort(sort);
                    friendDao.insertFriend(context, friend);
                    groupFriendTable.insertGroupFriend(context, group, friend);
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBError(e);
        } finally {
            if (dbHelper != null) {
                dbHelper.endTransaction();
            }
        }
    }

    /**
     * 保存各群组的所有成员
     *
     * @param context
     * @param groups
     * @throws DBError
     */
    public void saveFriendsOfGroups(Context context, Group<FriendGroup> groups) throws DBError {
        int groupSize = groups.size();
        FriendDao friendDao = new FriendDao();
        GroupFriendTable groupFriendTable = new GroupFriendTable();
        // The three statements are compiled once and reused for every member by rebinding their
        // parameters, which avoids building SQL text per row.
        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
        DatabaseMigrator migrator = new DatabaseMigrator();
        String sqlColms = migrator.joinColumns(new String[]{"f_id", "f_name", "real_name", "sex", "header_image_url",
                "mobile", "sign", "sort", "user_type", "school_id", "children_account"});
        // Class-group members use insert or replace, so a friend already in t_friend is
        // overwritten; members of other groups use a plain insert.
        SQLiteStatement insertOrUpdateStatement = writableDatabase.compileStatement(
                "insert or replace into t_friend (" + sqlColms
                        + ") values (?,?,?,?,?,?,?,?,?,?,?)");
        SQLiteStatement insertStatement = writableDatabase.compileStatement(
                "insert into t_friend (" + sqlColms + ") values (?,?,?,?,?,?,?,?,?,?,?)");
        String columnsGroupFriend = migrator.joinColumns(new String[]{"g_id", "f_id", "f_name", "real_name", "user_type",
                "sort", "header_image_url"});
        // Membership rows always use insert or replace, whatever the group type.
        SQLiteStatement groupFriendStatment = writableDatabase.compileStatement(
                "insert or replace " + " into t_groupFriend (" + columnsGroupFriend + ") values (?,?,?,?,?,?,?)");
        try {
        for (int i = 0; i < groupSize; i++) {
            FriendGroup group = groups.get(i);
            Group<Friend> groupFriends = group.getFriends();
            if (groupFriends != null && groupFriends.size() != 0) {
                int friendSize = groupFriends.size();
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                LogUtil.i("处理固定群组:name=" + group.getGroupName() + "size=" + friendSize + "--" + date);
                // A null group type is read as an empty string, so such groups take the
                // plain-insert path.
                boolean isClassGroup = StringUtil.getNotNullStr(group.getUserType()).equals("GG");
                for (int j = 0; j < friendSize; j++) {
                    Friend friend = groupFriends.get(j);
                    String sort = getSortKey(friend.getRealName());
                    friend.setSort(sort);
                    if (isClassGroup) {
                        // bindString on an Android SQLiteStatement throws IllegalArgumentException
                        // for a null value, so any member with a null field aborts the loop, and
                        // within processFixedGroups the whole transaction.
                        insertOrUpdateStatement.bindString(1, friend.getUserId());
                        insertOrUpdateStatement.bindString(2, friend.getRegisterName());
                        insertOrUpdateStatement.bindString(3, friend.getRealName());
                        insertOrUpdateStatement.bindString(4, friend.getGender());
                        insertOrUpdateStatement.bindString(5, friend.getHeader_image_url());
                        insertOrUpdateStatement.bindString(6, friend.getMobile());
                        insertOrUpdateStatement.bindString(7, friend.getSign());
                        insertOrUpdateStatement.bindString(8, friend.getSort());
                        insertOrUpdateStatement.bindString(9, friend.getType());
                        insertOrUpdateStatement.bindString(10, friend.getSchool_id());
                        insertOrUpdateStatement.bindString(11, friend.getChildren_account());
                        if (friend.getRealName().indexOf("张小明的家长") != -1) {
                            System.out.println("stop");
                        }
                        friendDao.executeStatement(context, insertOrUpdateStatement);
                    } else {
                        insertStatement.bindString(1, friend.getUserId());
                        insertStatement.bindString(2, friend.getRegisterName());
                        insertStatement.bindString(3, friend.getRealName());
                        insertStatement.bindString(4, friend.getGender());
                        insertStatement.bindString(5, friend.getHeader_image_url());
                        insertStatement.bindString(6, friend.getMobile());
                        insertStatement.bindString(7, friend.getSign());
                        insertStatement.bindString(8, friend.getSort());
                        insertStatement.bindString(9, friend.getType());
                        insertStatement.bindString(10, friend.getSchool_id());
                        insertStatement.bindString(11, friend.getChildren_account());
                        friendDao.executeStatement(context, insertStatement);
                    }
                    // Binds the group id with the member's id, names, type, sort key and image,
                    // reusing the sort key computed above.
                    groupFriendStatment.bindString(1, group.getGroupId());
                    groupFriendStatment.bindString(2, friend.getUserId());
                    groupFriendStatment.bindString(3, friend.getRegisterName());
                    groupFriendStatment.bindString(4, friend.getRealName());
                    groupFriendStatment.bindString(5, friend.getType());
                    groupFriendStatment.bindString(6, friend.getSort());
                    groupFriendStatment.bindString(7, friend.getHeader_image_url());
                    groupFriendTable.executeStatement(context, groupFriendStatment);
                }// 一个群组的成员
            }// 设置群组成员
        }// group
        } finally {
            // The compiled statements are closed even when binding or execution throws.
            insertOrUpdateStatement.close();
            insertStatement.close();
            groupFriendStatment.close();
        }
    }

    /**
     * 群组判重函数，当群组id在群组表中不存在返回false，群组id已存在返回true
     *
     * @param groupId 群组id
     */
    public boolean isGroupExist(Context context, String groupId) {
        // A failing query is treated as existing, so callers update instead of inserting a
        // possible duplicate.
        boolean flag = false;
        try {
            String sql = "select " + G_ID + " from " + TABLE_NAME + " where " + G_ID + "=" + sqlLiteral(groupId);
            flag = DatabaseHelper.getInstance(context).hasRecord(sql);
        } catch (Exception e) {
            e.printStackTrace();
            flag = true;
        }
        return flag;
    }

    /**
     * 生成虚拟群组
     */
    protected FriendGroup createTeacherGroup(Context context) {
        // The id -2 ties this virtual group to the special case in countMembers; it has no stored
        // row and no school, grade or class ids.
        FriendGroup teacherGroup = new FriendGroup();
        teacherGroup.setGroupId("-2");
        teacherGroup.setVirtualGroup(true);
        teacherGroup.setHeaderImageUrl("default");
        teacherGroup.setUserType(Init.getInstance().getRoleTeacher());
        teacherGroup.setGroupName("教师组");
        return teacherGroup;
    }

    public String getGroupIdsByYjtId(Context context, String yjt_group_id) {
        Group<Group> groups = null;
        String groupIds = "";
        try {
            // Several local groups can share one yjt id, so all matches are returned comma-joined
            // without the trailing comma, or the empty string when none match or the query fails.
            String sql = "select * from " + TABLE_NAME + " where " + YJT_GROUP_ID + "=" + sqlLiteral(yjt_group_id);
            groups = parseGroups(context, DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
            for (int i = 0; i < groups.size(); i++) {
                groupIds = groupIds + groups.get(i).getGROUPID() + ",";
            }
            if (groupIds.endsWith(",")) {
                groupIds = groupIds.substring(0, groupIds.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds;
    }

    public Group getGroupByGroupId(Context context, String groupId) {
        Group group = null;
        try {
            // Returns null when no row matches; exceptions are swallowed silently, without
            // printing, so a failure also gives null.
            String sql = "select * from " + TABLE_NAME + " where " + G_ID + "=" + sqlLiteral(groupId);
            List<ArrayMap> dbGroup = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            if (dbGroup.size() > 0) {
                Group<Group> groups = parseGroups(context, dbGroup);
                group = groups.get(0);
            }
        } catch (Exception e) {
        }
        return group;
    }

    public String getGradeId(Context context) {
        String gradeId = "";
        try {
            List<ArrayMap> list;
            String sql;
            // Looks at the distinct non-empty grade ids of non-CG, non-PG groups and returns one
            // only when exactly one grade exists, e.g. groups in grades 3 and 4 give the empty
            // string.
            String where = " where " + GROUP_TYPE + "!='CG' and " + GROUP_TYPE + "!='PG'"
                    + " and " + GRADE_ID_COLUMN + "!=''";
            sql = "select distinct " + GRADE_ID_COLUMN + " from " + TABLE_NAME + where;
            list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            if (list.size() == 1) {
                gradeId = StringUtil.getNotNullStr(list.get(0).get("gradeid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gradeId;
    }

    public Group<FriendGroup> getAllGroups(Context context) {
        Group<Group> groups;
        Group<FriendGroup> friendGroups = new Group<>();
        try {
            List<FriendGroup> teahcerFriendGroups;

            String condition = null;
            // Teachers list SG, GG, PG and RG groups; other users list PG, GG and TG groups.
            if (ProcessUtil.getUser(context)
                    .getType()
                    .equals(Init.getInstance().getRoleTeacher())) {
                condition = " where (" + GROUP_TYPE + "='SG' or " + GROUP_TYPE + "='GG'"
                        + " or " + GROUP_TYPE + "='PG' or " + GROUP_TYPE + "='RG')";
            } else {
                condition = " where (" + GROUP_TYPE + "='PG' or " + GROUP_TYPE + "='GG'"
                        + " or " + GROUP_TYPE + "='TG')";
            }
            groups = queryGroups(context, condition);
            // These converted copies are taken before the non-teacher branch below renames the
            // same Group objects, so they keep the original names.
            List<FriendGroup> myClsGroups = convertToFriendGroups(groups, "我的班级");
            for (FriendGroup myClsGroup : myClsGroups) {
                friendGroups.add(myClsGroup);
            }
            if (ProcessUtil.getUser(context)
                    .getType()
                    .equals(Init.getInstance().getRoleTeacher())) {
                // Teachers additionally get every DG group.
                String deptSQl = "select * from " + TABLE_NAME + " where  " + GROUP_TYPE + "='DG'";
                teahcerFriendGroups = convertToFriendGroups(
                        parseGroups(context, DatabaseHelper.getInstance(context).sqlQueryObjectList(deptSQl)), "机构");
                for (FriendGroup grp : teahcerFriendGroups) {
                    friendGroups.add(grp);
                }
                // Then a single virtual teacher group with id -2 and name 教师组 is added; only id
                // and name are set, so the other fields of its FriendGroup are null.
                groups = new Group<>();
                Group<Group> group = new Group<>();
                group.setGROUPNAME("教师组");
                group.setGROUPID("-2");
                groups.add(group);
                teahcerFriendGroups = convertToFriendGroups(groups, "教师");
                for (FriendGroup group1 : teahcerFriendGroups) {
                    friendGroups.add(group1);
                }
            } else {
                Group<Group> teacherGroups = new Group<>();
                // Each listed group is reused as a teacher variant: its name gets the suffix 教师
                // and its type becomes the teacher role value, then it is converted and appended
                // after the originals.
                for (Group aGroups : groups) {
                    aGroups.setGROUPNAME(aGroups.getGROUPNAME() + "教师");
                    aGroups.setGROUPTYPE(Init.getInstance().getRoleTeacher());
                    teacherGroups.add(aGroups);
                }
                teahcerFriendGroups = convertToFriendGroups(teacherGroups, "教师");
                for (FriendGroup group1 : teahcerFriendGroups) {
                    friendGroups.add(group1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return friendGroups;
    }

    public Group<Group> queryGroups(Context context, String condition) {
        Group<Group> groups = null;
        try {

            // The condition is appended directly after the table name, so it must begin with a
            // space and where (or be empty). Failures are swallowed without printing and give
            // null.
            String sql = "select * from " + TABLE_NAME
                    + (ProcessUtil.getUser(context)
                    .getType()
                    .equals(Init.getInstance().getRoleTeacher()) ? "" : "") + condition;
            groups = parseGroups(context, DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
        } catch (Exception e) {
        }
        return groups;
    }

    /**
     * 删除所有群组
     */
    public boolean deleteAllGroups(Context context) {
        boolean result = false;
        try {
            // Deletes every row; the result is true only when at least one row was removed, so an
            // already empty table reports false.
            int delRows = DatabaseHelper.getInstance(context).sqlDelete(TABLE_NAME, null, null);
            LogUtil.i("delete number:" + delRows);
            result = delRows != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    /**
     * 从群组表删除数据,按群组id删除
     */
    public boolean deleteGroup(Context context, String id) {
        boolean result = false;
        try {
            // Matches by a bound id parameter and reports true only when some row was removed.
            int delRows = DatabaseHelper.getInstance(context).sqlDelete(TABLE_NAME, G_ID + "=?", new String[]{id});
            LogUtil.i("delete row:" + delRows);
            result = delRows != 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public String getGroupNameById(Context context, String id) {
        try {
            // Returns the name from the first matching row, or null when no row matches; query
            // errors are rethrown.
            String sql = "select * from " + TABLE_NAME + " where " + G_ID + "=" + sqlLiteral(id);
            Group<FriendGroup> group = parseFriendGroups(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
            if (group.size() > 0) {
                return group.get(0).getGroupName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }

    public boolean deleteInvalidGroups(Context context) {
        boolean result = false;
        try {
            // Removes every group row whose type is not CG, and so removes rows of all other types
            // in one statement.
            String sql = "delete from " + GroupDao.TABLE_NAME + " where " + GroupDao.GROUP_TYPE + "!=" + "'CG'";
            result = DatabaseHelper.getInstance(context).sqlExecSQL(sql);
            if (result) {
                LogUtil.i("删除组员表无效数据成功");
            } else {
                LogUtil.e("删除组员表无效数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("删除组员表无效数据失败");
            throw e;
        }
        return result;
    }

    public String getSchoolId(Context context) {
        // Takes the school id of the first entry of getGroupList. With no stored groups a
        // teacher's list still contains the virtual group, whose school id was never set, and a
        // non-teacher's list is empty, which returns the empty string.
        GroupDao groupDao = new GroupDao();
        List<FriendGroup> groups = groupDao.getGroupList(context, groupDao);
        if (groups != null && groups.size() > 0) {
            return groups.get(0).getSchool_id();
        }
        return "";
    }

    public String getSetNameById(Context context, String id) {
        try {
            // Returns the set name of the first matching row, or null when there is no match;
            // exceptions are rethrown.
            String sql = "select * from " + TABLE_NAME + " where " + G_ID + "=" + sqlLiteral(id);
            Group<FriendGroup> group = parseFriendGroups(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
            if (group.size() > 0) {
                return group.get(0).getSetName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }

    public String getHeaderImageUrlById(Context context, String id) {
        try {
            // Returns the header image URL of the first matching row, or null when no row matches;
            // exceptions are rethrown.
            String sql = "select * from " + TABLE_NAME + " where " + G_ID + "=" + sqlLiteral(id);
            Group<FriendGroup> group = parseFriendGroups(DatabaseHelper.getInstance(context).sqlQueryObjectList(sql));
            if (group.size() > 0) {
                return group.get(0).getHeaderImageUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }
}
