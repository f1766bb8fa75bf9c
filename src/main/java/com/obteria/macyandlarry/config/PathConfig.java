package com.obteria.macyandlarry.config;

import android.os.Environment;

/**
 * 本地文件目录
 */
public class PathConfig {
    /** 应用在外部存储上的根目录，以 / 结尾 */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/macyandlarry/";
    /** 下载的资源文件目录（相对 ROOT_PATH） */
    public static final String RESOURCE_DIR = "resource/";
}
