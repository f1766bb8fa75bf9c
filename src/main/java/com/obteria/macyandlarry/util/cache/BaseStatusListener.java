package com.obteria.macyandlarry.util.cache;

/**
 * 下载或播放完成/出错的回调(在主线程)
 */
public interface BaseStatusListener {
    void onSuccess();

    /** errorCode: 播放器或下载的错误码 */
    void onError(int errorCode);
}
