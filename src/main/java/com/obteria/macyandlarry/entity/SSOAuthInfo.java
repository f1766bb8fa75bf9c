/*
 * Serializable single sign-on result: read-only string fields, one settable flag and a public
 * class list.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 单点登录认证信息
 */
public class SSOAuthInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ut;
    private String authFlg;
    private String schoolId;
    private String areaInfo;
    private String phonePayUrl;
    private String phoneLeftMoneyTip;
    /**
     * The only field with a setter, so it can be changed after the object is built.
     */
    private boolean enablePerfectInfo;
    /**
     * Public with no getter, unlike the other fields, and null until assigned.
     */
    public List<SSOClassInfo> schoolClasses;

    public String getUt() { return ut; }
    public String getAuthFlg() { return authFlg; }
    public String getSchoolId() { return schoolId; }
    public String getAreaInfo() { return areaInfo; }
    public String getPhonePayUrl() { return phonePayUrl; }
    public String getPhoneLeftMoneyTip() { return phoneLeftMoneyTip; }
    public boolean isEnablePerfectInfo() { return enablePerfectInfo; }
    public void setEnablePerfectInfo(boolean enablePerfectInfo) { this.enablePerfectInfo = enablePerfectInfo; }
}
