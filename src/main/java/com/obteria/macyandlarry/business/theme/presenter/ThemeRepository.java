/*
 * Data contract for MessageThemePresenter: pages come from the local table through getThemes or
 * from the server through fetchThemes, refreshThemes and fetchMoreThemes, with afterRefresh and
 * afterLoadMore as follow-up hooks. Read-count status is fetched for a set of ids, cached, applied
 * to in-memory themes and then saved.
 */
package com.obteria.macyandlarry.business.theme.presenter;

import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;

import java.util.List;

import rx.Observable;

/**
 * MessageThemePresenter 的数据源: getThemes 读本地, fetch/refresh 取服务器
 */
public interface ThemeRepository {

    Observable<List<MessageTheme>> fetchThemes(int offset);

    Observable<List<MessageTheme>> getThemes(int offset);

    /**
     * Receives the current list; the implementation shown ignores it and reloads the first page.
     */
    Observable<List<MessageTheme>> refreshThemes(List<MessageTheme> themes);

    /**
     * The wrapper's item count serves as the next offset.
     */
    Observable<List<MessageTheme>> fetchMoreThemes(CircleListWapper<MessageTheme> wapper);

    void afterRefresh();

    void afterLoadMore();

    Observable<Boolean> deleteComment(String commentId);

    void deleteLocalComment(String commentId);

    Observable<Boolean> markRead(MessageTheme theme);

    void saveTheme(MessageTheme theme);

    Observable<HWContentStatus> fetchContentStatus(String ids);

    void cacheContentStatus(HWContentStatus status, String ids);

    void applyContentStatus(List<MessageTheme> themes, HWContentStatus status);

    void saveContentStatus(HWContentStatus status);

    Observable<ThemeComment> postComment(ThemeComment comment);

    void saveComment(ThemeComment comment);
}
