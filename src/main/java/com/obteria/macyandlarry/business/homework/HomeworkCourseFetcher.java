/*
 * Fetcher for micro-course homework (type 21): the int goes out as class_id and the string as
 * batch_id.
 */
package com.obteria.macyandlarry.business.homework;

import com.obteria.macyandlarry.R;

/**
 * 微课（21）：按班级和批次拉取
 */
public class HomeworkCourseFetcher extends HomeworkFetcher {

    public HomeworkCourseFetcher() {
        super(R.string.url_homework_course, "class_id", "batch_id");
    }
}
