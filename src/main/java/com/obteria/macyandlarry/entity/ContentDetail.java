/*
 * Gson target for the JSON stored in a message's content; every field is a String, including
 * sub_type, which Message.getSubType converts to an int.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 消息 content 中的 JSON 内容
 */
public class ContentDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String content;
    public String feedback_type;
    public String sub_type;
    public String leavestarttime;
    public String leaveendtime;
}
