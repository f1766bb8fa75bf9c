/*
 * Holds a list of messages plus five sync-time strings, one per message kind; only the list has a
 * getter, and the times are plain public fields.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 某类消息的新消息与各同步时间
 */
public class MessageGroupInfo {
    public String public_message_sync_at;
    public String p2p_message_sync_at;
    public String group_message_sync_at;
    public String school_no_msg_sync_at;
    public String send_record_sync_at;
    private List<Message> msgList;

    public List<Message> getMsgList() { return msgList; }
}
