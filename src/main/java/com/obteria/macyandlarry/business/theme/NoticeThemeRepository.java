/*
 * Serves one notice message type, fixed at construction, to two presenters by implementing both
 * repository interfaces. Every server call is wrapped in Observable.fromCallable, so nothing runs
 * until subscription; the matching save, cache or *Local method then writes the change through a
 * DAO. Local list reads come from MessageThemeDao filtered by messageType, and server pages come
 * from NoticeThemeApi with an offset equal to the number of items already loaded. Read receipts
 * and forwards complete a Volley RequestFuture and block in await for up to 30 seconds, so they
 * hold the subscribing thread. The only shared state is the application context and the message
 * type.
 */
package com.obteria.macyandlarry.business.theme;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.j256.ormlite.dao.Dao;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.upload.MessageApi;
import com.obteria.macyandlarry.api.upload.MessageSender;
import com.obteria.macyandlarry.business.cache.ThemeCacheWriter;
import com.obteria.macyandlarry.config.ApiUrls;
import com.obteria.macyandlarry.database.AppNewStateDao;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.database.MessageThemeDao;
import com.obteria.macyandlarry.database.TemplateDao;
import com.obteria.macyandlarry.database.ThemeCommentDao;
import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.TemplateGroup;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;
import com.obteria.macyandlarry.theme.MessageThemeApi;
import com.obteria.macyandlarry.theme.NoticeThemeApi;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 某一类通知主题(班级通知 10、通知 8)的数据源, 供 ThemePresenter 与 MessageThemePresenter 两个 presenter:
 * 服务器经 NoticeThemeApi / MessageThemeApi / MessageApi, 本地是 message_theme 表及其评论、点赞表
 */
public class NoticeThemeRepository implements ThemeRepository, com.obteria.macyandlarry.business.theme.presenter.ThemeRepository {

    /**
     * Holds the application context, so the repository never keeps an Activity alive;
     * cacheContentStatus casts it to UxinApplication.
     */
    private final Context context;
    /**
     * Chooses the theme category for every list query, remote list call and new-state clear made
     * here.
     */
    private final int messageType;

    public NoticeThemeRepository(Context context, int messageType) {
        this.context = context.getApplicationContext();
        this.messageType = messageType;
    }

    // ---- 列表 ----

    @Override
    public Observable<List<MessageTheme>> fetchThemes(final int offset) {
        // The third and fourth arguments, which the other callers fill with ids or a messageId,
        // stay null, so this asks for a plain page of the whole type.
        return Observable.fromCallable(() -> NoticeThemeApi.listThemes(messageType, offset, null, null));
    }

    @Override
    public Observable<List<MessageTheme>> getThemes(final int offset) {
        // Reads from the local table only; no request is made.
        return Observable.fromCallable(() -> new MessageThemeDao().listThemesByType(offset, messageType));
    }

    /** 本地的第一页由服务器最新的一页替换(评论、点赞、阅读数随之更新) */
    @Override
    public Observable<List<MessageTheme>> refreshThemes(List<MessageTheme> themes) {
        // The passed list is not used; a refresh always asks the server for the page at offset 0.
        return fetchThemes(0);
    }

    @Override
    public Observable<List<MessageTheme>> fetchMoreThemes(CircleListWapper<MessageTheme> wapper) {
        // The offset is the count of items already held, e.g. 20 loaded themes request the page
        // that starts at 20.
        return fetchThemes(wapper.items.size());
    }

    /** 看过最新的主题, 会话列表上这一类的新消息标记清掉 */
    @Override
    public void afterRefresh() {
        // Deletes this type's AppNewState rows, so AppNewStateDao.getState reads 0 for it
        // afterwards.
        new AppNewStateDao(context).clearState(messageType);
    }

    /** 更早的主题不算新消息, 不改标记 */
    @Override
    public void afterLoadMore() {
    }

    @Override
    public Observable<Boolean> fetchThemes(final String ids) {
        return Observable.fromCallable(() -> {
            // Fetches the first page restricted to the given ids and writes it through
            // ThemeCacheWriter; the Observable only signals completion with true, and the themes
            // themselves are reached through the cache.
            new ThemeCacheWriter().write(NoticeThemeApi.listThemes(messageType, 0, ids, null), 1);
            return true;
        });
    }

    /** 某条消息下的主题; filterId(班级)在读本地时过滤 */
    @Override
    public Observable<List<MessageTheme>> fetchPagedThemes(final String messageId, final int offset, String filterId) {
        // Only messageId and offset shape the request; filterId is not sent.
        return Observable.fromCallable(() -> NoticeThemeApi.listThemes(messageType, offset, null, messageId));
    }

