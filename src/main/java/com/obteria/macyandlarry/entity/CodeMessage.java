/*
 * Status reply whose code is a String, so callers compare it as text, unlike the int code in
 * BaseEntity and BJQCodeMsg.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 接口状态码与提示
 */
public class CodeMessage implements ApplicationEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String message;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
