/*
 * Contact record with identity, profile and school fields, used as a parse result and passed
 * around as one serializable object. The role checks compare type with role strings taken from the
 * Init singleton, so their results depend on how Init is set up. Every other member is a plain
 * accessor with no validation. Because all values are strings, a number such as student_number
 * orders as text.
 */
package com.obteria.macyandlarry.entity;

import com.obteria.macyandlarry.util.Init;

import java.io.Serializable;

/**
 * 联系人（t_friend）
 */
public class Friend implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String registerName;
    private String realName;
    private String gender;
    private String header_image_url;
    private String mobile;
    private String sign;
    /** 拼音排序字母 */
    private String sort;
    /**
     * type holds the role value that isStudent and isParent compare against.
     */
    private String type;
    private String school_id;
    private String children_account;
    private String student_number;

    public boolean isStudent() {
        // The role string is on the left, so a null type returns false instead of throwing.
        return Init.getInstance().getRoleStudent().equals(type);
    }

    public boolean isParent() {
        // A type that matches neither role string makes both checks false. Both can be true at
        // once only if Init returns the same string for both roles.
        return Init.getInstance().getRoleParent().equals(type);
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getRegisterName() { return registerName; }
    public void setRegisterName(String registerName) { this.registerName = registerName; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getHeader_image_url() { return header_image_url; }
    public void setHeader_image_url(String header_image_url) { this.header_image_url = header_image_url; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSchool_id() { return school_id; }
    public void setSchool_id(String school_id) { this.school_id = school_id; }
    public String getChildren_account() { return children_account; }
    public void setChildren_account(String children_account) { this.children_account = children_account; }
    public String getStudent_number() { return student_number; }
    public void setStudent_number(String student_number) { this.student_number = student_number; }
}
