/*
 * Fetcher for preview homework (type 16): the int goes out as user_id and the string as batch_id.
 */
package com.obteria.macyandlarry.business.homework;

import com.obteria.macyandlarry.R;

/**
 * 预习作业（16）：按用户和批次拉取
 */
public class HomeworkDetailFetcher extends HomeworkFetcher {

    public HomeworkDetailFetcher() {
        super(R.string.url_homework_detail, "user_id", "batch_id");
    }
}
