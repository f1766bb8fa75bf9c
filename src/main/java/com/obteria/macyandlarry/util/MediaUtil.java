package com.obteria.macyandlarry.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 音频时长
 */
public class MediaUtil {

    /** 本地文件或网络地址的音频时长(毫秒), 读不出时为 0 */
    public static int getVoiceDuration(Context context, String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return Math.max(player.getDuration(), 0);
        } catch (Exception e) {
            LogUtil.e("getVoiceDuration " + path + ": " + e.getMessage());
            return 0;
        } finally {
            player.release();
        }
    }

    /** 毫秒转为秒数文字(四舍五入) */
    public static String calculateDuration(int millis) {
        return String.valueOf((millis + 500) / 1000);
    }

    /** 音频时长的秒数文字 */
    public static String getVoiceLength(Context context, String path) {
        return calculateDuration(getVoiceDuration(context, path));
    }
}
