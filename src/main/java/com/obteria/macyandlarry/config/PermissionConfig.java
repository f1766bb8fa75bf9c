/*
 * Groups Android runtime permission names by feature, so a caller can request one array at a time;
 * every group that writes files also includes WRITE_EXTERNAL_STORAGE.
 */
package com.obteria.macyandlarry.config;

import android.Manifest;

/**
 * 各功能需要申请的运行时权限
 */
public class PermissionConfig {
    /**
     * Reading and writing shared storage.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** 拍照的图片写入存储卡 */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** 录音文件写入存储卡 */
    public static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * A single name rather than an array, for placing phone calls.
     */
    public static final String PHONE = Manifest.permission.CALL_PHONE;
}
