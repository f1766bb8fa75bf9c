/*
 * A generic ArrayList that also carries group metadata, so one object can be both a list of parsed
 * items or members and the description of a group. List operations act only on the elements; the
 * metadata fields sit beside them and are not part of the contents. Because ArrayList's equals and
 * hashCode consider only the elements, two groups with different ids but equal members compare
 * equal. Java serialization writes these extra fields along with the elements, since they are
 * ordinary non-transient fields.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;

/**
 * 既是列表（解析结果、成员等），也是一个分组（t_group）
 */
public class Group<T> extends ArrayList<T> implements ApplicationEntity {
    private static final long serialVersionUID = 1L;

    /**
     * The upper-case names are used as they stand, and each accessor repeats the same spelling, as
     * in getGROUPID.
     */
    private String GROUPID;
    private String GROUPNAME;
    private String GROUPTYPE;
    private String CREATEID;
    private String CREATETIME;
    private String HEADIMAGEURL;
    private String save;
    private String SCHOOLID;
    private String GRADEID;
    private String CLASSID;
    public String yjt_group_id;
    /**
     * Both flags stay false until they are set.
     */
    private boolean virtualGroup;
    private boolean createTeacherGroupForClass;
    /** 同步时间 */
    private String type;
    /**
     * The sync fields are strings kept as received; nothing here parses or compares them, so any
     * time format is up to the caller.
     */
    private String f_sync;
    private String g_sync;
    private String public_message_sync_at;

    public String getGROUPID() { return GROUPID; }
    public void setGROUPID(String GROUPID) { this.GROUPID = GROUPID; }
    public String getGROUPNAME() { return GROUPNAME; }
    public void setGROUPNAME(String GROUPNAME) { this.GROUPNAME = GROUPNAME; }
    public String getGROUPTYPE() { return GROUPTYPE; }
    public void setGROUPTYPE(String GROUPTYPE) { this.GROUPTYPE = GROUPTYPE; }
    public String getCREATEID() { return CREATEID; }
    public void setCREATEID(String CREATEID) { this.CREATEID = CREATEID; }
    public String getCREATETIME() { return CREATETIME; }
    public void setCREATETIME(String CREATETIME) { this.CREATETIME = CREATETIME; }
    public String getHEADIMAGEURL() { return HEADIMAGEURL; }
    public void setHEADIMAGEURL(String HEADIMAGEURL) { this.HEADIMAGEURL = HEADIMAGEURL; }
    public String getSave() { return save; }
    public void setSave(String save) { this.save = save; }
    public String getSCHOOLID() { return SCHOOLID; }
    public void setSCHOOLID(String SCHOOLID) { this.SCHOOLID = SCHOOLID; }
    public String getGRADEID() { return GRADEID; }
    public void setGRADEID(String GRADEID) { this.GRADEID = GRADEID; }
    public String getCLASSID() { return CLASSID; }
    public void setCLASSID(String CLASSID) { this.CLASSID = CLASSID; }
    public boolean isVirtualGroup() { return virtualGroup; }
    public void setVirtualGroup(boolean virtualGroup) { this.virtualGroup = virtualGroup; }
    public boolean isCreateTeacherGroupForClass() { return createTeacherGroupForClass; }
    public void setCreateTeacherGroupForClass(boolean b) { this.createTeacherGroupForClass = b; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getF_sync() { return f_sync; }
    public void setF_sync(String f_sync) { this.f_sync = f_sync; }
    public String getG_sync() { return g_sync; }
    public void setG_sync(String g_sync) { this.g_sync = g_sync; }
    public String getPublic_message_sync_at() { return public_message_sync_at; }
    public void setPublic_message_sync_at(String s) { this.public_message_sync_at = s; }
}
