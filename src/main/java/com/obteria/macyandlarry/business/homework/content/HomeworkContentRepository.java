/*
 * Serves homework-style message lists as RxJava Observables, combining a local HwContentDao cache
 * with remote fetches. The newer and older loaders call LeaveStatusApi.fetchMessages, sort the
 * result with MessageDispatcher, pick the bucket for the message type (9, 16, 18 or 21), write it
 * to the cache and join it with the list the caller already holds. The other methods copy
 * submission and marking state from an HWContentStatus into in-memory lists, replace list items by
 * message_id, drop items by batch_id, and read or clear per-type flags in AppNewStateDao. The
 * constructor reads the current user once, so userRole reflects whoever was signed in when the
 * repository was built.
 */
package com.obteria.macyandlarry.business.homework.content;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.homework.HomeworkStatusApi;
import com.obteria.macyandlarry.api.message.LeaveStatusApi;
import com.obteria.macyandlarry.business.homework.HomeworkCourseFetcher;
import com.obteria.macyandlarry.business.homework.HomeworkDetailFetcher;
import com.obteria.macyandlarry.business.homework.HomeworkListFetcher;
import com.obteria.macyandlarry.database.AppNewStateDao;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.HwContentDao;
import com.obteria.macyandlarry.database.MessageDispatcher;
import com.obteria.macyandlarry.database.MessageDispatcher.ClassifiedMessages;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

public class HomeworkContentRepository implements HomeworkContentSource {

    /**
     * One DAO instance is shared by all the loaders, so cache writes from the newer and older
     * loaders land in the same store that loadCachedContents reads.
     */
    private final HwContentDao cache = new HwContentDao();
    private Context context;
    /**
     * Fixed at construction and used by loadCachedContents, clearCache and filterNewContents,
     * whereas the newer and older loaders take their message type per call.
     */
    private int contentType;
    /**
     * Sent to fetchMessages on every remote page request, and it decides whether fillSubmitStatus
     * does anything.
     */
    private int userRole;
    private String userId;

    public HomeworkContentRepository(Context context, int contentType) {
        this.context = context;
        this.contentType = contentType;
        // The user is read here only once; fillSubmitStatus reads it again on each call instead of
        // using this snapshot.
        User user = ProcessUtil.getUser(context);
        userId = user.getUserId();
        // 1 = teacher, 0 = parent
        userRole =  user.isTeacher() ?  1 : 0;
    }

    @Override
    public Observable<List<HWContent>> loadCachedContents(int page, int pageSize) {
        // Observable.just evaluates its argument immediately, so the DAO query runs when this
        // method is called, not when it is subscribed; the first argument is an offset, e.g. page
        // 2 with pageSize 10 gives 20.
        return Observable.just(cache.listByTypePage(page * pageSize, contentType));
    }

    @Override
    public Observable<List<HWContent>> loadRemoteContents(int classId, String title) {
        // The fetch runs when subscribed, on the subscribing thread, and its result is sent as a
        // single onNext.
        return Observable.create(new Observable.OnSubscribe<List<HWContent>>() {
            @Override
            public void call(Subscriber<? super List<HWContent>> subscriber) {
                HomeworkListFetcher homeworkListFetcher = new HomeworkListFetcher();
                List<HWContent> result = homeworkListFetcher.request(classId, title, false);
                subscriber.onNext(result);
            }
        });
    }

    @Override
    public Observable<HWContentStatus> loadContentStatus(String messageId) {
        return Observable.create(new Observable.OnSubscribe<HWContentStatus>() {
            @Override
            public void call(Subscriber<? super HWContentStatus> subscriber) {
                // VolleyError is a checked exception from the status call and is passed on through
                // onError, so subscribers see the failure rather than an empty status.
                try {
                    HWContentStatus contentStatus = HomeworkStatusApi.fetchStatus(messageId);
                    subscriber.onNext(contentStatus);
                } catch (VolleyError volleyError) {
                    volleyError.printStackTrace();
                    subscriber.onError(volleyError);
                }
            }
        });
    }

