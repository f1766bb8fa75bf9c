/*
 * Read-only pair of web resource package versions, both strings: uxin_version and
 * extend_web_version.
 */
package com.obteria.macyandlarry.entity;

/**
 * 网页资源包版本
 */
public class ZipVersion {
    private String uxin_version;
    private String extend_web_version;

    public String getUxin_version() { return uxin_version; }
    public String getExtend_web_version() { return extend_web_version; }
}
