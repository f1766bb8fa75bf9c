package com.obteria.macyandlarry.entity;

/**
 * 推荐消息分类
 */
public enum Categorys {
    NEWEST
}
