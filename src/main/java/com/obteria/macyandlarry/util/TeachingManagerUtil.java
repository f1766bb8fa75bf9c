package com.obteria.macyandlarry.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;

/**
 * 教学管理页面地址
 */
public class TeachingManagerUtil {

    /** 教学管理页面在 tms 服务下的路径 */
    private static final String PAGE_PATH = "/teachingManager/index.html";

    /**
     * @param type   页面模式: 1 教师, 4 学生/家长
     * @param params 追加的查询参数(a=1&b=2), 可为 null
     * @return 当前用户所在域 tms 地址下的页面, 带 type, user_name 和单点登录的 ut; 未登录时为 ""
     */
    public static String requestUrl(Context context, int type, String params) {
        User user = ProcessUtil.getUser(context);
        if (user == null || user.getDomain() == null) {
            return "";
        }
        SSOAuthInfo authInfo = CacheManager.getAuthorInfo();
        Uri.Builder builder = Uri.parse(user.getDomain().getTms_url() + PAGE_PATH).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("user_name", user.getRegisterName())
                .appendQueryParameter("ut", authInfo == null ? "" : authInfo.getUt());
        String url = builder.build().toString();
        return TextUtils.isEmpty(params) ? url : url + "&" + params;
    }
}
