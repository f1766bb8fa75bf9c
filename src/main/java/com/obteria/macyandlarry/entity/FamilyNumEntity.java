/*
 * Mutable remark and parent mobile pair built by the client for submission; it has the same field
 * names as FamilyNumAllEntity.
 */
package com.obteria.macyandlarry.entity;

/**
 * 提交的亲情号
 */
public class FamilyNumEntity {
    public String remark;
    public String parent_mobile;
}
