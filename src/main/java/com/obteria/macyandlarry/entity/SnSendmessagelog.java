/*
 * ORMLite row for one school account message: ids, sender, JSON content text, a creation Date and
 * a read flag, all behind getters and setters with no checks.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 学校号消息，存于 snSendmessagelog 表
 */
@DatabaseTable(tableName = "snSendmessagelog")
public class SnSendmessagelog implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key supplied by the caller, not generated, and separate from messageId; an unset id
     * stays 0, so it must be filled in before the row is stored.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int messageId;
    @DatabaseField
    private String schoolId;
    @DatabaseField
    private String senderId;
    /** JSON 数组文本 */
    @DatabaseField
    private String content;
    /**
     * Kept as a java.util.Date, which ORMLite stores as a date column; it may be null.
     */
    @DatabaseField
    private Date createTime;
    /**
     * Kept as an int flag, not a boolean; no values are checked here.
     */
    @DatabaseField
    private int isRead;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public String getSchoolId() { return schoolId; }
    public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
}
