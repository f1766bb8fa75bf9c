/*
 * Serializable cache object holding only a mobile number string, with its getter and setter.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 缓存的学生卡信息
 */
public class StudentCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mobile;

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
}
