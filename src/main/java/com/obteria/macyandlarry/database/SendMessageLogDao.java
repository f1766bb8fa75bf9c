/*
 * Maintains the snSendmessagelog table. Inserts go through the ORM helper, while deletes, unread
 * counts and mark-read use raw SQL, and the newest log's JSON content is parsed for a title.
 * School ids are embedded in SQL with single quotes doubled. Queries given no school id consider
 * only logs whose schoolId also appears in snSchool. getLatestTitle and getLatestTitleWithSchool
 * both start from getLatestLog and read the title of the first element of the log's JSON array
 * content.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMessageLogDao {


    /**
     * 向snSendmessagelog表中插入消息，任一条插入失败时返回0
     *
     * @param context
     * @param objects
     * @return int
     */
    public int insertLogs(Context context, Group<SnSendmessagelog> objects) {
        // Rows inserted before a zero result stay in the table, so 0 does not mean nothing was
        // written. An exception returns the count inserted so far, and a null group ends as 0.
        int count = 0;
        try {
            for (SnSendmessagelog log : objects) {
                long result = DatabaseHelper.getInstance(context).insert(SnSendmessagelog.class, log);
                if (result == 0) {
                    return 0;
                } else {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 说明：根据schoolId,删除对应的schoolId下的所有消息
     *
     * @param context
     * @param schoolId
     */
    public void deleteBySchool(Context context, String schoolId) {
        String sql = "";
        // An empty schoolId deletes every row; a null one throws NullPointerException, since
        // equals is called on it.
        if (!schoolId.equals("")) {
            sql = "delete from snSendmessagelog  where schoolId='" + schoolId.replace("'", "''") + "'";
        } else {
            sql = "delete from snSendmessagelog ";
        }
        DatabaseHelper.getInstance(context).sqlExecSQL(sql);
    }

    public void deleteAll(Context context) {
        deleteBySchool(context,"");
    }

    public long countUnread(Context context) {
        long count = 0;
        try {
            // The single result row arrives as an ArrayMap whose count value is read as a String.
            // A missing row counts as "0", and any failure leaves 0.
            List list = DatabaseHelper.getInstance(context).sqlQueryObjectList("select count(*) as count from snSendmessagelog where  isRead=0 and schoolId in(select schoolId from snSchool)");
            count = StringUtil.parseLong((list != null && list.size() > 0) ? (String) ((ArrayMap) list.get(0)).get("count") : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /*  查询指定学校的未读消息数
     * @return 未读的数量
     */
    public int countUnreadBySchool(Context context, String schoolId) {
        int count = 0;
        try {
            // String.valueOf turns a null schoolId into the text "null" instead of throwing.
            // Unlike countUnread, this does not limit the count to schools present in snSchool.
            List list = DatabaseHelper.getInstance(context).sqlQueryObjectList("select count(*) as count from snSendmessagelog where schoolId='" + String.valueOf(schoolId).replace("'", "''") + "' and isRead=0");
            count = StringUtil.parseInt((list != null && list.size() > 0) ? (String) ((ArrayMap) list.get(0)).get("count") : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 说明： 标记指定学校的消息为已读
     */
    public void markSchoolRead(Context context, String schoolId) {
        // As in countUnreadBySchool, a null schoolId becomes the text "null" and matches no
        // ordinary id.
        String sql = "update snSendmessagelog set isRead=1 where schoolId='" + String.valueOf(schoolId).replace("'", "''") + "'";
        DatabaseHelper.getInstance(context).sqlExecSQL(sql);
    }

    public List queryAll(Context context){
        List list = null;
        try {
            QueryBuilder queryBuilder = DatabaseHelper.getInstance(context).getQueryBuilder(SnSendmessagelog.class);
            // Orders newest first by id; the result stays null if the query fails.
            queryBuilder.orderBy("id", false);
            list = DatabaseHelper.getInstance(context).queryList(SnSendmessagelog.class, queryBuilder);
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }

    public String getLatestTitleWithSchool(Context context){
        String title = "";
        try {
            SnSendmessagelog log = getLatestLog(context, "");
            if(log!=null){
                JSONArray array = new JSONArray(log.getContent()) ;
                if(array.length()>0){
                    JSONObject object = array.getJSONObject(0);
                    QueryBuilder queryBuilder = DatabaseHelper.getInstance(context).getQueryBuilder(SnSchool.class);
                    // The school lookup runs before the title check, so an entry without schoolId
                    // throws JSONException and the method returns an empty string.
                    queryBuilder.where().eq("schoolId",object.getString("schoolId"));
                    SnSchool snSchool = (SnSchool) DatabaseHelper.getInstance(context).queryObject(SnSchool.class,queryBuilder);
                    if(object.has("title")){
                        // With school name "A" and title "B" the result is "A：B"; with no matching
                        // school it is just "B".
                        title = snSchool==null?object.optString("title"):snSchool.getSchoolName()+"："+object.optString("title");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return title;
    }

    public String getLatestTitle(Context context,String schoolId){
        String title = "";
        try {
            SnSendmessagelog log = getLatestLog(context, schoolId);
            if(log!=null){
                JSONArray array = new JSONArray(log.getContent()) ;
                if(array.length()>0){
                    JSONObject object = array.getJSONObject(0);
                    if(object.has("title")){
                        title = object.optString("title");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return title;
    }

    /**
     * An empty schoolId picks the newest log by createTime among schools in snSchool. A null one
     * throws inside the try, which is caught, so null is returned.
     */
    public SnSendmessagelog getLatestLog(Context context,String schoolId) {
        SnSendmessagelog log = null;
        List list = null;
        try {
            if (!schoolId.equals("")) {
                list = DatabaseHelper.getInstance(context).sqlQueryObjectList("select * from snSendmessagelog where  schoolId='" +schoolId.replace("'", "''")+ "' order by createTime desc limit 1", SnSendmessagelog.class);
            } else {
                list = DatabaseHelper.getInstance(context).sqlQueryObjectList("select * from snSendmessagelog where  schoolId in(select schoolId from snSchool)  order by createTime desc limit 1", SnSendmessagelog.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log = (list != null && list.size() > 0) ? (SnSendmessagelog) list.get(0) : null;
        return log;
    }
}
