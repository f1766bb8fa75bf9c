/*
 * Two actions a micro-lesson homework row can trigger on its HWContent.
 */
package com.obteria.macyandlarry.adapter.history;

import com.obteria.macyandlarry.entity.HWContent;

/**
 * 微课作业列表：打开作业内容或带回调地址打开
 */
public interface HomeworkItemListener {

    void openAttachment(HWContent content);

    void openCallback(HWContent content);
}
