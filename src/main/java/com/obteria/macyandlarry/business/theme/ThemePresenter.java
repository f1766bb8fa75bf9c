/*
 * Drives the theme screens by turning each user action into a repository call and reporting the
 * outcome to the view. Most actions follow one path: show loading, run the repository Observable
 * on the io scheduler, apply local side effects in doOnNext steps on that same background thread,
 * then switch to the main thread where the subscriber hides loading and calls a view callback. For
 * Boolean results, false is reported through showError with an empty VolleyError, and thrown
 * errors go through errorMessage. The MessageTheme objects and list wrappers passed in are mutated
 * in place on the background thread before the view is notified.
 */
package com.obteria.macyandlarry.business.theme;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.business.base.BasePresenter;
import com.obteria.macyandlarry.business.cache.ThemeCacheWriter;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThemePresenter extends BasePresenter {
    /**
     * The screen that receives loading state, errors and result callbacks; each callback below is
     * invoked from the main-thread subscriber.
     */
    private ThemeView view;
    /**
     * Source of the remote Observables and the local store updates; the doOnNext steps call it on
     * the io thread.
     */
    private ThemeRepository repository;

    /**
     * Both collaborators go to BasePresenter and are also kept in this class's fields so the
     * methods here can reach them directly.
     */
    public ThemePresenter(ThemeRepository repository, ThemeView view) {
        super(repository, view);
        this.repository = repository;
        this.view = view;
    }

    // Returns the received themes that are not already in the original list
    private List<MessageTheme> excludeExisting(List<MessageTheme> original, List<MessageTheme> receive) {
        // A null list on either side skips filtering and hands back receive unchanged, which may
        // itself be null.
        if (original == null || receive == null)
            return receive;

        // Matching relies on contains, so MessageTheme equality decides what counts as existing.
        // For example, original [a, b] and receive [b, c, c] give [c, c], because duplicates
        // inside receive are not collapsed.
        List<MessageTheme> exclude = new ArrayList<>();
        for (MessageTheme theme : receive) {
            if (!original.contains(theme)) {
                exclude.add(theme);
            }
        }

        return exclude;
    }

    /**
     * Passes straight through to the repository with no scheduling, so it runs on the caller's
     * thread.
     */
    public String translate(String api) {
        return repository.translate(api);
    }

    public void loadTemplates() {
        // Unlike the other actions, this one does not call showLoading first, and onError only
        // reports the error.
        repository.fetchTemplates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TemplateContent>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(List<TemplateContent> categories) {
                        view.hideLoading();
                        // The fetched template list goes to the view unchanged.
                        view.showTemplates(categories);
                    }
                });
    }

    public void markExcellent(final MessageTheme theme) {
        // Loading is shown before subscribing, so every path below must hide it again in onNext or
        // onError.
        view.showLoading();
        repository.markExcellent(theme.id).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The in-memory flag is set only on a true server result, so a false
                        // result leaves the theme exactly as it was.
                        if (aBoolean)
                            theme.is_excellent = 1;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // This second step runs after the flag change on the same background
                        // thread, because both are chained before observeOn.
                        if (aBoolean)
                            repository.markExcellentLocal(theme.id);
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
                        // A false result is treated as a failure and shown as an empty VolleyError
                        // rather than a specific message.
                        view.hideLoading();
                        if (aBoolean)
                            view.onExcellentMarked();
                        else
                            view.showError(new VolleyError());
                    }
                });
    }

    public void addComment(final MessageTheme theme, ThemeComment comment) {
        view.showLoading();
        // The server returns the stored comment, and that returned object, not the argument, is
        // what gets saved and added to the theme.
        repository.addComment(comment)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment themeComment) {
                        // If saving locally throws, the next step is skipped and the error reaches
                        // onError, so the theme's list is not changed.
                        repository.saveComment(themeComment);
                    }
                })
                .doOnNext(new Action1<ThemeComment>() {
                    @Override
                    public void call(ThemeComment themeComment) {
                        // The theme's comment list is changed on the io thread before the view
                        // hears of it through onCommentAdded.
                        theme.commentList.add(themeComment);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ThemeComment>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.d("on completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(ThemeComment themeComment) {
                        view.hideLoading();
                        view.onCommentAdded();
                    }
                })
        ;
    }

    public void addLike(final MessageTheme theme, ThemeLike like) {
        view.showLoading();
        // Mirrors addComment: the like returned by the server is saved locally first and then
        // appended to the theme's like list.
        repository.addLike(like).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ThemeLike>() {
                    @Override
                    public void call(ThemeLike themeLike) {
                        repository.saveLike(themeLike);
                    }
                })
                .doOnNext(new Action1<ThemeLike>() {
                    @Override
                    public void call(ThemeLike themeLike) {
                        theme.likeList.add(themeLike);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ThemeLike>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(ThemeLike themeLike) {
                        view.hideLoading();
                        view.onLikeAdded();
                    }
                });
    }

    public void forwardTheme(MessageTheme theme, String forwardIds) {
        view.showLoading();
        // Only the server is involved here; no local store or theme field is updated on success.
        repository.forwardTheme(theme, forwardIds)
                .subscribeOn(Schedulers.io())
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
                        if (aBoolean)
                            view.onForwarded();
                        else
                            view.showError(new VolleyError());
                    }
                });
    }

    public void refreshCircleThemes(final String circleId, final CircleListWapper<MessageTheme> wapper) {
        view.showLoading();
        // Each step depends on the previous remote delete succeeding, and a false result skips
        // both local steps and ends in showError.
        repository.deleteCircleRemote(circleId)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The local delete runs before the cache write; in the reverse order the
                        // delete would run after the new themes were written.
                        if (aBoolean)
                            repository.deleteCircleLocal(circleId);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            repository.cacheCircleThemes(wapper);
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
                        if (aBoolean)
                            view.onCircleRefreshed();
                        else
                            view.showError(new VolleyError());
                    }
                });
    }

    public void markThemesRead(final List<MessageTheme> themes) {
        view.showLoading();
        // The three steps after the remote call all work on the same themes list, in order: local
        // theme records, then each object's status, then local message records.
        repository.markRead(themes)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Each theme is marked read locally by both its own id and its
                            // message_id.
                            for (MessageTheme theme : themes)
                                repository.markThemeReadLocal(theme.id, theme.message_id);
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            for (MessageTheme theme : themes)
                                theme.updateStatus();
                        }
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // The remote result is only the starting value. When it is true, each
                        // theme's local message update runs and can turn it into false. If the list
                        // is empty, the result is just the remote one.
                        boolean result = aBoolean;
                        if (aBoolean) {
                            for (MessageTheme theme : themes)
                                result &= repository.markMessageReadLocal(theme.message_id);
                        }
                        return result;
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
                        // The combined Boolean goes to the view as-is, so a false result here is
                        // not turned into showError.
                        view.onThemesRead(aBoolean);
                    }
                });
    }

    public void loadThemes(final boolean reset, String ids, final CircleListWapper<MessageTheme> wapper) {
        // reset only controls the loading indicator; a non-reset load such as a refresh or append
        // shows no loading and hides none.
        if (reset)
            view.showLoading();
        repository.fetchThemes(ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (reset)
                            view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (reset)
                            view.hideLoading();
                        // The Boolean emitted by fetchThemes is passed to the view unchanged.
                        view.showThemes(aBoolean);
                    }
                });
    }

    public void loadPagedThemes(final boolean reset, final String messageId, final String filterId, final CircleListWapper<MessageTheme> wapper) {
        // A reset empties the wrapper before the offset is read, so the fetch starts at offset 0.
        if (reset) {
            view.showLoading();
            wapper.items.clear();
        }
        // The page offset is the number of items already held. For example, with 20 items shown
        // the request asks for themes from offset 20.
        repository.fetchPagedThemes(messageId, wapper.items.size(), filterId).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> list) {
                        // Cache the fetched page, then append the stored themes not yet shown
                        if (list != null && list.size() > 0) {
                            // The page is written through the cache writer first, and the themes
                            // shown are then read back from local storage rather than taken from
                            // the response.
                            new ThemeCacheWriter().write(list, 1);
                            // This reads the stored themes for the same message and filter from
                            // the current item count onward, so what was just cached can be picked
                            // up.
                            List<MessageTheme> newList = new MessageThemeDao().listThemesForMessage(messageId, wapper.items.size(), filterId);
                            // Themes already in the wrapper are filtered out so a re-read does not
                            // add duplicates. For example, with items [a, b] and a read-back of
                            // [b, c], only c is appended.
                            List<MessageTheme> excludeList = excludeExisting(wapper.items, newList);
                            wapper.addOldData(excludeList);
                        }
                    }
                })
                .doOnNext(new Action1<List<MessageTheme>>() {
                    @Override
                    public void call(List<MessageTheme> list) {
                        // Paging is reset for every emission, including an empty or null page, and
                        // always after the cache work above.
                        repository.resetPaging(messageId);
                    }
                })
                .map(new Func1<List<MessageTheme>, Boolean>() {
                    @Override
                    public Boolean call(List<MessageTheme> messageThemes) {
                        // The view receives true only when the repository emitted a null list; an
                        // empty list maps to false.
                        return messageThemes == null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (reset)
                            view.hideLoading();
                        view.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Loading is hidden only if this call showed it, which keeps the indicator
                        // balanced for appended pages.
                        if (reset)
                            view.hideLoading();
                        view.onPagedThemesLoaded(aBoolean);
                    }
                });
    }

    public void unmarkExcellent(final MessageTheme theme) {
        view.showLoading();
        // Mirrors markExcellent: on a true result the in-memory flag is cleared to 0 and then the
        // local record is unmarked.
        repository.unmarkExcellent(theme.id).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            theme.is_excellent = 0;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            repository.unmarkExcellentLocal(theme.id);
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
                        if (aBoolean)
                            view.onExcellentUnmarked();
                        else
                            view.showError(new VolleyError());
                    }
                });
    }

    public void removeComment(final MessageTheme theme, final ThemeComment comment) {
        view.showLoading();
        // The server delete is keyed by comment_id, and the same id is used for the local delete
        // below.
        repository.removeComment(comment.comment_id)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            theme.removeComment(comment);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            repository.removeCommentLocal(comment.comment_id);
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
                        if (aBoolean)
                            view.onCommentRemoved();
                        else
                            view.showError(new VolleyError());
                    }
                });
    }

    public void removeLike(final MessageTheme theme, final ThemeLike like) {
        view.showLoading();
        // The like is identified remotely and locally by its digid.
        repository.removeLike(like.digid)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            repository.removeLikeLocal(like.digid);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            theme.likeList.remove(like);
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
                        if (aBoolean)
                            view.onLikeRemoved();
                        else
                            view.showError(new VolleyError());
                    }
                });
    }

    public void removeTheme(String themeId) {
        // The delete is called directly, with no schedulers, no loading state and no view
        // callback.
        repository.deleteTheme(themeId);
    }
}
