/*
 * Stores and queries homework message rows (HWContent) in the local ORMLite database through
 * DatabaseHelper. A draft is a row whose statu is SendState.DRAFT. insertDraft, insertContent and
 * insertWithType each call deleteDrafts before inserting, so a new draft replaces the old ones.
 * Read, submit and correction flags change in one of two ways: a single UPDATE built with an
 * UpdateBuilder, or loading a row with findByMessageId, changing its fields and writing it back.
 * Several list helpers page with offset/limit and return null instead of an empty list;
 * joinMessageIds turns such a list into a comma-separated string of message ids. Each message
 * type's cache is capped at 50 rows by trimIfNeeded.
 */
package com.obteria.macyandlarry.database;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.homework.SubmitterHelper;
import com.obteria.macyandlarry.config.SendState;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.DateUtil;
import com.valrivel.common.utils.GsonUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 作业消息
 */
public class HwContentDao {

    /**
     * Singleton helper fetched once in the constructor and used by the trim, delete and
     * markTypeRead methods; the other methods call DatabaseHelper.getInstance again on each use
     * instead.
     */
    private DatabaseHelper dbHelper;

    private User currentUser;

    /**
     * Row limit for listByTypeAndCorrect, listUncorrectedPage and listPendingPage. Their parameter
     * is also named pageSize but is used as an offset, so they must write this.pageSize to reach
     * this field.
     */
    private int pageSize = 10;//每页加载10条数据

    /**
     * Both values are resolved once per instance from the application context; the user is a
     * snapshot taken when the object is built.
     */
    public HwContentDao() {
        dbHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
        currentUser = ProcessUtil.getUser(UxinApplication.getContext());
    }

