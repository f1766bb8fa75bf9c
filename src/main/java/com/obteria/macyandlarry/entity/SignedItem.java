/*
 * ORMLite row recording one message id that was signed; the database assigns the int id, so code
 * sets only message_id.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已提交签收回执的消息，存于 homework_signed_list 表
 */
@DatabaseTable(tableName = "homework_signed_list")
public class SignedItem {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String message_id;

    public String getMessageId() { return message_id; }
    public void setMessageId(String message_id) { this.message_id = message_id; }
}
