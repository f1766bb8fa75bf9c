/*
 * Generic code and message reply; code 0 alone is treated as success.
 */
package com.obteria.macyandlarry.entity;

/**
 * 通用接口返回结果
 */
public class BaseEntity {
    public int code;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
