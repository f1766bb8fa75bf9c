/*
 * Client version record. version_id has only a getter, and hasNewVersion is a public flag that is
 * not derived here from the other fields.
 */
package com.obteria.macyandlarry.entity;

/**
 * 客户端版本
 */
public class UxinVersion {
    private int version_id;
    private String version_no;
    private String version_desp;
    public boolean hasNewVersion;

    public int getVersion_id() { return version_id; }
    public String getVersion_no() { return version_no; }
    public void setVersion_no(String version_no) { this.version_no = version_no; }
    public String getVersion_desp() { return version_desp; }
    public void setVersion_desp(String version_desp) { this.version_desp = version_desp; }
}
