/*
 * Per-user read and sign flags for one message, kept as plain public fields.
 */
package com.obteria.macyandlarry.entity;

/**
 * 消息阅读、签收统计
 */
public class MessageStaticBean {
    public String user_id;
    public String real_name;
    public int is_read;
    public int is_sign;
}
