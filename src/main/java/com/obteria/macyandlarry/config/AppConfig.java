/*
 * Local directory paths fixed at class load from PathConfig.ROOT_PATH, which ends in a slash, so
 * each subfolder is joined by plain concatenation.
 */
package com.obteria.macyandlarry.config;

/**
 * 应用的本地目录配置
 */
public class AppConfig {
    public static final String ROOT_PATH = PathConfig.ROOT_PATH;
    /** 教学应用网页包的解压目录（相对 ROOT_PATH），其下按版本号分目录 */
    public static final String EXTEND_APP_DIR = "extendApp/";
    /** 拍照图片目录 */
    public static final String IMAGE_PATH = ROOT_PATH + "image/";
    /** 录音文件目录 */
    public static final String VOICE_PATH = ROOT_PATH + "voice/";
}
