package com.obteria.macyandlarry.util;

/**
 * 同 WriteLogToFile(单点登录/上传凭证校验的日志经这个名字写入同一个日志文件)
 */
public class WriteLogToFileMF extends WriteLogToFile {
}