    /** 一页看过后, 这条消息下的主题都算已读 */
    @Override
    public void resetPaging(String messageId) {
        new MessageThemeDao().markMessageRead(messageId);
    }

    @Override
    public void saveTheme(MessageTheme theme) {
        // Like the other local methods here, this runs synchronously on the caller's thread.
        new MessageThemeDao().updateTheme(theme);
    }

    @Override
    public void cacheCircleThemes(CircleListWapper<MessageTheme> wapper) {
        new MessageThemeDao().saveThemes(wapper.items);
    }

    @Override
    public Observable<Boolean> deleteCircleRemote(final String circleId) {
        // The circle id is the theme id; deleteCircleLocal removes the same row locally.
        return Observable.fromCallable(() -> NoticeThemeApi.deleteTheme(circleId));
    }

    @Override
    public void deleteCircleLocal(String circleId) {
        new MessageThemeDao().deleteThemeById(circleId);
    }

    @Override
    public void deleteTheme(String themeId) {
        // Local only: the theme row goes, and no server request is made.
        deleteCircleLocal(themeId);
    }

    // ---- 已读 ----

    @Override
    public Observable<Boolean> markRead(final MessageTheme theme) {
        // postRead returns true or throws, so a failed receipt reaches the subscriber as onError
        // rather than false.
        return Observable.fromCallable(() -> postRead(theme.id));
    }

    @Override
    public Observable<Boolean> markRead(final List<MessageTheme> themes) {
        // Receipts are posted one after another; the first one that throws ends the loop, and
        // later themes get no receipt.
        return Observable.fromCallable(() -> {
            boolean result = true;
            for (MessageTheme theme : themes) {
                result &= postRead(theme.id);
            }
            return result;
        });
    }

    @Override
    public void markThemeReadLocal(String themeId, String messageId) {
        // Sets the read status of this single theme row to 1.
        new MessageThemeDao().updateReadStatus(new String[]{themeId}, 1);
    }

    @Override
    public boolean markMessageReadLocal(String messageId) {
        // Returns true whatever the DAO did.
        new MessageDao().markMessageRead(messageId);
        return true;
    }

    /** 阅读回执与收到的通知相同(MessageApi.postReceiptStatus) */
    private boolean postRead(String themeId) throws Exception {
        // The receipt names the current user as receiver and the theme id as message_id, with
        // message_source "1" and is_read 1.
        Message receipt = new Message();
        receipt.receiver_id = ProcessUtil.getUser(context).getUserId();
        receipt.message_id = themeId;
        receipt.message_source = "1";
        receipt.is_read = 1;
        // The same future serves as success listener and error listener, so either outcome
        // completes it.
        RequestFuture<CodeMessage> future = RequestFuture.newFuture();
        MessageApi.postReceiptStatus(context, receipt, future, future, null);
        // The returned CodeMessage is discarded; reaching this line means the server answered
        // within 30 seconds.
        await(future);
        return true;
    }

    @Override
    public Observable<HWContentStatus> fetchContentStatus(final String ids) {
        return Observable.fromCallable(() -> NoticeThemeApi.readNums(ids));
    }

    @Override
    public void cacheContentStatus(HWContentStatus status, String ids) {
        ((UxinApplication) context).getCache().put("theme_status_" + ids, status);
    }

    /** 阅读数写回列表里的主题: 全部读过即“全部已读”, is_marking "1" 为本人已阅 */
    @Override
    public void applyContentStatus(List<MessageTheme> themes, HWContentStatus status) {
        // A status without content leaves every theme unchanged.
        if (!status.hasContent()) {
            return;
        }
        // Each entity is matched against every theme by id; a theme that appears twice in the list
        // is updated both times.
        for (HWContentStatus.HwMsgsEntity entity : status.hw_msgs) {
            for (MessageTheme theme : themes) {
                if (theme.id.equals(entity.message_id)) {
                    // read_num from the server is stored in no_read_num.
                    theme.no_read_num = entity.read_num;
                    // With total_num 30, a read_num of 30 or more sets is_all_post_read to 1; a
                    // total_num of 0 never sets it. Neither flag is reset to 0 here.
                    if (theme.total_num > 0 && entity.read_num >= theme.total_num) {
                        theme.is_all_post_read = 1;
                    }
                    if ("1".equals(entity.is_marking)) {
                        theme.is_post_read = 1;
                    }
                }
            }
        }
    }

    @Override
    public void saveContentStatus(HWContentStatus status) {
        if (status.hasContent()) {
            // Persists read counts only when the status has content.
            new MessageThemeDao().syncReadStatus(status.hw_msgs);
        }
    }

