package com.obteria.macyandlarry.util.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obteria.macyandlarry.pojo.ResFileEntity;
import com.obteria.macyandlarry.util.DownloadUtils;
import com.obteria.macyandlarry.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网页音频缓存到本地(FileUtil.getWebAudioByUrl 的位置); 回调在主线程
 */
public class AudioCacheUtil {

    /** 下载失败的错误码 */
    public static final int ERROR_DOWNLOAD = 1;

    /** 逗号分隔的音频地址拆成列表, 忽略空项 */
    public List<ResFileEntity> audioUrlParser(String urls) {
        List<ResFileEntity> files = new ArrayList<ResFileEntity>();
        if (urls == null) {
            return files;
        }
        for (String url : urls.split(",")) {
            if (url.trim().length() > 0) {
                ResFileEntity entity = new ResFileEntity();
                entity.url = url.trim();
                files.add(entity);
            }
        }
        return files;
    }

    /** 下载一个音频, 已缓存时直接成功 */
    public void downloadSingleAudio(Context context, String url, BaseStatusListener listener) {
        List<String> urls = new ArrayList<String>();
        urls.add(url);
        downloadNext(context, urls, listener);
    }

    /** 依次下载逗号分隔的多个音频, 全部完成后成功, 任一失败即出错 */
    public void downloadAudioFiles(Context context, String urls, BaseStatusListener listener) {
        List<String> list = new ArrayList<String>();
        for (ResFileEntity entity : audioUrlParser(urls)) {
            list.add(entity.url);
        }
        downloadNext(context, list, listener);
    }

    private void downloadNext(final Context context, final List<String> urls, final BaseStatusListener listener) {
        while (!urls.isEmpty() && FileUtil.checkWebAudioByUrl(urls.get(0))) {
            urls.remove(0);
        }
        if (urls.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
            return;
        }
        String url = urls.remove(0);
        File target = new File(FileUtil.getWebAudioByUrl(url));
        DownloadUtils.getInstance().download(context, url, target.getParent(), target.getName(), new DownloadUtils.CallBack() {
            @Override
            public void onStart(int size) {
            }

            @Override
            public void onProcess(int size) {
            }

            @Override
            public void onSuccess(File file) {
                downloadNext(context, urls, listener);
            }

            @Override
            public void onFailure(String err) {
                listener.onError(ERROR_DOWNLOAD);
            }
        });
    }
}
