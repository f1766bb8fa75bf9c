/*
 * Plain serializable record for one class-circle attachment. getSource returns the full-size
 * address: it prefers fileurl and otherwise derives the address from thumb.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 班级圈附件
 */
public class TopicAttach implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String filename;
    /** 扩展名，如 .jpg、.mp3、.href */
    public String filetype;
    public String fileurl;
    public String thumb;
    /** 添加按钮占位 */
    public boolean isAdd;

    /** 原文件地址；缩略图 x.thumb 对应原图 x.original */
    public String getSource() {
        if (fileurl != null && fileurl.length() > 0) {
            return fileurl;
        }
        // Only a thumb ending in ".thumb" is rewritten. Cutting five characters keeps the dot, so
        // "x.thumb" (7 chars) becomes "x." plus "original", which gives "x.original". Any other
        // thumb, including null, is returned as is.
        if (thumb != null && thumb.endsWith(".thumb")) {
            return thumb.substring(0, thumb.length() - 5) + "original";
        }
        return thumb;
    }
}
