/*
 * Read-only carrier of the user's purchase info, exposing only utService.
 */
package com.obteria.macyandlarry.entity;

/**
 * 用户购买信息
 */
public class UserBuyInfo {
    private String utService;

    public String getUtService() { return utService; }
}
