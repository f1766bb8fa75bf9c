/*
 * Family number entry as returned by a query, with a remark and a parent mobile exposed through
 * getters only.
 */
package com.obteria.macyandlarry.entity;

/**
 * 亲情号
 */
public class FamilyNumAllEntity {
    private String remark;
    private String parent_mobile;

    public String getRemark() { return remark; }
    public String getParent_mobile() { return parent_mobile; }
}
