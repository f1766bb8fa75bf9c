/*
 * Keeps the many-to-many link between groups and friends in one SQLite table keyed by group id
 * plus friend id, with each row also holding the friend's display fields and a pinyin sort key.
 * Inserts use replace-on-conflict, and addFriendsToGroup looks up each friend and passes it to
 * insertGroupUser. Queries and deletes build SQL text whose values go through quote and run
 * through the DatabaseHelper singleton. Failures are handled per method: some wrap them in
 * DBError, some rethrow, and the rest log and return false, "0" or a partial list.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.ArrayMap;

import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.GroupUser;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.exception.DBError;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.List;
import java.util.Set;

/**
 * 
 * Description: 群组和好友的中间表，群组和好友的多对多映射关系
 * 
 */
public class GroupFriendTable
{
	/**
	 * 表名
	 */
	public static final String TABLE_NAME  = "t_groupFriend";
	/**
	 * 群ID
	 */
	public static final String GROUP_ID    = "g_id";
	/**
	 * 好友ID
	 */
	public static final String FRIEND_ID   = "f_id";
	/**
	 * 好友用户名
	 */
	public static final String FRIEND_NAME = "f_name";
	/**
	 * 好友真实姓名
	 */
	public static final String REAL_NAME   = "real_name";
	/**
	 * 用户类型
	 */
	public static final String USER_TYPE   = "user_type";
	/**
	 * 真实姓名的拼音，用于排序
	 */
	public static final String SORT        = "sort";
	/**
	 * 头像地址
	 */
	public static final String HEADER_IMAGE_URL = "header_image_url";

	/**
	 * 创建SQL
	 */
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
													+ "(" + GROUP_ID + " text not null, "
													+ FRIEND_ID + " text not null, "
													+ FRIEND_NAME + " text, "
													+ REAL_NAME +" text, "
													+ USER_TYPE + " text, "
													+ SORT + " text, "
													+ HEADER_IMAGE_URL + " text, "
													+ "constraint id primary key (" + GROUP_ID + "," + FRIEND_ID + "))";

