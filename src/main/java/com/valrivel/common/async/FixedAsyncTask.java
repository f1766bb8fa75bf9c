/*
 * Runs doInBackground on a shared pool of five daemon threads, so several tasks can run at once.
 * The result is posted to onPostExecute on the main looper. onPreExecute runs synchronously on
 * whichever thread calls execute, before the work is queued.
 */
package com.valrivel.common.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * AsyncTask 的替代：任务在固定大小的线程池中并行执行（不像 AsyncTask.execute 那样串行），
 * onPreExecute / onPostExecute 在主线程回调。
 */
public abstract class FixedAsyncTask<Params, Progress, Result> {

    /**
     * Daemon threads do not keep the JVM alive; every task instance shares this one pool.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FixedAsyncTask");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final FixedAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, that pool task ends and onPostExecute is never posted.
                final Result result = doInBackground(params);
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
