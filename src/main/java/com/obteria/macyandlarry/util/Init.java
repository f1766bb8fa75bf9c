/*
 * Holds app-wide settings: a static service address and group suffixes, plus a lazily created
 * singleton. The singleton provides role codes, the download base address from the current user's
 * domain, and 3DES encryption of a user id with a fixed key.
 */
package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.User;

/**
 * 全局配置: 角色代码(数字串, SQL中不加引号地拼接), 下载地址, 接口地址缓存
 */
public class Init {

    /** 接口地址, 第一次使用时由 ApiUrls/ApiHelper 从用户的域信息填入 */
    public static String SERVICEIP;

    /** 学生组, 家长组名称后缀 */
    public static String xueShengZuHouZhui = "(学生)";
    public static String jiaZhangZuHouZhui = "(家长)";

    private static final String DES_KEY = "DES3_KEY_PLACEHOLDER_000";

    private static Init instance;

    public boolean hasCreatedSyncLearn;

    /**
     * Synchronized so that two threads calling at the same moment still share one instance.
     */
    public static synchronized Init getInstance() {
        if (instance == null) {
            instance = new Init();
        }
        return instance;
    }

    /**
     * The codes are teacher 2, parent 1 and student 0.
     */
    public String getRoleTeacher() {
        return "2";
    }

    public String getRoleParent() {
        return "1";
    }

    public String getRoleStudent() {
        return "0";
    }

    /** 文件下载地址: 当前用户所在域的上传服务地址 */
    public String getDownLoadBaseUrl() {
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        if (user == null || user.getDomain() == null) {
            return "";
        }
        // This can still return null when the domain has no upload address; only a missing user or
        // domain gives "".
        return user.getDomain().getUpload_url();
    }

    /** 用户ID 3DES加密, 用于页面地址参数 */
    public String desUserId(String userId) {
        Des3Util des3Util = new Des3Util();
        des3Util.setKeyStr(DES_KEY);
        des3Util.setIsEncrypt(1);
        des3Util.setMessage(userId);
        // Returns Base64 text, or null when encryption fails, for example when userId is null.
        return des3Util.Vcom3DESChiper();
    }
}
