/*
 * Loads pages of message themes into a shared CircleListWapper and handles comment and read-state
 * changes for a view. Repository calls run on the io scheduler, and results reach the view on the
 * Android main thread. The list loaders write each fetched batch through ThemeCacheWriter and read
 * a page back into the wrapper. They then call updateContentStatus, which joins the page's submit
 * ids and fetches, caches, applies and saves content status for the wrapper. Comment and read
 * actions change the passed MessageTheme in place and persist it through the repository before
 * notifying the view.
 */
package com.obteria.macyandlarry.business.theme.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.business.cache.ThemeCacheWriter;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.ICircle;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 话题（MessageTheme）列表及评论的 presenter
 */
public class MessageThemePresenter extends BasePresenter {

    /**
     * Source of every observable and every local save, cache and status call in this presenter.
     */
    private final ThemeRepository repository;
    private final ThemeView view;
    private final boolean teacher;
    /**
     * Resolved once in the constructor. Its id is used both as the parent id added to themes and
     * to decide whether a theme was sent by the current user.
     */
    private final User user;

    public MessageThemePresenter(
            ThemeRepository repository,
            ThemeView view
    ) {
        super(repository, view);
        this.repository = repository;
        this.view = view;
        // The user is read once here, so a later change of the logged-in user is not seen by this
        // presenter instance.
        this.user = ProcessUtil.getUser(UxinApplication.getContext());
        this.teacher = user.isTeacher();
    }

