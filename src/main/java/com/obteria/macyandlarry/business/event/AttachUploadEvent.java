package com.obteria.macyandlarry.business.event;

/**
 * 附件上传进度：共 total 个，当前第 current 个；finished 为全部结束，errorMessage 为失败提示
 */
public class AttachUploadEvent {
    public int total;
    public int current;
    public boolean finished;
    public String errorMessage;
}
