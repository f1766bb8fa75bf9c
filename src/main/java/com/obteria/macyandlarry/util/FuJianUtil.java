/*
 * Classifies an attachment by comparing its lower-cased filetype against three fixed lists. A null
 * filetype becomes "" and matches none of them. Types are compared without a leading dot, so
 * ".mp4" matches nothing.
 */
package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.entity.TopicAttach;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 附件(fujian)按文件类型分类: 语音, 文档, 视频; 其余按图片处理
 */
public class FuJianUtil {

    private static final List<String> AUDIO = Arrays.asList("amr", "aac", "wav", "m4a");
    /**
     * mp3 is in the document list, not the audio list, so an mp3 attachment counts as isDoc and
     * not isAudio.
     */
    private static final List<String> DOC = Arrays.asList("doc", "docx", "ppt", "pptx", "xls", "xlsx",
            "txt", "pdf", "mp3", "htm", "html");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mov", "avi", "flv");

    private static String type(TopicAttach attach) {
        // Locale.US keeps lower-casing independent of the device language; for example, "MP4"
        // becomes "mp4" even under a Turkish locale.
        return attach.filetype == null ? "" : attach.filetype.toLowerCase(Locale.US);
    }

    public static boolean isAudio(TopicAttach attach) {
        return AUDIO.contains(type(attach));
    }

    public static boolean isDoc(TopicAttach attach) {
        return DOC.contains(type(attach));
    }

    public static boolean isVideo(TopicAttach attach) {
        return VIDEO.contains(type(attach));
    }
}
