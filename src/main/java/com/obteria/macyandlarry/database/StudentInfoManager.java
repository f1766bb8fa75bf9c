/*
 * Keeps a StudentInfo record in its own table through DatabaseHelper, using one shared instance
 * created when the class loads. Saving drops and recreates the table before inserting, so a
 * successful save leaves only the new record. Reads, saves and deletes all catch exceptions
 * themselves.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.StudentInfo;

public class StudentInfoManager {
	private static StudentInfoManager instance = new StudentInfoManager();
	
	public static StudentInfoManager getInstance() {
		return instance;
	}
	
	public StudentInfo getStudentInfo(Context context){
		StudentInfo user = null;
		try {
			QueryBuilder queryBuilder = DatabaseHelper.getHelper(UxinApplication.getContext()).getQueryBuilder(StudentInfo.class);
			// Any exception is swallowed and null is returned.
			user = (StudentInfo) DatabaseHelper.getHelper(context).queryObject(StudentInfo.class, queryBuilder);
		} catch (Exception e) {
		}
		return user;
	}
	
	public void saveStudentInfo(Context context,StudentInfo info){
		try {
			// Failures of the drop or the create are ignored silently, and the insert below is
			// still attempted.
			DatabaseHelper.getHelper(context).dropTable(StudentInfo.class);
			DatabaseHelper.getHelper(context).createTable(StudentInfo.class);
		} catch (Exception e) {
		}
		
		try {
			DatabaseHelper.getHelper(context).insertOrUpdate(StudentInfo.class, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteStudentInfo(Context context){
		try {
			DatabaseHelper.getHelper(context).dropTable(StudentInfo.class);
		} catch (Exception e) {
		}
	}
}
