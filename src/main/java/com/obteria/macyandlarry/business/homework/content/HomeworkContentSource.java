/*
 * Contract between HomeworkPresenter and the homework storage: Observable loaders for cached
 * pages, server lists, newer and older pages and submit status, plus synchronous helpers that
 * merge fetched items into an existing list, record statuses and copy them onto items.
 */
package com.obteria.macyandlarry.business.homework.content;

import com.obteria.macyandlarry.entity.CircleListWapper;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;

import java.util.List;

import rx.Observable;

/**
 * 作业内容的数据来源：本地缓存、服务器分页、提交状态
 */
public interface HomeworkContentSource {

    /**
     * HomeworkPresenter asks for page 0 first, then for items.size() / pageSize.
     */
    Observable<List<HWContent>> loadCachedContents(int page, int pageSize);

    Observable<List<HWContent>> loadRemoteContents(int classId, String title);

    /**
     * messageId may carry several ids joined by commas, as HomeworkPresenter builds it.
     */
    Observable<HWContentStatus> loadContentStatus(String messageId);

    /**
     * HomeworkPresenter always passes a non-null list here, empty when there was no cache.
     */
    Observable<List<HWContent>> loadNewerContents(List<HWContent> currentData, int messageType);

    /**
     * currentData is null when the presenter skips the local cache.
     */
    Observable<List<HWContent>> loadOlderContents(List<HWContent> currentData, CircleListWapper<HWContent> wap, int messageType);

    Observable<List<HWContent>> loadHomeworkDetails(int user_id, String batch_id);

    Observable<List<HWContent>> loadCourseContents(int classId, String dateTime);

    void clearCache();

    void clearMessages(int type);

    boolean fillSubmitStatus(HWContentStatus contentStatus);

    boolean saveStatuses(List<HWContentStatus.HwMsgsEntity> hw_msgs);

    boolean applyStatusToContents(List<HWContent> currentData, HWContentStatus contentStatus);

    boolean mergeContents(List<HWContent> wholeList, List<HWContent> changed);

    boolean mergeLatestContents(List<HWContent> wholeList, List<HWContent> changed);

    boolean mergeOverlappingContents(List<HWContent> wholeList, List<HWContent> changed);

    boolean hasLocalMessages(int type);

    List<HWContent> distinctByBatch(List<HWContent> vec);

    List<HWContent> filterNewContents(List<HWContent> all, List<HWContent> cached);
}
