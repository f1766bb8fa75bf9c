/*
 * Holds the authorization code and state returned by a WeChat login, both set by the constructor.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 微信授权登录的授权码和状态
 */
public class WxLoginEvent {
    public String code;
    public String state;

    public WxLoginEvent(String code, String state) {
        this.code = code;
        this.state = state;
    }
}
