package com.obteria.macyandlarry.entity;

/**
 * 云盘文件夹分类
 */
public enum CategorysCF {
    LOCAL_FOLDER, ONLINE_FOLDER
}
