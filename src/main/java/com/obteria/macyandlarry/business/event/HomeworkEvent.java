/*
 * Result of opening a built-in web page; the no-argument constructor leaves success false and
 * extras null.
 */
package com.obteria.macyandlarry.business.event;

import android.os.Bundle;

/**
 * 打开内置网页的结果：成功时 extras 为网页参数，失败时 message 为错误提示
 */
public class HomeworkEvent {
    public boolean success;
    public String message;
    public Bundle extras;

    public HomeworkEvent() {
    }

    /**
     * Sets only extras; success stays false unless assigned afterwards.
     */
    public HomeworkEvent(Bundle extras) {
        this.extras = extras;
    }
}
