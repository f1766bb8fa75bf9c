/*
 * One message or homework attachment, read from JSON lists and classified by its type code string.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 附件：1001 图片，1002 语音，1003 其他文件
 */
public class AttachDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;
    public String source_url;
    public String thumb_url;
    /** 语音时长（秒） */
    public String duration;
    /** 上传前的本地路径 */
    public String local_url;
    public boolean hasUpload;
    /** 添加按钮占位 */
    public boolean isAdd;

    public String getThumbImgUrl() { return thumb_url; }
    public void setThumbImgUrl(String thumb_url) { this.thumb_url = thumb_url; }
    public String getSourseImgUrl() { return source_url; }
    public void setSourseImgUrl(String source_url) { this.source_url = source_url; }
    public String getDuration() { return duration; }

    /**
     * The constant is on the left, so a null type makes every is-check false rather than throwing.
     */
    public boolean isPic() {
        return "1001".equals(type);
    }

    public boolean isAudio() {
        return "1002".equals(type);
    }

    /** 已是服务器上的文件 */
    public boolean isNetFile() {
        // A value beginning with /cache or http counts as already on the server. A null
        // source_url, or a local path such as /sdcard/a.jpg, does not.
        return source_url != null && (source_url.startsWith("/cache") || source_url.startsWith("http"));
    }
}
