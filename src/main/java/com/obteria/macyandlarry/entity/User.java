/*
 * Serializable holder of the signed-in user's profile: plain getters and setters over string
 * fields, plus a Domain and a purchase-prompt flag. The role is decided by comparing the type
 * string with the role values held by the Init singleton. So isTeacher, isParent and isStudent all
 * depend on Init having those values. The fragments here use these checks to pick what to show:
 * ContactsFragment reads isTeacher and ChatListFragment reads isStudent.
 */
package com.obteria.macyandlarry.entity;

import com.obteria.macyandlarry.util.Init;

import java.io.Serializable;

/**
 * 当前登录用户
 */
public class User implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String school_id;
    private String relation_account;
    /**
     * Holds the role string that the three role checks compare. When the three role values from
     * Init differ, at most one of those checks is true.
     */
    private String type;
    private String registerName;
    private String realName;
    private String nickName;
    private String gender;
    private String header_image_url;
    private String mobile;
    private String sign;
    private String verifyState;
    private String permissionLevel;
    private String flag_of_updating;
    private String area_id;
    private String subject;
    private String yjt_response;
    private String password;
    private Domain domain;
    /** 是否需要提示购买 */
    private boolean notifyBuy = true;

    /**
     * equals is called on the role value from Init, so a null type just yields false. A null role
     * value from Init would throw instead. ContactsFragment chooses its adapter and its visible
     * controls from this result.
     */
    public boolean isTeacher() {
        return Init.getInstance().getRoleTeacher().equals(type);
    }

    public boolean isParent() {
        return Init.getInstance().getRoleParent().equals(type);
    }

    /**
     * ChatListFragment only fetches the newest class-circle post when this is true.
     */
    public boolean isStudent() {
        return Init.getInstance().getRoleStudent().equals(type);
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSchool_id() { return school_id; }
    public void setSchool_id(String school_id) { this.school_id = school_id; }
    public String getRelation_account() { return relation_account; }
    public void setRelation_account(String relation_account) { this.relation_account = relation_account; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRegisterName() { return registerName; }
    public void setRegisterName(String registerName) { this.registerName = registerName; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getHeader_image_url() { return header_image_url; }
    public void setHeader_image_url(String header_image_url) { this.header_image_url = header_image_url; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getVerifyState() { return verifyState; }
    public void setVerifyState(String verifyState) { this.verifyState = verifyState; }
    public String getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(String permissionLevel) { this.permissionLevel = permissionLevel; }
    public String getFlag_of_updating() { return flag_of_updating; }
    public void setFlag_of_updating(String flag_of_updating) { this.flag_of_updating = flag_of_updating; }
    public String getArea_id() { return area_id; }
    public void setArea_id(String area_id) { this.area_id = area_id; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getYjt_response() { return yjt_response; }
    public void setYjt_response(String yjt_response) { this.yjt_response = yjt_response; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public Domain getDomain() { return domain; }
    public void setDomain(Domain domain) { this.domain = domain; }
    /**
     * notifyBuy starts true, so a new User reports that the prompt is needed until
     * setNotifyBuy(false) is called.
     */
    public boolean needNotifyBuy() { return notifyBuy; }
    public void setNotifyBuy(boolean notifyBuy) { this.notifyBuy = notifyBuy; }
}
