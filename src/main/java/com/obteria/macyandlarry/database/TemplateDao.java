/*
 * Reads and writes TemplateGroup records and their TemplateContent children through
 * runtime-exception DAOs from DatabaseHelper2. A content belongs to a group when its type_id
 * equals the group's id. queryAllGroups rebuilds that link into each group's content_list.
 * saveGroups writes each group together with its content_list in one batch. Both lists are read in
 * ascending order_num.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.util.LogUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class TemplateDao {
	private DatabaseHelper manager;
	private RuntimeExceptionDao<TemplateGroup, ?> groupDao;
	private RuntimeExceptionDao<TemplateContent, ?> contentDao;
	private DatabaseHelper2 helper;
	private Context context;

	public TemplateDao(Context context) {
		this.context = context;
		helper = DatabaseHelper2.getHelper(context);
		groupDao = helper.getRuntimeExceptionDao(TemplateGroup.class);
		contentDao = helper.getRuntimeExceptionDao(TemplateContent.class);
	}

	public List<TemplateGroup> queryAllGroups() {
		try {
			QueryBuilder<TemplateGroup, ?> builder = groupDao.queryBuilder();
			List<TemplateGroup> result = builder.orderBy("order_num", true).query();
			for (TemplateGroup group : result) {
				// Runs one content query per group, so N groups cost N+1 queries. Any exception
				// makes the whole method return null rather than a partial list.
				List<TemplateContent> list = queryContentsByTypeId(group.id);
				group.content_list = list;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("删除模版失败");
			return null;
		}
	}

	public List<TemplateContent> queryContentsByTypeId(String typeId) throws SQLException {
		QueryBuilder<TemplateContent, ?> builder = contentDao.queryBuilder();
		// SQLException goes to the caller instead of being caught here; queryAllGroups relies on
		// its own catch.
		builder.where().eq("type_id", typeId);
		builder.orderBy("order_num", true);
		List<TemplateContent> result = builder.query();
		return result;
	}

	public void saveContents(Collection<TemplateContent> list) {
		for (TemplateContent content : list) {
			contentDao.createOrUpdate(content);
		}
	}

	public void saveGroups(final List<TemplateGroup> groups) {
		try {
			// callBatchTasks runs the loop as one batch. An exception, for example from a group
			// whose content_list is null, stops the remaining groups and is only logged.
			groupDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() {
					for (TemplateGroup group : groups) {
						groupDao.createOrUpdate(group);
						List<TemplateContent> list = group.content_list;
						saveContents(list);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("插入模版失败");
		}
	}

	// 清楚数据
	public void clearAll() {
		try {
			// Groups are deleted before contents inside one try, so if the first delete throws,
			// the contents remain.
			groupDao.deleteBuilder().delete();
			contentDao.deleteBuilder().delete();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("删除模版失败");
		}
	}

	public void deleteContentsByTypeId(String typeId) {
		try {
			DeleteBuilder<TemplateContent, ?> builder = contentDao.deleteBuilder();
			// Removes only contents whose type_id equals typeId; groups are left untouched.
			builder.where().eq("type_id", typeId);
			builder.delete();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("删除模版失败");
		}
	}
}