    /**
     * 话题延时加载
     */
    public Subscription loadNextPage(
            final CircleListWapper<MessageTheme> wapper

    ) {
        view.showLoading();
        // The current item count is the fetch offset. For example, with 20 themes already shown,
        // the fetch starts at offset 20.
        return repository.fetchThemes(wapper.items.size())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> beanList) {
                        if (beanList != null) {
                            // 更新本地数据源
                            ThemeCacheWriter cacheWriter = new ThemeCacheWriter();
                            // The batch goes into the local cache first; the page added to the
                            // wrapper is then read back through the DAO rather than taken from
                            // beanList directly.
                            cacheWriter.write(beanList, 2);
                            // Reads at most 10 rows from the current size. With 20 items, rows 20
                            // to 29 come back and are appended by addOldData.
                            List<MessageTheme> themes = new MessageThemeDao().listThemesByType(wapper.items.size(), 10);
                            wapper.addOldData(themes);
                            // Starts a separate subscription for content status. Its result is not
                            // part of the Subscription returned here, and it reports to the view
                            // on its own.
                            updateContentStatus(wapper, themes);
                        }
                    }
                })
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> themeList) {
                        // Runs for every emission, including a null list, because the null check
                        // above guards only the cache update.
                        repository.afterRefresh();
                    }
                })
                .map(new Func1<List<MessageTheme>, Boolean>() {
                    @Override
                    public Boolean call(List<MessageTheme> themeList) {
                        // The flag comes from the repository's list, not from the page read from
                        // the DAO, and is passed to onLoadFinished as the bottom marker.
                        return !BeanUtils.noEmptyList(themeList);
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading was shown unconditionally at the start of this method, so it is
                        // hidden on both the error path and the success path.
                        view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean bottom) {
                        view.hideLoading();
                        view.onLoadFinished(bottom);
                    }
                });
    }

    /**
     * 重新加载本页面
     */
    public Subscription reloadThemes(final boolean showLoading, final CircleListWapper<MessageTheme> wapper) {
        // 显示加载
        if (showLoading) {
            this.view.showLoading();
        }
        // The local read from offset 0 is handed to refreshThemes, and only the refreshed list
        // continues down the chain.
        return repository.getThemes(0).subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<MessageTheme>, Observable<List<MessageTheme>>>() {
                    @Override
                    public Observable<List<MessageTheme>> call(List<MessageTheme> themes) {
                        return repository.refreshThemes(themes);
                    }
                })
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> beanList) {
                        if (beanList != null) {
                            // 更新本地数据源
                            ThemeCacheWriter cacheWriter = new ThemeCacheWriter();
                            cacheWriter.write(beanList, 2);
                            // The list is cleared and read again from offset 0, and the rows
                            // returned are added with addOldData.
                            wapper.items.clear();
                            List<MessageTheme> themes = new MessageThemeDao().listThemesByType(0, 10);
                            wapper.addOldData(themes);
                            updateContentStatus(wapper, themes);
                        }
                    }
                })
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> themeList) {
                        // Called after the wrapper has been rebuilt, so the repository sees the
                        // list already reloaded.
                        repository.afterRefresh();
                    }
                })
                .map(new Func1<List<MessageTheme>, Boolean>() {
                    @Override
                    public Boolean call(List<MessageTheme> themeList) {
                        return !BeanUtils.noEmptyList(themeList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden only if this call showed it, which keeps show and hide
                        // calls paired for silent reloads.
                        if (showLoading) {
                            view.hideLoading();
                        }
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean bottom) {
                        if (showLoading) {
                            view.hideLoading();
                        }
                        view.onLoadFinished(bottom);
                    }
                });
    }

    /**
     * 加载更多过往数据
     */
    public Subscription loadMoreThemes(final boolean showLoading, final CircleListWapper<MessageTheme> wapper) {
        // 显示加载
        if (showLoading) {
            this.view.showLoading();
        }
        // Reads local themes from the current count onward. loadThemes then decides whether the
        // network is needed.
        return repository.getThemes(wapper.items.size()).subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<MessageTheme>, Observable<List<MessageTheme>>>() {
                    @Override
                    public Observable<List<MessageTheme>> call(List<MessageTheme> themes) {
                        return loadThemes(themes, wapper);
                    }
                })
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> beanList) {
                        if (beanList != null) {
                            // 更新本地数据源
                            List<MessageTheme> themes;
                            // 已加载超过 50 条时，由缓存写入直接返回要追加的数据
                            if (wapper.items.size() > 50) {
                                ThemeCacheWriter cacheWriter = new ThemeCacheWriter();
                                // For lists past 50 items, the page to append comes back from
                                // writeAndQuery itself instead of a separate DAO query.
                                themes = cacheWriter.writeAndQuery(beanList, 2, 2);
                            } else {
                                ThemeCacheWriter cacheWriter = new ThemeCacheWriter();
                                cacheWriter.write(beanList, 2);
                                // The same paging rule as loadNextPage applies here: with 30
                                // items, rows 30 to 39 are read back.
                                themes = new MessageThemeDao().listThemesByType(wapper.items.size(), 10);
                            }
                            wapper.addOldData(themes);
                            updateContentStatus(wapper, themes);
                        }
                    }
                })
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> themeList) {
                        // Called after the page has been appended, on each emission.
                        repository.afterLoadMore();
                    }
                })
                .map(new Func1<List<MessageTheme>, Boolean>() {
                    @Override
                    public Boolean call(List<MessageTheme> themeList) {
                        // A null or empty list counts as reaching the bottom, the same check used
                        // by reloadThemes and loadNextPage.
                        return !BeanUtils.noEmptyList(themeList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (showLoading) {
                            view.hideLoading();
                        }
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean bottom) {
                        if (showLoading) {
                            view.hideLoading();
                        }
                        view.onLoadFinished(bottom);
                    }
                });
    }

    /**
     * 本地有数据时直接使用，否则从 repository 加载更多
     */
    @Nullable
    private Observable<List<MessageTheme>> loadThemes(List<MessageTheme> themes, final CircleListWapper<MessageTheme> wapper) {
        // A null or empty local result falls through to fetchMoreThemes with the wrapper; any
        // non-empty local list is emitted as is, with no network call.
        if (themes == null || themes.size() == 0) {
            return repository.fetchMoreThemes(wapper);
        } else {
            return Observable.just(themes);
        }
    }

    /**
     * Removes the comment from the in-memory theme and from local storage only when the server
     * result is true. Otherwise the view gets an error.
     */
    public void deleteComment(final MessageTheme theme, final ThemeComment comment) {
        this.view.showLoading();
        repository.deleteComment(comment.comment_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // The in-memory removal happens before the local delete, and both run
                            // on the io thread before the view is told.
                            theme.removeComment(comment);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            repository.deleteLocalComment(comment.comment_id);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        view.hideLoading();
                        if (aBoolean) {
                            view.onCommentDeleted();
                        } else {
                            // A false result goes down the same error path as a failure, using an
                            // empty VolleyError because no server error is available.
                            view.showError(new VolleyError());
                        }
                    }
                });
    }

    /**
     * 标记话题为已读
     */
    public void markThemeRead(final MessageTheme theme) {
        view.showLoading();
        // Loading is shown before the request and hidden on both error and success.
        repository.markRead(theme)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean && theme.is_post_read == 0) {
                            // All three changes apply only when markRead returns true and the theme
                            // was not yet read, so no_read_num goes up once per theme.
                            theme.is_post_read = 1;
                            theme.no_read_num++;
                            // Records the current user's id among the theme's parent ids,
                            // alongside the read flag and counter changes.
                            theme.addParentId(user.getUserId());
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (result) {
                            // The theme is saved whenever the result is true, even if it was
                            // already marked read and nothing changed above.
                            repository.saveTheme(theme);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        view.hideLoading();
                        // A false result only hides loading; no error or callback reaches the
                        // view.
                        if (aBoolean) {
                            view.onThemeRead();
                        }
                    }
                });
    }

    /**
     * 将话题的 submitId 以逗号拼接
     */
    private String joinSubmitIds(List<MessageTheme> themes) {
        // Builds a comma-separated list, skipping empty ids. For example, ids "a", "" and "b" give
        // "a,b". A null or empty list gives "".
        String submitIds = "";
        try {
            if (themes != null && themes.size() > 0) {
                StringBuilder sb = new StringBuilder();
                // Each theme is read through ICircle, so the id comes from getSubmitId.
                for (ICircle icircle : themes) {
                    String submitId = icircle.getSubmitId();
                    if (!TextUtils.isEmpty(submitId)) {
                        sb.append(submitId);
                        sb.append(",");
                    }
                }
                submitIds = sb.toString();
                // Every appended id is followed by a comma, so any non-empty result ends with one
                // trailing comma, which is removed here.
                if (!TextUtils.isEmpty(submitIds) && submitIds.lastIndexOf(",") != -1) {
                    submitIds = submitIds.substring(0, submitIds.length() - 1);
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the method returns whatever string had been assigned
            // by then, which is "" if the failure came before the builder was converted.
            e.printStackTrace();
        }

        return submitIds;
    }

    private void updateContentStatus(final CircleListWapper<MessageTheme> wapper, final List<MessageTheme> themes) {
        // Computed on the caller's thread, which is the io thread when called from the list
        // loaders, and captured for the cache call below.
        final String submitIds = joinSubmitIds(themes);
        Observable.just(submitIds).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<HWContentStatus>>() {
                    @Override
                    public Observable<HWContentStatus> call(String submitIds) {
                        // With no ids there is nothing to query. The empty observable only
                        // completes, so onNext and onContentStatusUpdated are never called.
                        if (TextUtils.isEmpty(submitIds)) {
                            return Observable.empty();
                        }
                        return repository.fetchContentStatus(submitIds);
                    }
                })
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        if (status != null) {
                            // The status is cached under the same joined id string that was sent
                            // in the request.
                            repository.cacheContentStatus(status, submitIds);
                        }
                    }
                })
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        if (status != null) {
                            // Applied to every item in the wrapper, not only the page just loaded,
                            // before the status is saved.
                            repository.applyContentStatus(wapper.items, status);
                        }
                    }
                })
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        if (status != null) {
                            repository.saveContentStatus(status);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HWContentStatus>() {
                    @Override
                    public void onCompleted() {
                        // Completion only logs; the view is notified per status in onNext.
                        LogUtil.d("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors here are shown to the view without hiding loading, since this
                        // method never shows it.
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(HWContentStatus status) {
                        view.onContentStatusUpdated();
                    }
                });
    }

    /**
     * 添加评论
     */
    public Subscription addComment(final MessageTheme theme, final ThemeComment draft) {
        this.view.showLoading();
        // The loading shown here is hidden in both onError and onNext.
        return repository.postComment(draft)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        // The stored comment always takes its display names from the draft,
                        // overwriting whatever postComment returned, before it is added to the
                        // theme's list.
                        comment.true_name = draft.true_name;
                        comment.reply_true_name = draft.reply_true_name;
                        theme.commentList.add(comment);
                    }
                })
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        // Persists the comment after it has been added to the in-memory theme.
                        repository.saveComment(comment);
                    }
                })
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        String sender_id = theme.sender_id;
                        String userId = user.getUserId();
                        // An empty sender_id never matches, so such a theme counts as someone
                        // else's.
                        boolean isMe = !TextUtils.isEmpty(sender_id) && sender_id.equals(userId);
                        // Commenting on one's own theme leaves its read state and parent ids
                        // untouched.
                        if (!isMe) {
                            // 家长评论他人的话题
                            if (user.isParent()) {
                                // 修改阅读状态
                                if (theme.is_post_read == 0) {
                                    // A parent's first comment on an unread theme marks it read
                                    // and bumps no_read_num once. Later comments skip this but
                                    // still add the parent id.
                                    theme.no_read_num++;
                                    theme.is_post_read = 1;
                                }
                                // 加入家长ID
                                theme.addParentId(user.getUserId());
                            }
                        }
                    }
                })
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment comment) {
                        String sender_id = theme.sender_id;
                        String userId = user.getUserId();
                        boolean isMe = !TextUtils.isEmpty(sender_id) && sender_id.equals(userId);
                        if (!isMe) {
                            // Saved for every theme the user did not send, whether or not the
                            // parent branch above changed anything.
                            repository.saveTheme(theme);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ThemeComment>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(ThemeComment messageComment) {
                        view.hideLoading();
                        // Runs once per posted comment after all local updates have finished on
                        // the io thread.
                        view.onCommentAdded();
                    }
                });
    }
}
