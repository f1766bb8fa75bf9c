/*
 * Looks up a named cookie in the WebView cookie store. It tries each service address of the
 * current user's domain in a fixed order and returns the first match it finds.
 */
package com.obteria.macyandlarry.util;

import android.webkit.CookieManager;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;

/**
 * 网页的 cookie
 */
public class CookeiUtil {

    /** 名为 name 的 cookie 在当前用户所在域各服务地址下的值(页面设置的), 没有时返回 "" */
    public static String getCookieValue(String name) {
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        if (user == null || user.getDomain() == null || name == null) {
            return "";
        }
        Domain d = user.getDomain();
        String[] urls = {d.getApi_url(), d.getSso_url(), d.getTms_url(), d.getTqms_url(), d.getPls_url(),
                d.getEng_url(), d.getHdxx_url(), d.getCms_url(), d.getUpload_url()};
        for (String url : urls) {
            // A null address is skipped, and getCookie returns null when nothing is stored for an
            // address, so both cases move on to the next address.
            String cookies = url == null ? null : CookieManager.getInstance().getCookie(url);
            if (cookies == null) {
                continue;
            }
            for (String cookie : cookies.split(";")) {
                int eq = cookie.indexOf('=');
                // The check eq > 0 skips pieces with no '=' and pieces whose name is empty. Names
                // are compared after trimming, so splitting "a=1; b=2" on ';' still matches "b"
                // despite its leading space.
                if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                    return cookie.substring(eq + 1).trim();
                }
            }
        }
        return "";
    }
}
