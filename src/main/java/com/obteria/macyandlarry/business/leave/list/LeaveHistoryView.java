/*
 * The leave list screen as LeaveListLoader sees it: progress around each call, then an error, a
 * page-complete flag or a content-changed signal.
 */
package com.obteria.macyandlarry.business.leave.list;

import com.android.volley.VolleyError;

/**
 * 请假列表界面(LeaveHistoryActivity)
 */
public interface LeaveHistoryView {

    void showLoading();

    void hideLoading();

    void onLoadError(VolleyError error);

    /** 一页加载完成, isEndPage 为没有更早的假条了 */
    void onLoadComplete(boolean isEndPage);

    /** 假条的审批、销假或评论变了 */
    void onLeaveContentChanged();

    /** 以下三个是界面的刷新回调, 加载器不用 */
    void onRefreshStart();

    void onRefreshEnd();

    void onRetry();
}
