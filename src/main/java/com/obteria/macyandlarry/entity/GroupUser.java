/*
 * Member row that links a user to a group, with the user's login and real names, type and header
 * image URL, all strings set through plain setters.
 */
package com.obteria.macyandlarry.entity;

/**
 * 分组成员（t_groupFriend）
 */
public class GroupUser {
    private String groupId;
    /**
     * The field and its accessors are spelled useId, not userId, so code that maps rows to this
     * class must use that spelling.
     */
    private String useId;
    private String userName;
    private String realName;
    private String userType;
    private String headImageUrl;

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getUseId() { return useId; }
    public void setUseId(String useId) { this.useId = useId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getHeadImageUrl() { return headImageUrl; }
    public void setHeadImageUrl(String headImageUrl) { this.headImageUrl = headImageUrl; }
}
