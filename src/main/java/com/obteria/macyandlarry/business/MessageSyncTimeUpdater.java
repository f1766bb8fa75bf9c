/*
 * Copies the message sync timestamps carried by a message group into the app's stored sync state
 * through ProcessUtil.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.MessageGroupInfo;
import com.obteria.macyandlarry.util.ProcessUtil;

public class MessageSyncTimeUpdater {

    /**
     * Each of the five timestamps is forwarded only when non-empty; one catch wraps all five, so a
     * null info or a failing update skips the rest without telling the caller.
     */
    public void syncMessageTimes(Context context, MessageGroupInfo info) {
        try {
            if (!TextUtils.isEmpty(info.public_message_sync_at)) {
                ProcessUtil.updatePublicTime(context, info.public_message_sync_at);
            }

            if (!TextUtils.isEmpty(info.p2p_message_sync_at)) {
                ProcessUtil.updateP2PTime(context, info.p2p_message_sync_at);
            }

            if (!TextUtils.isEmpty(info.group_message_sync_at)) {
                ProcessUtil.updateGroupTime(context, info.group_message_sync_at);
            }

            if (!TextUtils.isEmpty(info.school_no_msg_sync_at)) {
                ProcessUtil.updateSchoolNoTime(context, info.school_no_msg_sync_at);
            }

            if (!TextUtils.isEmpty(info.send_record_sync_at)) {
                ProcessUtil.updateSendRecordTime(context, info.send_record_sync_at);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
