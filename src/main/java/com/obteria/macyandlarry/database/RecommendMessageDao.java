/*
 * Stores recommendation messages in the SQLite table t_recommand_type through DatabaseHelper,
 * flattening each Message and its Detail into one row and rebuilding them on read. insertMessage
 * and toContentValues handle the write side and readMessages the read side. queryAll and
 * queryByItemType open the readable database, query newest first by created_at and hand the cursor
 * to readMessages. Rows are deleted by message_id or all at once.
 */
package com.obteria.macyandlarry.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.Date;

public class RecommendMessageDao {
	public static final String TABLE_NAME = "t_recommand_type";
	
	public static final String MESSAGE_ID = "message_id";
	private static final String MESSAGE_TYPE = "message_type";
	public static final String ID = "id";
	public static final String CREATED_AT = "created_at";
	
	public static final String TITLE = "title";
	public static final String IMAGE_URL = "image_url";
	public static final String CONTENT_URL = "content_url";
	public static final String BATCH_ID = "batch_id";
	public static final String ITEM_ID = "item_id";
	public static final String ITEM_TYPE = "item_type";
	
	/**
	 * id comes from autoincrement because toContentValues never sets it. message_type, message_id
	 * and item_type are not null, so an insert lacking any of them fails at the database.
	 */
	public static final String CREATE_TABLE_SQL = "create table t_recommand_type " +
			"(id integer primary key autoincrement, " +
			"message_type text not null, " +
			"message_id text not null, " +
			"created_at text, " +
			"title text, " +
			"image_url text , " +
			"content_url text , " +
			"batch_id text," +
			"item_id text," +
			"item_type text not null);";
	
	/**
	 * Accepts a null or already closed cursor, so the finally blocks can call it even when the
	 * query itself threw.
	 */
	private void closeCursor(SQLiteDatabase db, Cursor c){
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}
	
	
	/**
     * 插入推荐消息
     * @param context
     * @param msg
     * @return long
     */
    public long insertMessage(Context context,Message msg) {
		// The current time is written as yyyy-MM-dd HH:mm:ss, a text format whose order matches
		// time order, which the created_at desc sorting relies on.
		String date = StringUtil.getDateStrFromDate(new Date(), 
				"yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(msg.created_at))  {
			msg.created_at = date;
		}
		// The caller's Message is changed in place: message_type is forced to 5 and created_at may
		// be filled.
		msg.message_type = 5;
		ContentValues consultvalues = toContentValues(context, msg);
		
		return DatabaseHelper.getInstance(context).
				sqlInsert(TABLE_NAME, null, consultvalues);
	}
    
    public long deleteMessage(Context context,String message_id) {
    	long count = 0;
		count = DatabaseHelper.getInstance(context).
		sqlDelete(TABLE_NAME, MESSAGE_ID + "=?", new String[]{message_id});
		return count;
    }
    
    
    /**
     * 查询全部推荐消息
     * @param context
     * @return
     */
    public Group<Message> queryAll(Context context) {
    	
    	SQLiteDatabase db = null;
    	Cursor c = null;
		Group<Message> msgs = null;
		
		try {
			// Returns null rather than an empty group when opening or reading fails.
			db = DatabaseHelper.getInstance(context).getReadableDatabase();
			c = db.query(TABLE_NAME, null, null, 
					null, null, null, CREATED_AT + " desc");
			
			msgs = readMessages(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(db,c);
			
		}
		
		return msgs;
    }
    
    public Group<Message> queryByItemType(Context context,String item_type,int offset) {
    	
    	SQLiteDatabase db = null;
    	Cursor c = null;
    	
    	Group<Message> msgs = null;
    	
		try {
			db = DatabaseHelper.getInstance(context).getReadableDatabase();
			// The limit "offset,6" pages six rows at a time; for example, offset 12 returns the
			// 13th to 18th newest rows of that item type.
			c = db.query(TABLE_NAME, null, ITEM_TYPE+"=?", 
					new String[]{item_type},null, null, CREATED_AT + " desc",offset+","+6);
			
			msgs = readMessages(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(db,c);
			
		}
		
		
		return msgs;
    }
    
    /**
     * Reads from the cursor's current position to its end, so a fresh cursor yields every row. A
     * null cursor throws IllegalArgumentException.
     */
    public Group<Message> readMessages(Cursor c) {
    	
    	if (c == null) {
    		throw new IllegalArgumentException("cursor 不能为空");
    	}
    	
    	Group<Message> msgs = new Group<Message>();
    	
		while (c.moveToNext()) {
			Message msg = new Message();
			msg.setMessage_id(c.getString(c.getColumnIndex(MESSAGE_ID)));
		    msg.setCreated_at(c.getString(c.getColumnIndex(CREATED_AT)));	
		    Message.Detail detail = new Message.Detail();
		    detail.setTitle(c.getString(c.getColumnIndex(TITLE)));
	    	detail.setImage_url(c.getString(c.getColumnIndex(IMAGE_URL)));
	    	detail.setContent_url(c.getString(c.getColumnIndex(CONTENT_URL)));
		    detail.setBatch_id(c.getString(c.getColumnIndex(BATCH_ID)));
		    detail.setItem_id(c.getString(c.getColumnIndex(ITEM_ID)));
		    detail.setItem_type(c.getString(c.getColumnIndex(ITEM_TYPE)));
		    msg.setDetail(detail);
		    
		    // message_type is declared text in the schema, so getInt relies on SQLite converting
		    // the stored text, such as "5", back to a number.
		    msg.setMessage_type(c.getInt(c.getColumnIndex(MESSAGE_TYPE)));
		    msg.setId(c.getInt(c.getColumnIndex(ID)));
			msgs.add(msg);
		}
		
		return msgs;
    }
    
    public long deleteAll(Context context) {
    	long count = 0;
    	count = DatabaseHelper.getInstance(context).sqlDelete(TABLE_NAME, null, null);
    	return count;
    }
    
    /**
     * getDetail() is dereferenced without a check, so msg must carry a Detail or this throws
     * NullPointerException.
     */
    public ContentValues toContentValues(Context context, Message msg) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MESSAGE_ID, msg.message_id);
		contentValues.put(MESSAGE_TYPE, msg.getMessage_type());
		contentValues.put(CREATED_AT, msg.getCreated_at());
		
		Message.Detail detail = msg.getDetail();
		contentValues.put(TITLE, detail.getTitle());
		contentValues.put(IMAGE_URL, detail.getImage_url());
		contentValues.put(CONTENT_URL, detail.getContent_url());
		contentValues.put(BATCH_ID, detail.getBatch_id());
		contentValues.put(ITEM_ID, detail.getItem_id());
		contentValues.put(ITEM_TYPE, detail.getItem_type());
		
		return contentValues;
	}
}