	/**
	 * 将值转义为SQL字符串字面量
	 */
	private static String quote(Object value) {
		// String.valueOf turns a null into the text "null", so it is matched as that word rather
		// than as SQL NULL; sqlEscapeString adds single quotes and doubles inner ones, e.g. O'Hara
		// becomes 'O''Hara'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 将查询结果转换为群组成员列表
	 * 
	 * @param arrayMapList
	 * @return
	 */
	public Group<FriendGroup> buildFriendGroups(List<ArrayMap> arrayMapList){
		// Built before the loop, so an exception part-way returns the rows already converted
		// instead of throwing; a null list makes the loop throw, which is caught, giving an empty
		// result.
		Group<FriendGroup> dbGroupList = new Group<FriendGroup>();
		try
		{

			for (ArrayMap arrayMap : arrayMapList)
			{
				FriendGroup group = new FriendGroup();
				group.setGroupId(StringUtil.getNotNullStr(arrayMap.get(GroupFriendTable.GROUP_ID)));
				group.setUserId(StringUtil.getNotNullStr(arrayMap.get(GroupFriendTable.FRIEND_ID)));
				// The member's user name is filled from the real-name column, not FRIEND_NAME, and
				// SORT is not read back into the entity.
				group.setUserName(StringUtil.getNotNullStr(arrayMap.get(GroupFriendTable.REAL_NAME)));
				group.setUserType(StringUtil.getNotNullStr(arrayMap.get(GroupFriendTable.USER_TYPE)));
				group.setHeaderImageUrl(StringUtil.getNotNullStr(arrayMap.get(GroupFriendTable.HEADER_IMAGE_URL)));
				dbGroupList.add(group);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dbGroupList;
	}
	
	
	/**
	 * 
	 * Description:执行预编译SQL语句
	 * @param context
	 * @param sqliteStatement
	 * @throws DBError
	 */
	public void executeStatement(Context context, SQLiteStatement sqliteStatement) throws DBError{
		try
		{
			// Any failure of the prepared statement is logged and rethrown as DBError carrying the
			// cause.
			sqliteStatement.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DBError(e);
		}finally{
		}
	}
	
	
	/**
	 * 
	 * Description:添加好友映射关系
	 * @param context
	 * @param group
	 * @param friend
	 * @throws DBError
	 */
	public void insertGroupFriend(Context context, FriendGroup group, Friend friend) throws DBError{
		try
		{
			ContentValues friendContentValues = new ContentValues();
			friendContentValues.put(GROUP_ID, group.getGroupId());
			friendContentValues.put(FRIEND_ID, friend.getUserId());
			friendContentValues.put(FRIEND_NAME, friend.getRegisterName());
			friendContentValues.put(REAL_NAME, friend.getRealName());
			friendContentValues.put(USER_TYPE, friend.getType());
			friendContentValues.put(HEADER_IMAGE_URL, friend.getHeader_image_url());
			friendContentValues.put(SORT, friend.getSort());
			// The primary key is (g_id, f_id), so adding the same friend to the same group again
			// replaces the old row, updating name, type, avatar and sort instead of failing.
			DatabaseHelper.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, friendContentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DBError(e);
		}finally{
		}
	}


	/**
	 * 插入群成员
	 * @param context
	 * @param user
	 */
	@Deprecated
	public void insertGroupUser(Context context, GroupUser user) throws DBError {
		try
		{
			FriendDao friendDao  = new FriendDao();
			ContentValues friendContentValues = new ContentValues();
			friendContentValues.put(GROUP_ID, user.getGroupId());
			friendContentValues.put(FRIEND_ID, user.getUseId());
			friendContentValues.put(FRIEND_NAME, user.getUserName());
			friendContentValues.put(REAL_NAME, user.getRealName());
			friendContentValues.put(USER_TYPE, user.getUserType());
			friendContentValues.put(HEADER_IMAGE_URL, user.getHeadImageUrl());
			// Unlike insertGroupFriend, which stores friend.getSort() as given, the sort key here
			// is computed from the real name via FriendDao.toPinyin.
			String sort = friendDao.toPinyin(user.getRealName());
			friendContentValues.put(SORT, sort);
			DatabaseHelper.getInstance(context).getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, friendContentValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DBError(e);
		}finally{
		}
	}

	/**
	 * 
	 * Description:添加好友到群组
	 * @param context
	 * @param groupId
	 * @param userIdSet
	 * @throws DBError
	 */
	public void addFriendsToGroup(Context context, String groupId, Set<String> userIdSet) throws DBError
	{
		try
		{
			FriendDao friendDao  = new FriendDao();
				for (String userId : userIdSet)
				{
					// A lookup that yields no friend makes the next line throw, which becomes
					// DBError; inserts already done for earlier ids stay written, since no
					// transaction spans the loop.
					Friend friend = friendDao.getFriendByUserId(context, userId);
					GroupUser user = new GroupUser();
					user.setGroupId(groupId);
					user.setRealName(friend.getRealName());
					user.setUseId(friend.getUserId());
					user.setUserName(friend.getRegisterName());
					user.setUserType(friend.getType());
					user.setHeadImageUrl(friend.getHeader_image_url());
					this.insertGroupUser(context, user);
				}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new DBError(e);
		}finally{
		}
	}
	
	
	/**
	 * 
	 * Description:删除所有好友映射关系
	 * @param context
	 * @return
	 */
	public boolean deleteAllGroupFriends(Context context){
		try
		{
			// The where clause "1" is true for every row, so all mappings in all groups are
			// removed.
			int deleteNum = DatabaseHelper.getInstance(context).sqlDelete(TABLE_NAME, "1", null);
			LogUtil.i("delete number:" + deleteNum);
			// An already empty table gives false, so false here does not mean an error.
			return deleteNum != 0 ? true : false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}finally{
		}
	}
	
	
	/**
	 * 
	 * Description:好友是否属于群成员
	 * @param context
	 * @param friend
	 * @param groupId
	 * @return true:已是群成员，false:还不是群成员
	 */
	public boolean isFriendInGroup(Context context, Friend friend, String groupId)
	{
		try
		{
			boolean ret = false;
			// Matches on friend id, user type and group id together, so the same id stored with
			// another type counts as not in the group; any exception also yields false.
			String friendSql = "select " + FRIEND_ID + " from " + TABLE_NAME + " where " + FRIEND_ID + "=" + quote(friend.getUserId())
						+ " and " + USER_TYPE + "=" + quote(friend.getType())
						+ " and " + GROUP_ID + "=" + quote(groupId);
			ret = DatabaseHelper.getInstance(context).hasRecord(friendSql);
			return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 
	 * Description:好友是否在任一群组中
	 * @param context
	 * @param friendId
	 * @return
	 */
	public boolean hasFriend(Context context, String friendId){
		// No group filter, so a row in any group counts; errors are not caught here and reach the
		// caller.
		String sql = "select " + FRIEND_ID + " from " + TABLE_NAME + " where " + FRIEND_ID + "=" + quote(friendId);
		return DatabaseHelper.getInstance(context).hasRecord(sql);
	}
	
	
	/**
	 * 
	 * Description:组内删除好友
	 * @param context
	 * @param groupId
	 * @param friendId
	 * @return
	 */
	public boolean deleteFriendFromGroup(Context context, String groupId, String friendId){
		try
		{
			// The result is whatever sqlExecSQL reports; exceptions are logged and turned into
			// false.
			return DatabaseHelper.getInstance(context).sqlExecSQL("delete from " + TABLE_NAME + " where " + GROUP_ID + "=" + quote(groupId) + " and " + FRIEND_ID + "=" + quote(friendId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * 统计群组内的好友数
	 */
	public String countGroupFriends(Context context, String groupId) {
		try {
			// The value is read under the alias "count" and cast to String; if the helper stores
			// it as another type, the cast throws and the catch returns "0".
			String countSql = "select count(" + GROUP_ID +") as count " + " from " + TABLE_NAME + " where " + GROUP_ID + "=" + quote(groupId);
			List countList = DatabaseHelper.getInstance(context).sqlQueryObjectList(countSql);
			// An aggregate query returns one row even for an unknown group (count 0), so this
			// check only covers an empty list from the helper.
			if (countList.size() > 0) {
				return (String) ((ArrayMap) countList.get(0)).get("count");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "0";
	}
	
	
	/**
	 * 
	 * Description:删除群组无效好友映射数据
	 * @param context
	 */
	public boolean deleteInvalidGroupFriends(Context context){
		try
		{
			boolean ret = DatabaseHelper.getInstance(context).sqlExecSQL("delete from " + TABLE_NAME + " where " + GROUP_ID
					+ " not in (select distinct g_id from t_group)");
			if (ret)
			{
				LogUtil.i("删除中间表无效数据成功");
			}
			else
			{
				LogUtil.e("删除中间表无效数据失败");
			}
			return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e("删除中间表无效数据失败");
			// Unlike the single-group deletes, which return false, a failure here is logged and
			// rethrown to the caller.
			throw e;
		}finally{
		}
	}
	
	
	/**
	 * 
	 * Description:删除群组的所有好友
	 * @param context
	 * @param groupId
	 * @return
	 */
	public boolean deleteGroupFriends(Context context, String groupId){
		try
		{
			// Clears every member of one group in one statement; exceptions are logged and
			// reported as false.
			return DatabaseHelper.getInstance(context).sqlExecSQL("delete from " + TABLE_NAME + " where " + GROUP_ID + "=" + quote(groupId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