    @Override
    public Observable<List<HWContent>> loadNewerContents(List<HWContent> currentData, int messageType) {

        return Observable.create(new Observable.OnSubscribe<List<HWContent>>() {
            @Override
            public void call(Subscriber<? super List<HWContent>> subscriber) {
                // Stays null whenever the fetch fails or the type has no bucket, which makes the
                // finally block fall back to currentData.
                List<HWContent> latestMessages = null;
                try {
                    String last_message_create_at = null;
                    // The newest held item's create_at is used as the cursor only when that first
                    // item is flagged isNewData; otherwise a null cursor is sent and the request
                    // starts from the top.
                    if (currentData != null && currentData.size() > 0 && currentData.get(0).isNewData()) {
                        last_message_create_at = currentData.get(0).getCreate_at();
                    }
                    // Asks for up to 30 items; the size check below compares against this same 30.
                    List<Message> messages = LeaveStatusApi.fetchMessages(context, messageType, last_message_create_at, 30, 3, 1, userRole, null);
                    ClassifiedMessages classifiedMessages = new MessageDispatcher().classifyMessages(messages);
                    if (classifiedMessages != null) {
                        // Only types 9, 16, 18 and 21 select a bucket; any other type leaves
                        // latestMessages null, so the caller gets back currentData unchanged.
                        switch (messageType) {
                            case 9:
                                latestMessages = classifiedMessages.getHomework();
                                break;
                            case 16:
                                latestMessages = classifiedMessages.getPreview();
                                break;
                            case 18:
                                latestMessages = classifiedMessages.getOnlineHomework();
                                break;
                            case 21:
                                latestMessages = classifiedMessages.getWeike();
                                break;
                        }
                        if (latestMessages != null && latestMessages.size() > 0) {
                            // A full page replaces this type's cache and is returned by itself;
                            // e.g. 30 fetched gives the cache cleared for the type and a list of
                            // those 30, while 12 fetched gives them saved, the old cache trimmed,
                            // and a list of the 12 followed by currentData.
                            if (latestMessages.size() == 30) {
                                cache.deleteByType(messageType);
                                cache.saveAll(latestMessages);
                            } else {
                                cache.saveAll(latestMessages);
                                // clean old cache
                                cache.trimOldByType(messageType);
                                // New items go ahead of the held ones, keeping newest first; if
                                // currentData is null this throws, the catch swallows it and the
                                // finally block still emits the fetched items alone.
                                latestMessages.addAll(currentData);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Falls back to the caller's list, which can itself be null, in which case
                    // null is emitted.
                    if (latestMessages == null || latestMessages.size() == 0) {
                        latestMessages = currentData;
                    }
                    subscriber.onNext(latestMessages);
                    subscriber.onCompleted();

                }
            }
        });

    }

    @Override
    public Observable<List<HWContent>> loadOlderContents(List<HWContent> currentData, CircleListWapper<HWContent> wap, int messageType) {
        // The cursor item is chosen when the method is called, not when subscribed: last of
        // currentData, else last of wap.items, else none; wap must be non-null whenever
        // currentData is null or empty.
        final HWContent hwContent;
        if (currentData != null && currentData.size() > 0) {
            hwContent = currentData.get(currentData.size() - 1);
        } else if (wap.items != null && wap.items.size() > 0) {
            hwContent = wap.items.get(wap.items.size() - 1);
        } else {
            hwContent = null;
        }

        return Observable.create(new Observable.OnSubscribe<List<HWContent>>() {
            @Override
            public void call(Subscriber<? super List<HWContent>> subscriber) {
                List<HWContent> older = null;
                try {
                    String last_message_create_at = null;
                    if (hwContent != null) {
                        last_message_create_at = hwContent.getCreate_at();
                    }
                    // Pages of 10, with a cursor taken from the oldest held item.
                    List<Message> messages = LeaveStatusApi.fetchMessages(context, messageType, last_message_create_at, 10, 3, 0, userRole, null);
                    ClassifiedMessages classifiedMessages = new MessageDispatcher().classifyMessages(messages);
                    if (classifiedMessages != null) {
                        switch (messageType) {
                            case 9:
                                older = classifiedMessages.getHomework();
                                break;
                            case 16:
                                older = classifiedMessages.getPreview();
                                break;
                            case 18:
                                older = classifiedMessages.getOnlineHomework();
                                break;
                            case 21:
                                older = classifiedMessages.getWeike();
                                break;
                        }
                        if (older != null && older.size() > 0) {
                            // Older pages are written to the cache only while needsTrim reports
                            // false for this type; once it reports true, deeper pages are returned
                            // but not stored.
                            if (!cache.needsTrim(messageType)) {
                                cache.saveAll(older);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("load old data error!");
                } finally {
                    // The held items come first and the older ones follow, e.g. current [A, B] and
                    // older [C, D] emit [A, B, C, D].
                    if (older != null && older.size() > 0) {
                        if (currentData!=null&&currentData.size()>0) {
                            older.addAll(0, currentData);
                        }
                        subscriber.onNext(older);
                        subscriber.onCompleted();
                    } else if (currentData != null && currentData.size() > 0) {
                        subscriber.onNext(currentData);
                        subscriber.onCompleted();
                    } else {
                        // The only path here that ends in onError: nothing older was fetched and
                        // the caller holds nothing.
                        subscriber.onError(new Exception("没有更多数据了"));
                    }
                }
            }
        });
    }

    @Override
    public void clearCache() {
        // Delegates to trimIfNeeded for this repository's own type, leaving the rest of the cache
        // as it is.
        cache.trimIfNeeded(contentType);
    }

    @Override
    public void clearMessages(int type) {
        AppNewStateDao appNewStateDao = new AppNewStateDao(context);
        // Resets the per-type flag that hasLocalMessages reads.
        appNewStateDao.clearState(type);
    }

    /**
     * For non-teachers, sets is_submit on each hw_msgs entry to 1 when any id from
     * FriendDao.getAllUserIds appears in submitter_ids or parent_ids, else 0; teachers' statuses
     * are left untouched and the method returns false in every case.
     */
    @Override
    public boolean fillSubmitStatus(HWContentStatus contentStatus) {
        if (contentStatus != null && contentStatus.hasContent()) {
            // only non-teachers mark whether one of their related users has submitted
            if (userRole != 1) {
                try {
                    List<HWContentStatus.HwMsgsEntity> statuses = contentStatus.hw_msgs;

                    FriendDao friendDao = new FriendDao();
                    List<String> allUserId = null;
                    // Read fresh here rather than from the constructor's snapshot.
                    User user = ProcessUtil.getUser(context);
                    for (int i = 0; i < statuses.size(); i++) {
                        boolean ifsubmit = false;
                        HWContentStatus.HwMsgsEntity entry = statuses.get(i);
                        // The id list is fetched again for every entry; since size() is never
                        // negative, only the null check decides, and a null list leaves that
                        // entry's is_submit as it was.
                        if ((allUserId = friendDao.getAllUserIds(context,user)) != null && allUserId.size() >= 0) {
                            for (int i1 = 0; i1 < allUserId.size(); i1++) {
                                // Matching compares whole ids of the comma-separated id strings.
                                if ((!TextUtils.isEmpty(entry.submitter_ids) && containsId(entry.submitter_ids, allUserId.get(i1)))
                                        || (!TextUtils.isEmpty(entry.parent_ids) && containsId(entry.parent_ids, allUserId.get(i1)))) {
                                    ifsubmit = true;
                                    break;
                                }
                            }
                            // Example: submitter_ids "12, 34" and a user id "34" match after
                            // trimming, so is_submit becomes 1.
                            entry.is_submit = ifsubmit ? 1 : 0;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    /**
     * Splits on commas, trims each part and compares for exact equality, so "1" does not match
     * "7,12" even though "12" contains the character 1.
     */
    private static boolean containsId(String ids, String id) {
        for (String each : ids.split(",")) {
            if (each.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean saveStatuses(List<HWContentStatus.HwMsgsEntity> hw_msgs) {
        // Hands the entries straight to the DAO and reports success regardless of what the DAO
        // did.
        cache.syncSubmissions(hw_msgs);
        return true;
    }


    /**
     * For each status entry, finds the first item in currentData with the same message_id and
     * copies cost, submit count and marking into it; returns false in every case, and currentData
     * must be non-null whenever the status has content.
     */
    @Override
    public boolean applyStatusToContents(List<HWContent> currentData, HWContentStatus contentStatus) {
        if (contentStatus != null && contentStatus.hasContent()) {
            List<HWContentStatus.HwMsgsEntity> statuses = contentStatus.hw_msgs;
            int stuSize = statuses.size();
            int clientSize = currentData.size();
            for (int i = 0; i < stuSize; i++) {
                HWContentStatus.HwMsgsEntity entry = statuses.get(i);
                for (int i1 = 0; i1 < clientSize; i1++) {
                    HWContent wnBookInfo = currentData.get(i1);
                    // The scan stops at the first item of message_type 18, so that item and every
                    // item after it are never updated.
                    if (wnBookInfo.getMessage_type() == 18) {
                        break;
                    }
                    if (wnBookInfo.message_id.equals(entry.message_id)) {
                        wnBookInfo.contentStatus = entry;
                        wnBookInfo.cost_time = StringUtil.parseInt(entry.avg_time);
                        wnBookInfo.submit_num = entry.getSubmitNum();
                        wnBookInfo.is_correct = StringUtil.parseInt(entry.is_marking);
                        // A marked item (is_correct 1) is always shown as submitted, whatever the
                        // server's is_submit says.
                        if (wnBookInfo.is_correct == 1)
                            wnBookInfo.is_submit = 1;
                        else
                            wnBookInfo.is_submit = entry.is_submit;
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces, in place, each item of the whole list whose message_id matches an item of the new
     * list, at its first match only; unmatched new items are not added and the size never changes,
     * e.g. whole [a1, b1, c1] with new [b2, d2] becomes [a1, b2, c1].
     */
    @Override
    public boolean mergeContents(List<HWContent> wnWholeBookInfos, List<HWContent> wnBookInfos) {
        if (wnBookInfos != null && !wnBookInfos.isEmpty()) {
            int clientSize = wnBookInfos.size();
            int ownerSize = wnWholeBookInfos.size();
            for (int i1 = 0; i1 < clientSize; i1++) {
                HWContent wnBookInfo = wnBookInfos.get(i1);
                for (int i = 0; i < ownerSize; i++) {
                    if (wnWholeBookInfos.get(i).message_id.equals(wnBookInfo.message_id)) {
                        wnWholeBookInfos.set(i, wnBookInfo);
                        break;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public List<HWContent> distinctByBatch(List<HWContent> vec) {
        // Keeps the first item of each batch_id in input order; HashSet accepts one null, so of
        // several items with a null batch_id only the first survives, e.g. batches [x, y, x, null,
        // null] keep the first x, the y and the first null.
        List<HWContent> distinct = new ArrayList<>();
        Set<String> set = new HashSet<String>();
        for (HWContent infoAdm : vec) {
            if (set.add(infoAdm.batch_id)) {
                distinct.add(infoAdm);
            }
        }
        return distinct;
    }

    @Override
    public Observable<List<HWContent>> loadHomeworkDetails(int user_id, String batch_id) {
        // Runs the detail request when subscribed and emits its result as one onNext.
        return Observable.create(new Observable.OnSubscribe<List<HWContent>>() {
            @Override
            public void call(Subscriber<? super List<HWContent>> subscriber) {
                HomeworkDetailFetcher homeworkDetailFetcher = new HomeworkDetailFetcher();
                List<HWContent> result = homeworkDetailFetcher.request(user_id, batch_id, false);
                subscriber.onNext(result);
            }
        });
    }

    @Override
    public boolean hasLocalMessages(int type) {
        // True only when the stored state for the type is exactly 1; any type other than 9, 16, 18
        // and 21 returns false without reading the DAO.
        switch (type) {
            case 16: {
                AppNewStateDao appNewStateDao = new AppNewStateDao(context);
                int state = appNewStateDao.getState(16);
                return state == 1 ? true : false;
            }
            case 21: {
                AppNewStateDao appNewStateDao = new AppNewStateDao(context);
                int weike_state = appNewStateDao.getState(21);
                return weike_state == 1 ? true : false;
            }
            case 9: {
                AppNewStateDao appNewStateDao = new AppNewStateDao(context);
                int preview_state = appNewStateDao.getState(9);
                return preview_state == 1 ? true : false;
            }
            case 18: {
                AppNewStateDao appNewStateDao = new AppNewStateDao(context);
                int preview_state = appNewStateDao.getState(18);
                return preview_state == 1 ? true : false;
            }
        }
        return false;
    }

    /**
     * Same in-place replacement by message_id as mergeContents: size unchanged, unmatched new
     * items dropped, false returned.
     */
    @Override
    public boolean mergeLatestContents(List<HWContent> wnWholeBookInfos, List<HWContent> wnBookInfos) {
        if (wnBookInfos != null && !wnBookInfos.isEmpty()) {
            int clientSize = wnBookInfos.size();
            int ownerSize = wnWholeBookInfos.size();
            for (int i1 = 0; i1 < clientSize; i1++) {
                HWContent wnBookInfo = wnBookInfos.get(i1);
                for (int i = 0; i < ownerSize; i++) {
                    if (wnWholeBookInfos.get(i).message_id.equals(wnBookInfo.message_id)) {
                        wnWholeBookInfos.set(i, wnBookInfo);
                        break;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Observable<List<HWContent>> loadCourseContents(int classId, String dateTime) {
        // Runs the course request when subscribed and emits its result as one onNext.
        return Observable.create(new Observable.OnSubscribe<List<HWContent>>() {
            @Override
            public void call(Subscriber<? super List<HWContent>> subscriber) {
                HomeworkCourseFetcher homeworkCourseFetcher = new HomeworkCourseFetcher();
                List<HWContent> result = homeworkCourseFetcher.request(classId, dateTime, false);
                subscriber.onNext(result);
            }
        });
    }

    /**
     * Same in-place replacement by message_id as mergeContents: size unchanged, unmatched new
     * items dropped, false returned.
     */
    @Override
    public boolean mergeOverlappingContents(List<HWContent> wnWholeBookInfos, List<HWContent> wnBookInfos) {
        if (wnBookInfos != null && !wnBookInfos.isEmpty()) {
            int clientSize = wnBookInfos.size();
            int ownerSize = wnWholeBookInfos.size();
            for (int i1 = 0; i1 < clientSize; i1++) {
                HWContent wnBookInfo = wnBookInfos.get(i1);
                for (int i = 0; i < ownerSize; i++) {
                    if (wnWholeBookInfos.get(i).message_id.equals(wnBookInfo.message_id)) {
                        wnWholeBookInfos.set(i, wnBookInfo);
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the items of all that are not already in cached; a null all gives null, a null
     * cached or a full page of 30 returns the same all list, not a copy.
     */
    @Override
    public List<HWContent> filterNewContents(List<HWContent> all, List<HWContent> cached) {
        if (all == null) {
            return null;
        }
        if (cached == null) {
            return all;
        }
        if (all.size() == 30) {
            return all;
        }
        List<HWContent> unreadList = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            boolean currentInCache = false;
            for (int j = 0; j < cached.size(); j++) {
                // A match needs the same message_id and create_at, or, for content type 18, the
                // same non-empty batch_id, e.g. an item re-sent with a new create_at still counts
                // as cached under type 18 if its batch_id is already present; create_at must be
                // non-null on items in all.
                if ((all.get(i).message_id.equals(cached.get(j).message_id) && all.get(i).create_at.equals(cached.get(j).create_at))
                        || (contentType == 18 && !TextUtils.isEmpty(all.get(i).batch_id)
                        && all.get(i).batch_id.equals(cached.get(j).batch_id))) {
                    currentInCache = true;
                    break;
                }
            }
            if (!currentInCache) {
                unreadList.add(all.get(i));
            }
        }
        return unreadList;
    }

}
