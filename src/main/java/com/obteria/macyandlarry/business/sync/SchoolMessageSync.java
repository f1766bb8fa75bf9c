/*
 * Fetches the user's school list and new school-account message logs from the server, keeps only
 * the logs whose school exists in the local SnSchool table, stores them and records a sync time.
 * sync() does all the fetching and storing, so save() has nothing left to do. notifyUser() reads
 * the pendingLogs field that sync() fills, and if it runs before sync() it finds null and shows
 * nothing. A notification raises one system notification and sends two in-app broadcasts, one for
 * the main tab and one for the chat list.
 */
package com.obteria.macyandlarry.business.sync;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.SendMessageLogDao;
import com.obteria.macyandlarry.entity.Group;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SnSchool;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.net.ApiClient;
import com.obteria.macyandlarry.util.BroadCastUtil;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NotifiyHelper;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 学校号消息同步
 */
public class SchoolMessageSync extends MessageGroupSync {
    /**
     * Holds the filtered logs from the latest syncSchoolMessages call and is read by notifyUser;
     * it is null after a failed filter.
     */
    private   Group<SnSendmessagelog> pendingLogs;

    public SchoolMessageSync(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    /**
     * 只保留本地学校表中存在对应学校的消息
     */
    private Group<SnSendmessagelog> filterBySchool(Context context, Group<SnSendmessagelog> sendMessagelogs) {
        // Runs one SnSchool query per log. Any exception ends the loop and returns null, so the
        // batch is not treated as handled. A null input returns an empty Group rather than null.
        Group<SnSendmessagelog> fitterLogs = new Group<SnSendmessagelog>();
        if (sendMessagelogs == null) {
            return fitterLogs;
        }
        try {
            // The server's sync time is copied even when every log is filtered out, so
            // syncSchoolMessages can still record it.
            fitterLogs.setPublic_message_sync_at(sendMessagelogs.getPublic_message_sync_at());
            for (SnSendmessagelog snSendmessagelog : sendMessagelogs) {
                QueryBuilder queryBuilder = DatabaseHelper.getInstance(context).getQueryBuilder(SnSchool.class);
                queryBuilder.where().eq("schoolId", snSendmessagelog.getSchoolId());
                // A log is kept only when a SnSchool row with its schoolId exists; for example,
                // logs for schools 1, 2 and 3 with only 1 and 3 stored give a Group of two.
                SnSchool snSchool = (SnSchool) DatabaseHelper.getInstance(context).queryObject(SnSchool.class, queryBuilder);
                if (snSchool != null) {
                    fitterLogs.add(snSendmessagelog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fitterLogs;
    }
    /**
     * 通知栏显示
     */
    @SuppressWarnings("unused")
    private void notifySchoolMessage(Context context, Group<SnSendmessagelog> sendMessagelogs) {
        if (sendMessagelogs!=null&&sendMessagelogs.size()>0) {
            NotifiyHelper noti = new NotifiyHelper();
            try {
                SnSendmessagelog sendMessagelog=sendMessagelogs.get(sendMessagelogs.size()-1);
                Message message = new Message();
                // The notification carries a built Message of type 17 with fixed text, not the
                // log's own content; only the size check depends on the logs.
                message.message_type = 17;
                message.content = "收到学校号消息";
                noti.showNotification(context,message);


                 // 主标签提示
                BroadCastUtil.sendBroadInApp(this.context, new Intent("showtabtip").putExtra("info","main_tab_chat"));

                 // 会话列表提示
                BroadCastUtil.sendBroadInApp(this.context, new Intent("com.obteria.macyandlarry.activity.CHATLIST").putExtra("state","haveSchoolNoMessage"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean syncSchoolMessages(Context context, String messageType) {
        boolean ret = false;
        SendMessageLogDao sendMessageLogDao = new SendMessageLogDao();
        // 先存下用户的学校号, 再按它们过滤消息
        List<SnSchool> schools = ApiClient.getInstance(context).fetchSchools(ProcessUtil.getUser(context).getUserId(), ProcessUtil.getUser(context).getPassword(), DeviceUtil.getId(context));
        if (schools != null) {
            DatabaseHelper.getInstance(context).insertOrUpdate(SnSchool.class, schools);
        }
        // Asks only for logs newer than the stored school-message time, for the given message
        // type.
        pendingLogs = ApiClient.getInstance(context).fetchSchoolMessages(ProcessUtil.getSchoolNoTime(context), ProcessUtil.getUser(context).getUserId(), ProcessUtil.getUser(context).getPassword(), DeviceUtil.getId(context),messageType);
        // After this line pendingLogs is a new Group returned by filterBySchool, or null if the filtering failed.
        pendingLogs = filterBySchool(context,pendingLogs);
        if (pendingLogs == null) {
            return false;
        }
        // A non-empty batch succeeds only if insertLogs returns more than zero; an empty batch
        // counts as success with nothing stored.
        if (pendingLogs!=null&&pendingLogs.size()>0) {
            SnSendmessagelog sendMessagelog=pendingLogs.get(pendingLogs.size()-1);
            long result = sendMessageLogDao.insertLogs(context, pendingLogs);
            if (result > 0) {
                ret = true;
            }
        } else {
            ret = true;
        }
        if (ret) {
            // The stored time changes only on success, so a failed insert or filter leaves it as
            // it was and the same range is requested next time.
            ProcessUtil.updateSchoolNoTime(context,pendingLogs.getPublic_message_sync_at());
        }
        return ret;
    }

    @Override
    public boolean sync() {
        // messageType is turned into a string by concatenation with an empty string.
        return  syncSchoolMessages(context,messageType+"");
    }

    @Override
    public boolean save() {
        //在sync方法中已经保存，这里无需保存了
        return true;
    }

    @Override
    public void notifyUser() {
        String packageName = context.getPackageName();
        LogUtil.d("packageName:"+packageName);
        // The system notification and broadcasts are skipped for two specific package names; every
        // other package gets them.
        if(!packageName.equals("com.heilongjiang.hdkt")&&!packageName.equals("com.jiangxi.hdketang") ) {
            notifySchoolMessage(context, pendingLogs);
        }
    }
}
