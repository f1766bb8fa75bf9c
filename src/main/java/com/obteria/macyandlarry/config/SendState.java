package com.obteria.macyandlarry.config;

/**
 * 消息/主题的发送状态（send_state、statu 列）。草稿为 4，会话列表只取小于 4 的行。
 * 用 Integer 以便调用方以 SendState.X.equals(state) 比较。
 */
public class SendState {
    public static final Integer SENDING = 1;
    public static final Integer SENT = 2;
    public static final Integer FAILED = 3;
    public static final Integer DRAFT = 4;
}
