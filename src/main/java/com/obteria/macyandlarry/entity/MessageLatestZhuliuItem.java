/*
 * Carries only an int row type, read and written directly as a public field.
 */
package com.obteria.macyandlarry.entity;

/**
 * 会话列表的行类型
 */
public class MessageLatestZhuliuItem {
    public int type;
}
