package com.obteria.macyandlarry.entity;

/**
 * 所有解析结果实体的标记接口
 */
public interface ApplicationEntity {
}