    // ---- 评论、点赞、精华、转发 ----

    @Override
    public Observable<ThemeComment> postComment(final ThemeComment comment) {
        // Comments are sent through MessageThemeApi, while deletion goes through NoticeThemeApi.
        return Observable.fromCallable(() -> MessageThemeApi.sendComment(comment));
    }

    @Override
    public Observable<ThemeComment> addComment(ThemeComment comment) {
        // addComment and postComment are one request serving the two interfaces; removeComment and
        // removeCommentLocal delegate the same way.
        return postComment(comment);
    }

    @Override
    public void saveComment(ThemeComment comment) {
        new ThemeCommentDao().insertComment(comment);
    }

    @Override
    public Observable<Boolean> deleteComment(final String commentId) {
        return Observable.fromCallable(() -> NoticeThemeApi.deleteComment(commentId));
    }

    @Override
    public void deleteLocalComment(String commentId) {
        new ThemeCommentDao().deleteByCommentId(commentId);
    }

    @Override
    public Observable<Boolean> removeComment(String commentId) {
        return deleteComment(commentId);
    }

    @Override
    public void removeCommentLocal(String commentId) {
        deleteLocalComment(commentId);
    }

    @Override
    public Observable<ThemeLike> addLike(final ThemeLike like) {
        // Only theme_id is sent; the emitted ThemeLike is what the API returns.
        return Observable.fromCallable(() -> NoticeThemeApi.like(like.theme_id));
    }

    @Override
    public void saveLike(ThemeLike like) {
        // Inserts or updates by primary key; an exception is printed and swallowed, so the caller
        // cannot detect a failed write.
        try {
            likeDao().createOrUpdate(like);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Observable<Boolean> removeLike(final String digid) {
        return Observable.fromCallable(() -> NoticeThemeApi.deleteLike(digid));
    }

    @Override
    public void removeLikeLocal(String digid) {
        try {
            // digid is used as the ThemeLike primary key.
            likeDao().deleteById(digid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dao<ThemeLike, String> likeDao() {
        // DatabaseHelper.getDao rethrows SQLException as RuntimeException, which the callers'
        // catch blocks absorb.
        return DatabaseHelper.getInstance(context).getDao(ThemeLike.class);
    }

    @Override
    public Observable<Boolean> markExcellent(final String themeId) {
        // true sets the mark; unmarkExcellent sends false through the same call.
        return Observable.fromCallable(() -> NoticeThemeApi.markExcellent(themeId, true));
    }

    @Override
    public void markExcellentLocal(String themeId) {
        new MessageThemeDao().markExcellent(themeId);
    }

    @Override
    public Observable<Boolean> unmarkExcellent(final String themeId) {
        return Observable.fromCallable(() -> NoticeThemeApi.markExcellent(themeId, false));
    }

    @Override
    public void unmarkExcellentLocal(String themeId) {
        new MessageThemeDao().unmarkExcellent(themeId);
    }

    /** 逐个转发给逗号分隔的好友 */
    @Override
    public Observable<Boolean> forwardTheme(final MessageTheme theme, final String forwardIds) {
        return Observable.fromCallable(() -> {
            // Splits on commas, e.g. "a,b" sends two forwards in sequence; each is awaited before
            // the next, and one that throws stops the rest.
            for (String friendId : forwardIds.split(",")) {
                Message forward = new Message();
                forward.message_id = theme.id;
                forward.receiver_id = friendId;
                RequestFuture<Message> future = RequestFuture.newFuture();
                MessageSender.forwardToFriend(context, forward, future, future);
                await(future);
            }
            return true;
        });
    }

    // ---- 其他 ----

    @Override
    public String translate(String api) {
        // Plain concatenation: no slash is added between the base URL and api.
        return ApiUrls.getApiUrl() + api;
    }

    /** 本地存的全部模板 */
    @Override
    public Observable<List<TemplateContent>> fetchTemplates() {
        // Flattens every stored group's content_list into one list; with no groups (null) the
        // result is an empty list.
        return Observable.fromCallable(() -> {
            List<TemplateContent> templates = new ArrayList<>();
            List<TemplateGroup> groups = new TemplateDao(context).queryAllGroups();
            if (groups != null) {
                for (TemplateGroup group : groups) {
                    templates.addAll(group.content_list);
                }
            }
            return templates;
        });
    }

    /**
     * Blocks up to 30 seconds; a timeout throws TimeoutException, and an ExecutionException is
     * unwrapped so the Volley error itself reaches onError.
     */
    private static <T> T await(RequestFuture<T> future) throws Exception {
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }
}
