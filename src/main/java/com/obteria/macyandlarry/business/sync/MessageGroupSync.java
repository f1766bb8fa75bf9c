package com.obteria.macyandlarry.business.sync;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.message.LeaveStatusApi;
import com.obteria.macyandlarry.business.MessageSyncTimeUpdater;
import com.obteria.macyandlarry.database.AppNewStateDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageDispatcher;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.MediaUtil;
import com.obteria.macyandlarry.util.NotifiyHelper;
import com.obteria.macyandlarry.util.UriUtils;
import com.valrivel.common.shortcutBadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息组同步器
 */
public class MessageGroupSync extends BaseSync {
    //消息组
    protected MessageGroupInfo messageGroup;

    //消息库储存
    protected MessageDao messageStore;

    public MessageGroupSync(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    /**
     * 不需要刷新群组信息的消息类型
     *
     * @return
     */
    private boolean isSilentType() {
        // For these types the group is not refreshed; the sender contact is still refreshed.
        return this.messageType == 6 ||
                this.messageType == 7 ||
                this.messageType == 18 ||
                this.messageType == 16 ||
                this.messageType == 21 ||
                this.messageType == 10 ||
                this.messageType == 9 ||
                this.messageType == 13 ||
                this.messageType == 8;
    }

    @Override
    public boolean sync() throws VolleyError, JSONException {
        super.sync();
        // sync only fetches the group. A null result reports failure, and save then returns false.
        messageGroup = LeaveStatusApi.getMessageGroup(context, messageType);
        messageStore = new MessageDao();
        return messageGroup != null;
    }

    /**
     * 保存并通知消息
     *
     * @return
     */
    @Override
    public boolean save() {
        boolean ret = false;
        super.save();
        // A missing or empty message list returns false without updating any sync times.
        if (messageGroup == null || messageGroup.getMsgList() == null || messageGroup.getMsgList().size() <= 0) {
            return ret;
        }
        //预处理消息：语音时长、联系人、群组
        prepareMessages();
        if (messageGroup.getMsgList().size() <= 0) {
            //更新时间戳
            MessageSyncTimeUpdater syncTimeUpdater = new MessageSyncTimeUpdater();
            syncTimeUpdater.syncMessageTimes(context, messageGroup);
            return true;
        }


        List<Message> saveList = new ArrayList<Message>();
        //过滤掉不入库的消息类型
        for (Message message : messageGroup.getMsgList()) {
            // Filtered types are not stored, but the full list, including filtered messages, is
            // still dispatched below.
            if (!MessageFilter.isFiltered(message.message_type)) {
                saveList.add(message);
            }
        }
        // If nothing is left to save or the save fails, the else branch still dispatches and may
        // advance the times, but MessageSender is not run.
        if (saveList.size() > 0 && messageStore.saveMessages(saveList)) {
            MessageDispatcher messageDispatcher = new MessageDispatcher();
            ret = messageDispatcher.notifyNewMessages(messageGroup.getMsgList(), false);
            //更新时间戳
            if (ret) {
                MessageSyncTimeUpdater syncTimeUpdater = new MessageSyncTimeUpdater();
                syncTimeUpdater.syncMessageTimes(context, messageGroup);
            }
            MessageSender messageSender = new MessageSender();
            messageSender.send(messageGroup.getMsgList());
        } else {
            MessageDispatcher messageDispatcher = new MessageDispatcher();
            ret = messageDispatcher.notifyNewMessages(messageGroup.getMsgList(), false);
            //更新时间戳
            if (ret) {
                MessageSyncTimeUpdater syncTimeUpdater = new MessageSyncTimeUpdater();
                syncTimeUpdater.syncMessageTimes(context, messageGroup);
            }

        }
        return ret;
    }

    /**
     * 通知栏与角标
     */
    @Override
    public void notifyUser() {
        try {
            if (messageGroup != null && messageGroup.getMsgList() != null) {
                if (messageGroup.getMsgList().size() > 0) {
                    super.notifyUser();
                    // Starts with the first message and moves to the first unfiltered one. The
                    // check below shows nothing when every message is filtered.
                    Message message = messageGroup.getMsgList().get(0);
                    for (Message tmp : messageGroup.getMsgList()) {
                        if (!MessageFilter.isFiltered(tmp.message_type)) {
                            message = tmp;
                            break;
                        }
                    }
                    if (!MessageFilter.isFiltered(message.getMessage_type())) {
                        NotifiyHelper noti = new NotifiyHelper();
                        noti.showNotification(context, message);
                    }

                }
                //以下是设定角标
                AppNewStateDao messageDao = new AppNewStateDao(UxinApplication.getContext());
                // The badge is the sum of new or unread counts over the listed types, cast to int.
                // Any exception here is swallowed, so badge or notification errors never reach the
                // caller.
                long count = messageDao.countNew(9) + messageDao.countNew(18) + messageDao.countNew(16) + messageDao.countNew(21) + new MessageDao().countUnreadByType(11) + messageDao.countNew(10) + new MessageThemeDao().countUnreadByType(8);
                ShortcutBadger.applyCount(UxinApplication.getContext(), (int) count);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * 接收到的消息列表进行预处理
     * 如果消息中包含音频，获取语音时长
     * 如果消息有发送者id，则刷新联系人
     * 如果消息有接收组id且不是 isSilentType 的类型，则刷新群组
     */
    protected void prepareMessages() {
        for (Message message : messageGroup.getMsgList()) {
            if (!TextUtils.isEmpty(message.audio_path)) {
                if (!message.audio_path.equals("5")) {
                    try {
                        // If reading the length fails, audio_length is left unchanged and the loop
                        // continues with the next message.
                        message.audio_length = MediaUtil.getVoiceLength(context, UriUtils.concatMapUrl(Init.getInstance().getDownLoadBaseUrl(), message.audio_path));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (!TextUtils.isEmpty(message.sender_id))
                LeaveStatusApi.refreshContact(context, message.sender_id);
            if (!TextUtils.isEmpty(message.group_id)) {
                if (!isSilentType())
                    LeaveStatusApi.refreshGroup(context, message.group_id);
            }
        }
    }
}
