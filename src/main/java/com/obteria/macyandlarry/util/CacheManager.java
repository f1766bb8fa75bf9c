/*
 * Static fields that cache four objects for the life of the process. Each has a getter and setter,
 * and the auth and student info also have a clear method. Nothing is saved, so every getter
 * returns null after a restart until something sets it again. updateAppHints sends an in-app
 * broadcast through BroadCastUtil.
 */
package com.obteria.macyandlarry.util;

import android.content.Intent;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOUploadInfo;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.StudentInfo;

/**
 * 进程内缓存: 单点登录信息, 上传凭证, 学生信息, 学生卡信息. 进程结束即失效, 由调用方重新获取
 */
public class CacheManager {

    private static SSOAuthInfo authorInfo;
    private static SSOUploadInfo uploadInfo;
    private static StudentInfo stuInfo;
    private static StudentCardInfo studentCardInfo;

    public static SSOAuthInfo getAuthorInfo() {
        return authorInfo;
    }

    public static void setAuthorInfo(SSOAuthInfo info) {
        authorInfo = info;
    }

    public static void clearAuthorInfo() {
        authorInfo = null;
    }

    public static SSOUploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public static void setUploadInfo(SSOUploadInfo info) {
        uploadInfo = info;
    }

    public static StudentInfo getStuInfo() {
        return stuInfo;
    }

    public static void setStuInfo(StudentInfo info) {
        stuInfo = info;
    }

    public static void clearStuInfo() {
        stuInfo = null;
    }

    /** 缓存学生的学号, 没有时为 "" */
    public static String getStuNum() {
        // A missing StudentInfo and a null account inside it give the same result.
        return stuInfo == null ? "" : StringUtil.getNotNullStr(stuInfo.studentAccount);
    }

    public static StudentCardInfo getStudentCardInfo() {
        return studentCardInfo;
    }

    public static void setStudentCardInfo(StudentCardInfo info) {
        studentCardInfo = info;
    }

    /** 通知主界面重新统计应用的新消息提示(tab 提示广播, info=main_tab_app) */
    public static void updateAppHints() {
        // Goes through sendBroadInApp, so only this app's receivers for "showtabtip" get it.
        BroadCastUtil.sendBroadInApp(UxinApplication.getContext(),
                new Intent("showtabtip").putExtra("info", "main_tab_app"));
    }
}
