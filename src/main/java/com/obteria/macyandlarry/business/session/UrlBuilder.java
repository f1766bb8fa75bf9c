/*
 * Builds the address of a built-in web page for the signed-in user from their domain's hdxx base
 * URL and a fixed path resource, adding the page type, register name and the single sign-on ut as
 * query parameters.
 */
package com.obteria.macyandlarry.business.session;

import android.content.Context;
import android.net.Uri;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * 内置网页(首页 4121, 资讯 4117, 拓展 4131, 期刊 4114/4118 等)的地址
 */
public class UrlBuilder {

    /**
     * @param type 页面类型(mType)
     * @return 当前用户所在域 hdxx 地址下的页面, 带 type, user_name 和单点登录的 ut; 未登录时为 ""
     */
    public String getRequestUrl(Context context, int type) {
        User user = ProcessUtil.getUser(context);
        // No user or no domain yields an empty string, which callers need to check before loading.
        if (user == null || user.getDomain() == null) {
            return "";
        }
        // Missing auth info still builds the URL, with an empty ut.
        SSOAuthInfo authInfo = CacheManager.getAuthorInfo();
        // Uri.Builder encodes each query value; type 4121 becomes type=4121.
        return Uri.parse(user.getDomain().getHdxx_url() + context.getString(R.string.url_web_page)).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("user_name", user.getRegisterName())
                .appendQueryParameter("ut", authInfo == null ? "" : authInfo.getUt())
                .build().toString();
    }
}
