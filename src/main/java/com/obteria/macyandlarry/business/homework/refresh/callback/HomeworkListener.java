/*
 * Three callbacks a host uses to tell a homework page to load, that data is ready, or to reload.
 */
package com.obteria.macyandlarry.business.homework.refresh.callback;

/**
 * 宿主通知作业页：加载、数据就绪、重新加载
 */
public interface HomeworkListener {

    void loadData();

    void onDataReady();

    void onReload();
}
