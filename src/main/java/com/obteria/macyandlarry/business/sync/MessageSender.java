/*
 * Scans synced messages and, for each group chat message from someone else whose content contains
 * @ plus the user's real name, stores a fixed tip in preferences under the group id plus
 * "at_person"; getAtPersonTip reads that value back.
 */
package com.obteria.macyandlarry.business.sync;

import android.content.Context;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.List;

/**
 * 同步到的群聊消息里有人@我时, 记下该群的提示, 会话列表显示在群消息前
 */
public class MessageSender {
    private static final String AT_TIP = "[有人@我]";

    public void send(List<Message> messages) {
        Context context = UxinApplication.getContext();
        User user = ProcessUtil.getUser(context);
        // Nothing is stored without a signed-in user or with a null list.
        if (user == null || messages == null) {
            return;
        }
        // One matching message is enough; later matches for the same group write the same value
        // again.
        for (Message message : messages) {
            if (message.group_id != null && MessageFilter.isChatType(message.message_type)
                    && !user.getUserId().equals(message.sender_id)
                    && message.content != null && message.content.contains("@" + user.getRealName())) {
                PreferencesUtils.putString(context, message.group_id + "at_person", AT_TIP);
            }
        }
    }

    //key 为 群id + "at_person", 没有时为 ""
    public String getAtPersonTip(String key) {
        return PreferencesUtils.getString(UxinApplication.getContext(), key, "");
    }
}
