/*
 * Downloads a URL to a file, starting a new thread for each call, and posts every callback to the
 * main looper. Each download has a Task whose cancelled flag both stops the copy loop and drops
 * callbacks still queued. Only the newest download is kept in current, so cancle() reaches only
 * that one. Callbacks run in this order: onStart, then throttled onProcess, then a final onProcess
 * with onSuccess, or onFailure on any error.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程下载文件, 回调在主线程. 大小和进度的单位是字节
 */
public class DownloadUtils {

    private static final DownloadUtils instance = new DownloadUtils();

    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which thread called
     * download.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 正在进行的下载, cancle() 取消它 */
    private volatile Task current;

    public interface CallBack {
        void onStart(int size);

        void onProcess(int size);

        void onSuccess(File file);

        void onFailure(String err);
    }

    private static class Task {
        /**
         * Volatile because it is set on the caller's thread and read by both the worker thread and
         * the main thread.
         */
        volatile boolean cancelled;
    }

    public static DownloadUtils getInstance() {
        return instance;
    }

    /** 取消当前下载: 不再回调, 已写的部分文件删除 */
    public void cancle() {
        Task task = current;
        if (task != null) {
            task.cancelled = true;
        }
    }

    /** 把 url 下载为 dirPath 下的 fileName(覆盖同名文件) */
    public void download(Context context, final String url, final String dirPath, final String fileName, final CallBack callBack) {
        final Task task = new Task();
        // Replaces any earlier task, so an older download keeps running but can no longer be
        // cancelled.
        current = task;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = FileUtil.createFile(dirPath, fileName);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200, such as 404, goes to the catch, and onFailure
                    // receives text like "HTTP 404".
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length, and onStart
                    // receives that value unchanged.
                    final int total = conn.getContentLength();
                    post(task, new Runnable() {
                        public void run() {
                            callBack.onStart(total);
                        }
                    });
                    int done = 0;
                    long lastPost = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        // The flag is checked after each read, so once a cancel is seen, the chunk
                        // just read is not written.
                        while ((len = in.read(buffer)) != -1 && !task.cancelled) {
                            out.write(buffer, 0, len);
                            done += len;
                            // Progress is posted at most about every 100 ms. Because lastPost
                            // starts at 0, the first chunk always posts.
                            if (System.currentTimeMillis() - lastPost >= 100) {
                                lastPost = System.currentTimeMillis();
                                // Copied into a final local because the anonymous Runnable can
                                // only capture final values, while done keeps changing.
                                final int progress = done;
                                post(task, new Runnable() {
                                    public void run() {
                                        callBack.onProcess(progress);
                                    }
                                });
                            }
                        }
                    }
                    // A cancelled download deletes its partial file and returns without any
                    // callback; the finally block still runs.
                    if (task.cancelled) {
                        file.delete();
                        return;
                    }
                    final int size = done;
                    post(task, new Runnable() {
                        public void run() {
                            // A final onProcess with the full byte count is sent because the
                            // throttle may have skipped the last chunks.
                            callBack.onProcess(size);
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e("download " + url + ": " + e.getMessage());
                    // On any failure, including timeouts, the file created at the start is
                    // removed, whether it is empty or partial.
                    file.delete();
                    post(task, new Runnable() {
                        public void run() {
                            callBack.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // current is cleared only if no newer download has already replaced this task.
                    if (current == task) {
                        current = null;
                    }
                }
            }
        }).start();
    }

    /** 未取消时在主线程执行 */
    private void post(final Task task, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again on the main thread, so a cancel made after the post
                // was queued still suppresses the callback.
                if (!task.cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
