/*
 * Carries the result of an auth-info refresh: a success flag and the refreshed SSOAuthInfo.
 */
package com.obteria.macyandlarry.business.event;

import com.obteria.macyandlarry.entity.SSOAuthInfo;

/**
 * 认证信息刷新结果
 */
public class AuthInfoRefreshEvent {
    public boolean success;
    public SSOAuthInfo authInfo;
}
