package com.obteria.macyandlarry.util.audiorecord;

import android.content.Context;

import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 录音文件处理
 */
public class RecordFileUtil {

    /** AMR 文件头 "#!AMR\n" */
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    /**
     * 把多段 AMR 录音按顺序接成一个新文件(AppConfig.VOICE_PATH 下): 一个文件头加各段去掉文件头后的音频帧.
     * 失败时返回 null
     */
    public static File mergeARMFiles(Context context, List<String> paths) {
        File merged = FileUtil.createFile(AppConfig.VOICE_PATH, "merge_" + System.currentTimeMillis() + ".amr");
        try (OutputStream out = new FileOutputStream(merged)) {
            out.write(AMR_HEADER);
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                try (InputStream in = new FileInputStream(path)) {
                    if (in.skip(AMR_HEADER.length) != AMR_HEADER.length) {
                        continue;
                    }
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return merged;
        } catch (Exception e) {
            LogUtil.e("mergeARMFiles: " + e.getMessage());
            merged.delete();
            return null;
        }
    }
}