    /**
     * 插入草稿数据
     *
     * @param content
     * @return
     */
    public boolean insertDraft(HWContent content) {
        boolean flag = false;
        try {
            // statu is forced to DRAFT so that findByStatus and findDraftByType can find this row
            // and the next deleteDrafts removes it.
            content.statu = SendState.DRAFT;
            // If the delete throws, deleteDrafts catches the exception itself and returns false,
            // and the insert below still runs.
            deleteDrafts();//清除以前的草稿
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .insert(HWContent.class, content);
            // A zero row count or any exception gives false; no exception reaches the caller.
            if (result > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除草稿
     */
    public boolean deleteDrafts() {
        boolean flag = false;
        try {
            DeleteBuilder deleteBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getDao(HWContent.class).deleteBuilder();
            // The condition covers drafts of every message type, not only the type of the content
            // being saved.
            deleteBuilder.where().eq("statu", SendState.DRAFT);
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .delete(HWContent.class, deleteBuilder);
            // false means either that no draft existed or that the delete threw, so callers cannot
            // tell the two apart from this result.
            if (result > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 根据状态查草稿信息
     *
     * @return
     */
    public HWContent findByStatus() {
        HWContent hwContent = null;
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            // Matches a draft of any message type; null is returned if the query throws.
            dbQueryBuilder.where().eq("statu", SendState.DRAFT);
            hwContent = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryObject(HWContent.class, dbQueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwContent;
    }

    /**
     * 根据消息类型查草稿信息
     *
     * @param type 消息类型
     * @return
     */
    public HWContent findDraftByType(int type) {
        HWContent hwContent = null;
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            // Same lookup as findByStatus, narrowed to one message_type.
            dbQueryBuilder.where().eq("message_type", type).and().eq("statu", SendState.DRAFT);
            hwContent = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryObject(HWContent.class, dbQueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwContent;
    }

    /**
     * 根据批次ID查消息数据
     *
     * @param batchId
     * @return
     */
    public HWContent findByBatchId(String batchId) {
        HWContent hwContent = null;
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            // batch_id lookup that returns a single row through queryObject; null if the query
            // throws.
            dbQueryBuilder.where().eq("batch_id", batchId);
            hwContent = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryObject(HWContent.class, dbQueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwContent;
    }

    /**
     * 根据消息ID查消息数据
     *
     * @param messageId
     * @return
     */
    public HWContent findByMessageId(String messageId) {
        HWContent hwContent = null;
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            // message_id is the key that syncSubmissions, markSubmitted, markCorrected and
            // isAllCorrect use to load a row before changing it.
            dbQueryBuilder.where().eq("message_id", messageId);
            hwContent = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryObject(HWContent.class, dbQueryBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwContent;
    }

    /**
     * 判断是否需要清理
     *
     * @param messageType
     * @return
     */
    public boolean needsTrim(int messageType) {
        QueryBuilder<HWContent, Integer> queryBuilder = dbHelper.queryBuilder(HWContent.class);
        try {
            // Counts every row of the type, drafts included. The threshold matches the limit of 50
            // in trimOldByType: 51 rows gives true and 50 gives false.
            long count = queryBuilder.where().eq("message_type", messageType).countOf();
            return count > 50;
        } catch (SQLException e) {
            e.printStackTrace();
            // On a SQL error the answer is true, so trimIfNeeded still attempts a trim.
            return true;
        }
    }

    /**
     * 删除本地历史缓存数据，只保留最新的50条
     * 条件：消息类型；创建时间
     *
     * @param messageType
     */
    public void trimOldByType(int messageType) {
        QueryBuilder<HWContent, Integer> innerQueryBuilder = dbHelper.queryBuilder(HWContent.class);
        try {
            innerQueryBuilder.where().eq("message_type", messageType);
            // Builds the subquery of create_at values for the 50 newest rows of the type. Only one
            // column is selected because ORMLite requires a single-column subquery for notIn.
            innerQueryBuilder.selectColumns("create_at").limit(50L).orderBy("create_at", false);
            DeleteBuilder<HWContent, Integer> deleteBuilder = dbHelper.getDao(HWContent.class).deleteBuilder();
            // Deletes rows of the same type whose create_at is not among those 50 values. Other
            // types are untouched. Rows whose create_at ties with one of the kept values also
            // survive. Example: 60 rows with distinct times lose the 10 oldest.
            deleteBuilder.where().notIn("create_at", innerQueryBuilder).and().eq("message_type", messageType);
            dbHelper.delete(HWContent.class, deleteBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the given type in one DELETE, drafts included. SQL errors are only
     * logged.
     */
    public void deleteByType(int messageType) {
        DeleteBuilder<HWContent, Integer> deleteBuilder = dbHelper.getDao(HWContent.class).deleteBuilder();
        try {
            deleteBuilder.where().eq("message_type", messageType);
            dbHelper.delete(HWContent.class, deleteBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_read = 1 on all rows of the type in one UPDATE, without loading them. Afterwards
     * countUnread(type) returns 0 until new unread rows arrive.
     */
    public void markTypeRead(int messageType) {
        UpdateBuilder<HWContent, Integer> contentUpdateBuilder = dbHelper.getDao(HWContent.class).updateBuilder();
        try {
            Where<HWContent, Integer> where = contentUpdateBuilder.updateColumnValue("is_read", 1)
                    .where();
            where.eq("message_type", messageType);
            contentUpdateBuilder.setWhere(where);
            dbHelper.update(HWContent.class, contentUpdateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each theme, loads the content row with the theme's message_id and writes it back with
     * is_read = 0. Themes with no matching row are skipped. The try encloses the whole loop, so an
     * exception that escapes, such as one from a null list, stops the remaining themes.
     */
    public void markThemesUnread(List<MessageTheme> list) {
        try {
            HwContentDao pDao = new HwContentDao();
            for (MessageTheme subMsg : list) {
                HWContent content = pDao.findByMessageId(subMsg.message_id);
                if (content != null) {
                    content.setIs_read(0);
                    pDao.updateContent(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息ID设置已读未读
     *
     * @param msgIds
     * @param isRead 1已读；0
     */
    public void updateReadByIds(String[] msgIds, int isRead) {
        UpdateBuilder<HWContent, Integer> contentUpdateBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                .getDao(HWContent.class).updateBuilder();
        try {
            // The Object[] cast spreads the array into the varargs list, giving IN (id1, id2, ...)
            // with one value per id.
            Where<HWContent, Integer> where = contentUpdateBuilder.updateColumnValue("is_read", isRead).where();
            where.in("message_id", (Object[]) msgIds);
            contentUpdateBuilder.setWhere(where);
            DatabaseHelper.getInstance(UxinApplication.getContext())
                    .update(HWContent.class, contentUpdateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据消息ID设置已读未读
     *
     * @param messageId
     * @param isRead    1已读；0
     */
    public void updateReadByMessageId(String messageId, int isRead) {
        UpdateBuilder<HWContent, Integer> contentUpdateBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                .getDao(HWContent.class).updateBuilder();
        try {
            // Every row whose message_id matches gets the given value; the number of affected rows
            // is printed to standard output.
            Where<HWContent, Integer> where = contentUpdateBuilder.updateColumnValue("is_read", isRead)
                    .where();
            where.eq("message_id", messageId);
            contentUpdateBuilder.setWhere(where);
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .update(HWContent.class, contentUpdateBuilder);
            System.out.println(result);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据BATCH_ID设置已读未读
     *
     * @param batchId
     * @param isRead  1已读；0
     */
    public void updateReadByBatchId(String batchId, int isRead) {
        UpdateBuilder<HWContent, Integer> updateBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                .getDao(HWContent.class).updateBuilder();
        try {
            // Every row that shares this batch_id gets the same is_read value in one statement.
            Where<HWContent, Integer> where = updateBuilder.updateColumnValue("is_read", isRead)
                    .where();
            where.eq("batch_id", batchId);
            updateBuilder.setWhere(where);
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .update(HWContent.class, updateBuilder);
            System.out.println(result);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入消息数据
     *
     * @param content HWContent
     * @return
     */
    public boolean insertContent(HWContent content) {
        boolean flag = false;
        try {
            // Drafts are cleared here, while the inserted content keeps whatever statu it arrives
            // with.
            deleteDrafts();//清除以前的草稿
            // attach_list and select_info are copied as JSON into attach_json and send_info_json
            // before the insert.
            content.attach_json = GsonUtil.toJson(content.getAttach_list());
            content.send_info_json = GsonUtil.toJson(content.getSelect_info());
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .insert(HWContent.class, content);
            if (result > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 更新消息数据
     *
     * @param content
     * @return
     */
    public boolean updateContent(HWContent content) {
        boolean flag = false;
        try {
            // Updates the row matching the entity's id. Returns false when no row matched (result
            // 0) or when the update threw.
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .update(HWContent.class, content);
            if (result > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 批量保存消息数据，没有则插入；有的则更新。判断依据是唯一值
     *
     * @param list
     * @return
     */
    public boolean saveAll(List<HWContent> list) {
        boolean flag = false;
        try {
            // An empty list skips the database and returns true. A non-empty list returns true
            // only if insertOrUpdate reports a positive count. A null list throws inside the try
            // and gives false.
            if (list.size() > 0) {
                int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                        .insertOrUpdate(HWContent.class, list);
                if (result <= 0) {
                    return flag;
                }
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 批量保存消息数据，没有则插入；有的则更新。判断依据是唯一值
     *
     * @param list
     * @return
     */
    public boolean saveAllBatch(List<HWContent> list) {
        boolean flag = false;
        try {
            // Same steps and results as saveAll.
            if (list.size() > 0) {
                int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                        .insertOrUpdate(HWContent.class, list);
                if (result <= 0) {
                    return flag;
                }
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 统计未提交的数据数量
     *
     * @return
     */
    public long countUnsubmitted() {
        long count = 0;
        try {
            QueryBuilder<HWContent, Integer> contentQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            // Counts non-draft rows of every message type with is_submit = 0. On error it returns
            // 0, which looks the same as having no such rows.
            contentQueryBuilder.where().ne("statu", SendState.DRAFT).and().eq("is_submit", 0);
            count = contentQueryBuilder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 统计该消息类型的未读数量
     *
     * @return
     */
    public long countUnread(Integer type) {
        QueryBuilder<HWContent, Integer> queryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                .queryBuilder(HWContent.class);
        long unread = 0;
        try {
            // Counts all rows of the type with is_read = 0, drafts included, and returns 0 on
            // error.
            Where<HWContent, Integer> where = queryBuilder.where();
            where.eq("is_read", 0).and().eq("message_type", type);
            unread = queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return unread;
    }

    /**
     * 统计非草稿且提交状态为0或1的数据数量
     *
     * @return
     */
    public long countSubmitStatus() {
        long count = 0;
        try {
            QueryBuilder<HWContent, Integer> contentQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            Where<HWContent, Integer> where = contentQueryBuilder.where();
            where.and(where.ne("statu", SendState.DRAFT), where.or(where.eq("is_submit", 0), where.eq("is_submit", 1)));
            count = contentQueryBuilder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 批量设置提交状态
     *
     * @param tList
     * @return
     */
    public boolean syncSubmissions(List<HWContentStatus.HwMsgsEntity> tList) {
        // flag starts true and is ANDed with each update result, so one failed update makes the
        // result false; skipped entries leave it unchanged.
        boolean flag = true;
        try {
            for (HWContentStatus.HwMsgsEntity itme : tList) {
                // Entries without a message_id, or without a local row, are skipped.
                if (TextUtils.isEmpty(itme.message_id)) {
                    continue;
                }
                HWContent content = findByMessageId(itme.message_id);
                if (content == null) {
                    continue;
                }
                // Rows of message type 18 are not updated.
                if (content.getMessage_type() == 18) {
                    flag = true;
                    continue;
                }
                // submit_num is the number of ids that SubmitterHelper counts in submitter_ids;
                // correct_num is the MessageThemeDao count for this message with marking value 1.
                int submit_num = SubmitterHelper.countIds(itme.submitter_ids);
                long correct_num = new MessageThemeDao().countMarkingByMessage(itme.message_id, 1);

                int total_num = content.getTotal_num();
                // is_all_post becomes 1 only when total_num is positive and the submissions reach
                // it (total 30, 30 submitted gives 1). Nothing here sets it back to 0, so an
                // earlier 1 remains.
                if (total_num > 0) {
                    if (total_num <= submit_num) {
                        content.is_all_post = 1;
                    }
                }
                //循环重新设置
                content.submit_num = submit_num;
                // avg_time and is_marking are converted with StringUtil.parseInt before they are
                // stored.
                content.cost_time = StringUtil.parseInt(itme.avg_time);
                content.is_correct = StringUtil.parseInt(itme.is_marking);
                // The comparison uses the new submit_num: 30 submitted with 28 marked gives 0, and
                // 0 submitted with 0 marked gives 1.
                content.is_all_correct = correct_num >= content.submit_num ? 1 : 0;
                content.is_submit = itme.is_submit;
                flag = flag & updateContent(content);//批量更新，有一个失败就是失败
            }
        } catch (Exception e) {
            // Rows updated earlier in the loop keep their changes even though the result is false.
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    //******************************批改相关****************************//

    /**
     * 根据消息类型查消息数据
     *
     * @param type 消息类型
     */
    public List<HWContent> listByTypePage(int pageSize, int type) {
        // The page length is read from a string resource and parsed with Integer.valueOf. This
        // line is outside the try, so a non-numeric value throws to the caller.
        int pageNum = Integer.valueOf(UxinApplication.getContext().getString(R.string.homework_page_data_num));
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            Where<HWContent, Integer> where = dbQueryBuilder.where();
            where.eq("message_type", type).and().ne("statu", SendState.DRAFT);
            if (ProcessUtil.getUser(UxinApplication.getContext()).getType().equals(Init.getInstance().getRoleTeacher())) {
            }
            dbQueryBuilder.orderBy("create_at", false);//根据时间排序
            // The parameter pageSize is the row offset and pageNum is the limit. With offset 20
            // and a resource value of 10, the result is the 21st to 30th newest non-draft rows.
            dbQueryBuilder.offset(pageSize);
            dbQueryBuilder.limit(pageNum);
            List<HWContent> list = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryList(HWContent.class, dbQueryBuilder);
            // An empty result, or any exception, gives null.
            if (list != null && list.size() != 0) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据消息类型查最新消息数据
     *
     * @param type 消息类型
     */
    public HWContent findLatestByType(int type) {
        HWContent hwContent = null;
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            Where<HWContent, Integer> where = dbQueryBuilder.where();
            where.eq("message_type", type).and().ne("statu", SendState.DRAFT);
            // Teachers sort by is_correct ascending, so uncorrected rows (0) come first and the
            // newest of those is taken. Other users simply get the newest row. limit 1 keeps only
            // the first row.
            if (ProcessUtil.getUser(UxinApplication.getContext()).getType().equals(Init.getInstance().getRoleTeacher())) {
                dbQueryBuilder.orderBy("is_correct", true).orderBy("create_at", false);//老师是根据批阅状态还有时间排序
            } else {
                dbQueryBuilder.orderBy("create_at", false);//学生是根据时间排序
            }
            dbQueryBuilder.offset(0);
            dbQueryBuilder.limit(1);
            List<HWContent> list = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryList(HWContent.class, dbQueryBuilder);
            // The result list is not null-checked here; if it is null, the exception is caught and
            // null is returned.
            if (list.size() != 0) {
                hwContent = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hwContent;
    }

    /**
     * 拼接未批改消息ID
     *
     * @return String
     */
    public String getUncorrectedIds() {
        // Type 9, offset 0, is_correct 0: ids of at most this.pageSize (10) rows. There is no
        // orderBy, so which rows are chosen and their order are up to the database.
        return joinMessageIds(listByTypeAndCorrect(0, 9, 0));
    }

    /**
     * 拼接已批改消息ID
     *
     * @return String
     */
    public String getCorrectedIds() {
        // Same as getUncorrectedIds but for rows with is_correct 1.
        return joinMessageIds(listByTypeAndCorrect(0, 9, 1));
    }

    /**
     * 拼接近7天消息ID
     *
     * @return String
     */
    public String getRecentIds() {
        String result = "";
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            Where<HWContent, Integer> where = dbQueryBuilder.where();
            where.eq("message_type", 9);
            where.and().ne("statu", SendState.DRAFT);
            // The window runs from DateUtil.dateSub(now, -7) to the end of today; both bounds are
            // passed to between as strings.
            String dateBegin = DateUtil.dateSub(new Date(), -7);
            String dateEnd = DateUtil.getDateStrFromDate(new Date(), "yyyy-MM-dd 23:59:59");
            where.and();
            where.between("create_at", dateBegin, dateEnd);
            // There is no limit, unlike the other id builders, so every non-draft type 9 row in
            // the window is included, newest first. An empty list gives the empty string.
            dbQueryBuilder.orderBy("create_at", false);
            List<HWContent> list = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryList(HWContent.class, dbQueryBuilder);
            if (list.size() != 0) {
                result = joinMessageIds(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拼接待办消息ID
     *
     * @return String
     */
    public String getPendingIds() {
        // Pending ids of type 9, first page only: at most 10 rows, newest first.
        return joinMessageIds(listPendingPage(0, 9));
    }

    /**
     * 根据批阅状态和消息类型查询消息数据
     *
     * @return List<HWContent>
     */
    private List<HWContent> listByTypeAndCorrect(int pageSize, int type, int isCorrect) {
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            Where<HWContent, Integer> where = dbQueryBuilder.where();
            where.eq("message_type", type)
                    .and().ne("statu", SendState.DRAFT)
                    .and().eq("is_correct", isCorrect);
            // The parameter is the offset and the field is the limit, so offset 10 returns rows 11
            // to 20.
            dbQueryBuilder.offset(pageSize);
            dbQueryBuilder.limit(this.pageSize);
            List<HWContent> list = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryList(HWContent.class, dbQueryBuilder);
            // An empty result becomes null. joinMessageIds turns null into an empty string.
            if (list.size() == 0) {
                list = null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据批阅状态查询消息数据
     *
     * @return List<HWContent>
     */
    public List<HWContent> listUncorrectedPage(int pageSize, int type) {
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            Where<HWContent, Integer> where = dbQueryBuilder.where();
            where.eq("message_type", type);
            where.and().ne("statu", SendState.DRAFT);
            where.and().eq("is_correct", 0);
            // Same query as listByTypeAndCorrect with isCorrect fixed at 0, and no ordering.
            dbQueryBuilder.offset(pageSize);
            dbQueryBuilder.limit(this.pageSize);
            List<HWContent> list = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryList(HWContent.class, dbQueryBuilder);
            if (list.size() == 0) {
                list = null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据条件查询消息数据[待做列表：未提交，未批改，无查询状态删除的数据]
     *
     * @return List<HWContent>
     */
    private List<HWContent> listPendingPage(int pageSize, int type) {
        try {
            QueryBuilder<HWContent, Integer> dbQueryBuilder = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .getQueryBuilder(HWContent.class);
            // or(a, b) combines the is_submit and is_correct tests, and and(2) joins the two
            // clauses on the stack. The query is message_type = type AND statu != DRAFT AND
            // (is_submit = 0 OR is_correct = 0).
            Where<HWContent, Integer> where = dbQueryBuilder.where();
            where.eq("message_type", type);
            where.and().ne("statu", SendState.DRAFT);
            where.or(where.eq("is_submit", 0), where.eq("is_correct", 0)).and(2);
            dbQueryBuilder.orderBy("create_at", false);
            dbQueryBuilder.offset(pageSize);
            dbQueryBuilder.limit(this.pageSize);
            List<HWContent> list = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .queryList(HWContent.class, dbQueryBuilder);
            if (list.size() == 0) {
                list = null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用逗号拼接消息ID
     *
     * @param dataList
     */
    private String joinMessageIds(List<HWContent> dataList) {
        // Example: ids A and B build "A,B," and the trailing comma is cut, giving "A,B". A null or
        // empty list gives "".
        String ids = "";
        //拼接条件内容
        if (dataList != null) {
            for (HWContent data : dataList) {
                ids += data.getMessage_id() + ",";
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * 是否已经标记批改完成
     */
    public boolean isAllCorrect(String msgId) {
        // false when no row has this message_id.
        HWContent hwContent = findByMessageId(msgId);
        return (hwContent != null && hwContent.is_all_correct == 1);
    }

    /**
     * 标记已提交
     */
    public boolean markSubmitted(String messageId) {
        boolean flag = false;
        try {
            // Loads the row and writes the whole entity back with is_submit = 1. flag is true once
            // the update call returns, whatever row count it reports.
            HWContent hwContent = findByMessageId(messageId);
            if (hwContent != null) {
                hwContent.is_submit = 1;
                DatabaseHelper.getInstance(UxinApplication.getContext())
                        .update(HWContent.class, hwContent);
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Sets is_correct = 1 and is_read = 0. is_all_correct is set to 1 only when every expected
     * submission has been posted and the marked count equals total_num.
     */
    public boolean markCorrected(String messageId) {
        boolean flag = false;
        try {
            HWContent content = findByMessageId(messageId);
            if (content != null) {
                if (content.is_all_post != null && content.is_all_post == 1) {
                    long correct_num = new MessageThemeDao().countMarkedByMessage(content.message_id);
                    // getTotal_num() is an Integer compared with a long, so it is unboxed before
                    // comparing; total 30 with 30 marked gives 1. The null check guards that
                    // unboxing.
                    if (content.getTotal_num() != null && content.getTotal_num() == correct_num) {
                        content.is_all_correct = 1;
                    }
                }
                content.is_correct = 1;
                // is_read is reset to 0 so the row counts again in countUnread for its type.
                content.is_read = 0;
                DatabaseHelper.getInstance(UxinApplication.getContext())
                        .update(HWContent.class, content);
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Same steps as markCorrected, except that is_read is left unchanged.
     */
    public boolean markCorrectedOnly(String messageId) {
        boolean flag = false;
        try {
            HWContent content = findByMessageId(messageId);
            if (content != null) {
                if (content.is_all_post != null && content.is_all_post == 1) {
                    long correct_num = new MessageThemeDao().countMarkedByMessage(content.message_id);
                    if (content.getTotal_num() != null && content.getTotal_num() == correct_num) {
                        content.is_all_correct = 1;
                    }
                }
                content.is_correct = 1;
                DatabaseHelper.getInstance(UxinApplication.getContext())
                        .update(HWContent.class, content);
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Like insertDraft, but also sets message_type before inserting so that findDraftByType(type)
     * returns this row.
     */
    public boolean insertWithType(HWContent content, int type) {
        boolean flag = false;
        try {
            deleteDrafts();//清除以前的草稿
            content.message_type = type;
            content.statu = SendState.DRAFT;
            int result = DatabaseHelper.getInstance(UxinApplication.getContext())
                    .insert(HWContent.class, content);
            if (result > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns true when a trim was attempted, not when rows were deleted. Errors in trimOldByType
     * are only logged.
     */
    public boolean trimIfNeeded(int type) {
        if (needsTrim(type)) {
            trimOldByType(type);
            return true;
        }
        return false;
    }
}
