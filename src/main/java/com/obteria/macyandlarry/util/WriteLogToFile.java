package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.config.PathConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * 把日志追加到 PathConfig.ROOT_PATH 下 log/ 目录的当天文件, 便于排查长连接等问题
 */
public class WriteLogToFile {

    public static synchronized void saveLogToFile(String msg) {
        Date now = new Date();
        File dir = new File(PathConfig.ROOT_PATH, "log");
        dir.mkdirs();
        File file = new File(dir, StringUtil.getDateStrFromDate(now, "yyyy-MM-dd") + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(StringUtil.getDateStrFromDate(now, "HH:mm:ss.SSS") + " " + msg + "\n");
        } catch (Exception e) {
            LogUtil.e("saveLogToFile: " + e.getMessage());
        }
    }
}
