/*
 * Class-circle API reply; only code 0 is success, and only 401 is an expired login.
 */
package com.obteria.macyandlarry.entity;

/**
 * 班级圈接口返回码
 */
public class BJQCodeMsg {
    public int code;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }

    /** 登录凭证失效 */
    public boolean isTokenInvalid() {
        return code == 401;
    }
}
