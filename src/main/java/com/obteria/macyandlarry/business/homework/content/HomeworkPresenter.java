/*
 * Loads homework lists through HomeworkContentSource and writes the results straight into
 * wrapper.items. Both page loads build one Observable chain (cache or current items first, then
 * newer or older server items), pass each emitted page through withStatus to attach submit status,
 * run that work on the io scheduler and apply the result on the main thread. On the first page
 * every emission clears the list before adding; the next page only appends. refreshItems and
 * refreshItemStatus later update items in place and then call notifyDataChanged.
 */
package com.obteria.macyandlarry.business.homework.content;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 作业列表的加载。结果写入 wrapper.items（就地修改，列表适配器持有同一个 List）
 */
public class HomeworkPresenter {

    private final HomeworkContentSource repository;
    private final HomeworkListView view;
    private final int pageSize;

    public HomeworkPresenter(HomeworkContentSource repository, HomeworkListView view) {
        this.repository = repository;
        this.view = view;
        // Page size is read from a string resource; a non-numeric value makes Integer.valueOf
        // throw in the constructor.
        pageSize = Integer.valueOf(UxinApplication.getContext().getString(R.string.homework_page_data_num));
    }

    /**
     * 首页：本地缓存的第一页（loadLocal）或当前列表，加上服务器上比它新的，替换整个列表
     */
    public Subscription loadFirstPage(boolean loadLocal, CircleListWapper<HWContent> wrapper, final int type) {
        // The copy is a snapshot, so clearing wrapper.items in onNext does not change the list
        // handed to loadNewerContents.
        Observable<List<HWContent>> current = loadLocal ? repository.loadCachedContents(0, pageSize)
                : Observable.just((List<HWContent>) new ArrayList<HWContent>(wrapper.items));
        return load(current.concatMap(new Func1<List<HWContent>, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(List<HWContent> cached) {
                // A null cache becomes an empty list, so loadNewerContents never receives null.
                return repository.loadNewerContents(cached != null ? cached : new ArrayList<HWContent>(), type);
            }
        }), wrapper, true);
    }

    /**
     * 下一页：本地缓存的下一页（loadLocal），再接上服务器上比列表末尾更早的，追加到列表后
     */
    public Subscription loadNextPage(boolean loadLocal, final CircleListWapper<HWContent> wrapper, final int type) {
        // Integer division picks the page: with pageSize 10, 20 items and 25 items both ask for
        // page 2.
        Observable<List<HWContent>> current = loadLocal ? repository.loadCachedContents(wrapper.items.size() / pageSize, pageSize)
                : Observable.just((List<HWContent>) null);
        return load(current.concatMap(new Func1<List<HWContent>, Observable<List<HWContent>>>() {
            @Override
            public Observable<List<HWContent>> call(List<HWContent> cached) {
                // cached is null here when loadLocal is false.
                return repository.loadOlderContents(cached, wrapper, type);
            }
        }), wrapper, false);
    }

    private Subscription load(Observable<List<HWContent>> source, final CircleListWapper<HWContent> wrapper, final boolean firstPage) {
        // Called on the caller's thread before subscribing, so the loader appears before the io
        // work starts.
        view.showLoading();
        // concatMap keeps pages in emission order: the status lookup for one page completes before
        // the next page is handled. Everything upstream runs on io and the subscriber on the main
        // thread.
        return source.concatMap(new Func1<List<HWContent>, Observable<List<HWContent>>>() {
                    @Override
                    public Observable<List<HWContent>> call(List<HWContent> list) {
                        return withStatus(list);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<HWContent>>() {
                    @Override
                    public void onCompleted() {
                        // hideLoading comes before the finish or error callback in both terminal
                        // paths.
                        view.hideLoading();
                        view.onLoadFinished(firstPage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onLoadError(toVolleyError(e));
                    }

                    @Override
                    public void onNext(List<HWContent> list) {
                        // Each first-page emission replaces the whole list, so if the chain emits
                        // more than once only the last emission stays visible.
                        if (firstPage) {
                            wrapper.items.clear();
                        }
                        // A null page adds nothing, but on the first page it has already cleared
                        // the list.
                        if (list != null) {
                            wrapper.items.addAll(list);
                        }
                    }
                });
    }

    /**
     * 随页面一起查询提交/批阅状态并写入这一页的作业
     */
    private Observable<List<HWContent>> withStatus(final List<HWContent> list) {
        // Null or empty pages skip the status query and pass through unchanged.
        if (list == null || list.isEmpty()) {
            return Observable.just(list);
        }
        // take(1) uses only the first status reply, so this inner Observable completes and
        // concatMap can continue.
        return repository.loadContentStatus(messageIds(list)).take(1)
                .map(new Func1<HWContentStatus, List<HWContent>>() {
                    @Override
                    public List<HWContent> call(HWContentStatus status) {
                        // Status is first recorded by the source, then copied onto this page's
                        // items in place.
                        repository.fillSubmitStatus(status);
                        repository.applyStatusToContents(list, status);
                        return list;
                    }
                })
                .onErrorReturn(new Func1<Throwable, List<HWContent>>() {
                    @Override
                    public List<HWContent> call(Throwable e) {
                        // 状态查询失败时照常显示这一页
                        return list;
                    }
                });
    }

    /**
     * Joins message_id values with commas: ids m1, m2, m3 give "m1,m2,m3".
     */
    private static String messageIds(List<HWContent> items) {
        StringBuilder ids = new StringBuilder();
        for (HWContent item : items) {
            ids.append(ids.length() > 0 ? "," : "").append(item.message_id);
        }
        return ids.toString();
    }

    /**
     * 页面可见时清除该类型的新消息标记
     */
    public void onVisible(int type) {
        // clearMessages runs only when the source reports local messages of this type.
        if (repository.hasLocalMessages(type)) {
            repository.clearMessages(type);
        }
    }

    /**
     * 从网页返回后重新拉取这些作业（按类型：18 在线作答、16 预习、21 微课），替换列表中的同一条
     */
    public void refreshItems(final CircleListWapper<HWContent> wrapper, List<HWContent> items) {
        // Each item starts its own request; they run independently and may finish in any order.
        for (HWContent item : items) {
            Observable<List<HWContent>> source;
            // The type selects the loader; each gets 0 as the int argument and the item's
            // batch_id. Other types are skipped.
            switch (item.getMessage_type()) {
                case 18:
                    source = repository.loadRemoteContents(0, item.batch_id);
                    break;
                case 16:
                    source = repository.loadHomeworkDetails(0, item.batch_id);
                    break;
                case 21:
                    source = repository.loadCourseContents(0, item.batch_id);
                    break;
                default:
                    continue;
            }
            // Only the first emitted list is used; an error is reported per item through
            // onLoadError.
            source.take(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<HWContent>>() {
                        @Override
                        public void call(List<HWContent> fresh) {
                            // Fresh items are merged into the shown list on the main thread, then
                            // the view is told to redraw.
                            repository.mergeContents(wrapper.items, fresh);
                            view.notifyDataChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            view.onLoadError(toVolleyError(e));
                        }
                    });
        }
    }

    /**
     * 查询这些作业的提交/批阅状态并写回列表；save 为 true 时同时存入本地缓存
     */
    public void refreshItemStatus(final CircleListWapper<HWContent> wrapper, List<HWContent> items, final boolean save) {
        // Status is requested once for all given items as one comma-joined id string.
        repository.loadContentStatus(messageIds(items)).take(1)
                .doOnNext(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        // Recording and optional saving run on the io thread, before the result
                        // switches to the main thread.
                        repository.fillSubmitStatus(status);
                        // Saving needs a non-null status with content; fillSubmitStatus is called
                        // even when status is null.
                        if (save && status != null && status.hasContent()) {
                            repository.saveStatuses(status.hw_msgs);
                        }
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HWContentStatus>() {
                    @Override
                    public void call(HWContentStatus status) {
                        // Applied to every shown item, not only to the ones passed in.
                        repository.applyStatusToContents(wrapper.items, status);
                        view.notifyDataChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.onLoadError(toVolleyError(e));
                    }
                });
    }

    /**
     * Unwraps a VolleyError given directly or as the cause, such as the RuntimeException
     * HomeworkFetcher.request throws; any other error is wrapped in a new VolleyError with the
     * same message.
     */
    private static VolleyError toVolleyError(Throwable e) {
        if (e instanceof VolleyError) {
            return (VolleyError) e;
        }
        if (e.getCause() instanceof VolleyError) {
            return (VolleyError) e.getCause();
        }
        return new VolleyError(e.getMessage(), e);
    }
}
