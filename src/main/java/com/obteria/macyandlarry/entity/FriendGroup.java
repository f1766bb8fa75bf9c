/*
 * Group record that mixes group metadata (ids, name, creator, member count, creation time, image,
 * school, grade and class) with one member's id and name and an optional Group of Friend members.
 * Counts and times are strings, so callers must parse them before doing arithmetic or ordering.
 * teacher_in_charge and yjt_group_id are public fields, read and written directly instead of
 * through accessors. Because the members list is itself a Group, it can also carry its own group
 * metadata apart from these fields.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 分组（t_group），带成员
 */
public class FriendGroup implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String groupName;
    private String creatorId;
    /**
     * membersCount is text, and nothing here keeps it in step with friends, so it can differ from
     * friends.size().
     */
    private String membersCount;
    /**
     * createdAt is kept as text as received, so comparing two values orders them by character, not
     * by time.
     */
    private String createdAt;
    private String headerImageUrl;
    private String setName;
    private String save;
    private String school_id;
    private String grade_id;
    private String class_id;
    /** 分组类型 */
    private String userType;
    private boolean virtualGroup;
    /** 成员信息（t_groupFriend） */
    private String userId;
    private String userName;
    public String teacher_in_charge;
    public String yjt_group_id;
    /**
     * friends stays null until set, so callers must check before iterating.
     */
    private Group<Friend> friends;

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public String getMembersCount() { return membersCount; }
    public void setMembersCount(String membersCount) { this.membersCount = membersCount; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getHeaderImageUrl() { return headerImageUrl; }
    public void setHeaderImageUrl(String headerImageUrl) { this.headerImageUrl = headerImageUrl; }
    public String getSetName() { return setName; }
    public void setSetName(String setName) { this.setName = setName; }
    public String getSave() { return save; }
    public void setSave(String save) { this.save = save; }
    public String getSchool_id() { return school_id; }
    public void setSchool_id(String school_id) { this.school_id = school_id; }
    public String getGrade_id() { return grade_id; }
    public void setGrade_id(String grade_id) { this.grade_id = grade_id; }
    public String getClass_id() { return class_id; }
    public void setClass_id(String class_id) { this.class_id = class_id; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public boolean isVirtualGroup() { return virtualGroup; }
    public void setVirtualGroup(boolean virtualGroup) { this.virtualGroup = virtualGroup; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public Group<Friend> getFriends() { return friends; }
    public void setFriends(Group<Friend> friends) { this.friends = friends; }
}
