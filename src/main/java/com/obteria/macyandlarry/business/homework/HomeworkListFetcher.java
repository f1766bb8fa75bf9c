/*
 * Fetcher for online-answer homework (type 18): the int goes out as class_id and the string as
 * batch_id.
 */
package com.obteria.macyandlarry.business.homework;

import com.obteria.macyandlarry.R;

/**
 * 在线作答作业（18）：按班级和关键字（批次）拉取
 */
public class HomeworkListFetcher extends HomeworkFetcher {

    public HomeworkListFetcher() {
        super(R.string.url_homework_list, "class_id", "batch_id");
    }
}
