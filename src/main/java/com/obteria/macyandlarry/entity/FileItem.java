/*
 * Mutable file management entry with title, path, type, byte size and a deleteFlag boolean, all
 * set through setters with no validation. The boolean getter is named getDeleteFlag, not
 * isDeleteFlag.
 */
package com.obteria.macyandlarry.entity;

/**
 * 文件管理中的文件
 */
public class FileItem {
    private String title;
    private String path;
    private String type;
    /**
     * size is a long, so large files do not overflow it.
     */
    private long size;
    private boolean deleteFlag;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public boolean getDeleteFlag() { return deleteFlag; }
    public void setDeleteFlag(boolean deleteFlag) { this.deleteFlag = deleteFlag; }
}
