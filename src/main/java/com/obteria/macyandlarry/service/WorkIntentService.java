/*
 * Runs queued background work through JobIntentService under one fixed job id. For type 1 it
 * replays two synthetic frames through ListenterClient.handleFrame, one after the other on the
 * work thread. Type 1 goes to MessageGroupSync and type 17 to SchoolMessageSync.
 */
package com.obteria.macyandlarry.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import org.json.JSONObject;

/**
 * 后台任务: type 1 为网络恢复重连后, 补拉断网期间的消息和学校号消息
 */
public class WorkIntentService extends JobIntentService {
    /**
     * JobIntentService requires every enqueue for this class to use the same id.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, WorkIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents with no type, or with any other type, do nothing.
        if (intent.getIntExtra("type", 0) == 1) {
            try {
                ListenterClient.handleFrame(this, new JSONObject().put("type", 1));
                ListenterClient.handleFrame(this, new JSONObject().put("type", 17));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
