/*
 * Result of a recording upload: success flag, stored filename and message.
 */
package com.obteria.macyandlarry.entity;

/**
 * 录音上传结果
 */
public class UploadResultEntity {
    /** 1 为成功 */
    public int issuc;
    public String filename;
    public String msg;

    public String getMsg() { return msg; }
}
