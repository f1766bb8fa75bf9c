/*
 * Lists the notice-theme operations ThemePresenter calls, pairing each server action (excellent
 * marks, comments, likes, forwarding, circle deletion, read receipts) with a local method that
 * applies the same change to the database. NoticeThemeRepository implements it together with the
 * presenter package's interface of the same simple name, so methods declared in both, such as
 * saveComment, resolve to one implementation.
 */
package com.obteria.macyandlarry.business.theme;

import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.TemplateContent;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.ThemeLike;

import java.util.List;

import rx.Observable;

/**
 * ThemePresenter 的数据源: 服务器调用返回 Observable, *Local 方法只改本地库
 */
public interface ThemeRepository {

    /**
     * Turns a relative API path into a full URL.
     */
    String translate(String api);

    Observable<List<TemplateContent>> fetchTemplates();

    Observable<Boolean> markExcellent(String themeId);

    void markExcellentLocal(String themeId);

    Observable<Boolean> unmarkExcellent(String themeId);

    void unmarkExcellentLocal(String themeId);

    Observable<ThemeComment> addComment(ThemeComment comment);

    void saveComment(ThemeComment comment);

    Observable<ThemeLike> addLike(ThemeLike like);

    void saveLike(ThemeLike like);

    /**
     * forwardIds is a comma-separated list of recipient ids.
     */
    Observable<Boolean> forwardTheme(MessageTheme theme, String forwardIds);

    Observable<Boolean> deleteCircleRemote(String circleId);

    void deleteCircleLocal(String circleId);

    void cacheCircleThemes(CircleListWapper<MessageTheme> wapper);

    Observable<Boolean> markRead(List<MessageTheme> themes);

    void markThemeReadLocal(String themeId, String messageId);

    /**
     * Reports whether the message was marked read locally.
     */
    boolean markMessageReadLocal(String messageId);

    /**
     * Refreshes the listed themes into the cache; the Boolean only signals completion.
     */
    Observable<Boolean> fetchThemes(String ids);

    /**
     * offset is the number of themes already loaded for that message.
     */
    Observable<List<MessageTheme>> fetchPagedThemes(String messageId, int offset, String filterId);

    void resetPaging(String messageId);

    Observable<Boolean> removeComment(String commentId);

    void removeCommentLocal(String commentId);

    Observable<Boolean> removeLike(String digid);

    void removeLikeLocal(String digid);

    /**
     * Has no server counterpart; it changes the local database only.
     */
    void deleteTheme(String themeId);
}
