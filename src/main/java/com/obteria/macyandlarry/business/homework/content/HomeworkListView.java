/*
 * The page HomeworkPresenter drives: loading shown then hidden around each load, followed by
 * either an error or a finish.
 */
package com.obteria.macyandlarry.business.homework.content;

import com.android.volley.VolleyError;

/**
 * 作业列表页
 */
public interface HomeworkListView {

    void showLoading();

    void hideLoading();

    void onLoadError(VolleyError error);

    /**
     * @param firstPage true 为首页（刷新）加载完成，false 为下一页
     */
    void onLoadFinished(boolean firstPage);

    void notifyDataChanged();
}
