/*
 * Builds a conversation row's unread badge text. The count comes from SendMessageLogDao for
 * message type 17 and from the given MessageDao otherwise.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.SendMessageLogDao;
import com.obteria.macyandlarry.entity.Message;

/**
 * 会话列表一行的未读角标文字, 没有未读时为 ""
 */
public class MessageBadgeHelper {

    public String getUnreadBadgeText(Context context, MessageDao messageDao, Message message) {
        // 学校号的消息存在 snSendmessagelog 表, 不在 message 表
        long n = message.message_type == 17 ? new SendMessageLogDao().countUnread(context)
                : messageDao.countUnreadByMessageKind(context, message);
        // A count of 3 gives "3", and 0 or any negative count gives "".
        return n > 0 ? String.valueOf(n) : "";
    }
}
