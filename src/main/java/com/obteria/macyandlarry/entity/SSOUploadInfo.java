/*
 * Upload credential holder: ut is read-only, while upload_type can be set; both are plain strings
 * serialized with the object.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 上传凭证
 */
public class SSOUploadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ut;
    private String upload_type;

    public String getUt() { return ut; }
    public String getUpload_type() { return upload_type; }
    public void setUpload_type(String upload_type) { this.upload_type = upload_type; }
}
