/*
 * Runs each LeaveDataSource call off the main thread through run, which shows progress, executes
 * the call on io and delivers the result on the main thread. Results update the caller's objects
 * in place (the wapper list, a theme's status fields or its comment list) and then tell the view
 * to redraw. A false result from the source is reported as an empty VolleyError. The loader keeps
 * no paging state; the next offset is always the current list size.
 */
package com.obteria.macyandlarry.business.leave.list;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 请假列表的 presenter: 分页加载假条, 审批、销假, 评论的发表和删除
 */
public class LeaveListLoader extends BasePresenter {

    private final LeaveDataSource source;
    private final LeaveHistoryView view;

    public LeaveListLoader(LeaveDataSource source, LeaveHistoryView view) {
        super(source, view);
        this.source = source;
        this.view = view;
    }

    /** 加载 wapper 之后的一页, 追加到 wapper */
    public Subscription load(final CircleListWapper<MessageTheme> wapper) {
        // Offset is taken on the calling thread before the background call: with 20 themes loaded,
        // loading starts at offset 20.
        final int offset = wapper.items.size();
        return run(() -> source.loadThemes(offset), themes -> {
            wapper.addOldData(themes);
            // A page shorter than PAGE_SIZE (10) ends the list: 7 themes set isEndPage, exactly 10
            // do not.
            view.onLoadComplete(themes.size() < LeaveDataSource.PAGE_SIZE);
        });
    }

    public void accept(MessageTheme theme) {
        postStatus(theme, LeaveDataSource.STATUS_ACCEPT);
    }

    public void refuse(MessageTheme theme) {
        postStatus(theme, LeaveDataSource.STATUS_REFUSE);
    }

    public void release(MessageTheme theme) {
        postStatus(theme, LeaveDataSource.STATUS_RELEASE);
    }

    private void postStatus(final MessageTheme theme, final int status) {
        run(() -> source.postStatus(theme.id, status), ok -> {
            // A false result is reported as a generic VolleyError and the in-memory theme stays
            // unchanged.
            if (!ok) {
                view.onLoadError(new VolleyError());
                return;
            }
            // 与 MessageThemeDao.updateLeaveStatus 相同: 销假只改 is_release
            if (status == LeaveDataSource.STATUS_RELEASE) {
                theme.is_release = 1;
            } else {
                theme.leave_status = status;
            }
            view.onLeaveContentChanged();
        });
    }

    public void sendComment(final MessageTheme theme, final ThemeComment draft) {
        run(() -> source.sendComment(draft), comment -> {
            // The stored comment is appended to the in-memory theme, so the list shows it without
            // reloading.
            theme.commentList.add(comment);
            view.onLeaveContentChanged();
        });
    }

    public void deleteComment(final MessageTheme theme, final ThemeComment comment) {
        run(() -> source.deleteComment(comment), ok -> {
            if (!ok) {
                view.onLoadError(new VolleyError());
                return;
            }
            // Removed from memory only after both the server and the local delete succeeded.
            theme.removeComment(comment);
            view.onLeaveContentChanged();
        });
    }

    /** 显示进度, 在后台线程执行 task; 回到主线程关闭进度, 结果交给 onResult, 失败报给界面 */
    private <T> Subscription run(Callable<T> task, final Action1<T> onResult) {
        // showLoading runs on the calling thread; each outcome path calls hideLoading once before
        // its callback.
        view.showLoading();
        // fromCallable sends checked exceptions such as VolleyError to the error callback instead
        // of throwing.
        return Observable.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    view.hideLoading();
                    onResult.call(result);
                }, e -> {
                    view.hideLoading();
                    // errorMessage, inherited from BasePresenter, turns the Throwable into the
                    // VolleyError the view expects.
                    view.onLoadError(errorMessage(e));
                });
    }
}
