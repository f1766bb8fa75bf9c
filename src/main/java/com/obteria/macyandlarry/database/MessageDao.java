/*
 * Reads, counts, updates and deletes rows of the message table for one signed-in user, mostly
 * through ORMLite query, update and delete builders and in a few places through raw SQL. Each
 * method opens its own builder, sends it through the shared DatabaseHelper, and on SQLException
 * prints the trace and returns a fallback (0, -1, false or null). Rows are told apart mainly by
 * message_type, by direction (is_come), by group_id being null or set, and by is_read and
 * send_state. listConversations puts the conversation screen together from per-thread latest
 * messages, notice and recommendation rows, and fixed entries chosen by the user's role.
 * deleteByMessageKind and countUnreadByMessageKind route a message to the matching delete or count
 * helper by its type.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.sync.MessageFilter;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDao {

    /**
     * The helper singleton is taken from the application context when the DAO is built, and most
     * methods here share it; several methods instead call DatabaseHelper.getInstance with the
     * context they are given.
     */
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance(UxinApplication.getContext());

    /**
     * Unread chat messages (type &lt; 5) of the group or of the single chat between
     * the message's sender and receiver.
     */
    private long countUnreadChat(Message message) {
        // The where clause is built step by step: each eq, isNull or lt adds a clause, a bare
        // and() joins the clauses on either side of it, and or(...) or and(...) with arguments
        // joins the clauses passed in. For a private chat, the or(...) matches both directions.
        // With sender A and receiver B, rows A→B and B→A are counted, but only while group_id is
        // null.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        Where<Message, Integer> where = builder.where();
        try {
            where.eq("is_read", 0);
            where.and();
            // Group chats are matched by group_id alone, so unread messages from every member
            // count toward the total.
            if (message.isGroupChat()) {
                where.eq("group_id", message.group_id);
            } else {
                where.and(
                        where.isNull("group_id"),
                        where.or(
                                where.eq("sender_id", message.sender_id).and().eq("receiver_id", message.receiver_id),
                                where.eq("receiver_id", message.sender_id).and().eq("sender_id", message.receiver_id)
                        )
                );
            }
            where.and();
            where.lt("message_type", 5);
            // countOf runs SELECT COUNT over the finished where. Only types below 5 (the chat
            // types 1 to 4 handled by countUnreadByMessageKind) are counted.
            return builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, so a failed query reads as "nothing unread" rather
        // than an error.
        return 0;
    }

    /**
     * Unread messages of types 7 and 18 from the sender of the given message.
     */
    private long countUnreadSenderNotices(Message message) {
        // The clause order gives (type 7 OR type 18) AND is_read = 0 AND sender_id = the message's
        // sender, so unread messages of those two types are counted for a single sender only.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        try {
            Where<Message, Integer> where = builder.where();
            where.or(
                    where.eq("message_type", 7),
                    where.eq("message_type", 18)
            );
            where.and();
            where.eq("is_read", 0);
            where.and();
            where.eq("sender_id", message.sender_id);
            return builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @param messageType message type
     * @return Unread count of the given type, or 0 on failure.
     */
    public long countUnreadByType(int messageType) {
        // Counts unread rows of exactly one type. countUnreadByMessageKind uses it for types 5, 11
        // and 20, and it returns 0 on failure.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);

        try {
            Where<Message, Integer> where = builder.where();
            where.eq("is_read", 0);
            where.and();
            where.eq("message_type", messageType);
            long n = builder.countOf();
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unread messages of types 6 and 12.
     */
    private long countUnreadNotices() {
        // The or(...) groups the two type tests before the bare and() adds is_read = 0, so the
        // query is (6 OR 12) AND unread.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        try {
            Where<Message, Integer> where = builder.where();
            where.or(
                    where.eq("message_type", 6),
                    where.eq("message_type", 12)
            );
            where.and();
            where.eq("is_read", 0);
            return builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Unread messages of types 6, 7, 12 and 13.
     *
     * @return total unread count of all alert types
     */
    private long countUnreadAlerts() {
        // Counts the four alert types together. For example, 2 unread rows of type 6 and 1 of type
        // 13 give 3. countUnreadByMessageKind uses this for types 6, 7, 8, 12, 13 and 18 alike.
        try {
            QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
            Where<Message, Integer> where = builder.where();

            where.or(
                    where.eq("message_type", 6),
                    where.eq("message_type", 7),
                    where.eq("message_type", 12),
                    where.eq("message_type", 13)
            );
            where.and();
            where.eq("is_read", 0);
            long n = builder.countOf();
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Always 0.
     */
    private long countBySenderAndType(String senderId, int messageType) {
        // Both arguments are ignored. countUnreadByMessageKind sends type 17 here, so that type
        // always counts as 0.
        return 0;
    }

    /**
     * Adds the unread count from SendMessageLogDao to the unread message rows not of the excluded
     * types. Parents also exclude type 20. For example, 3 unread send-log entries plus 4 unread
     * type-1 messages return 7.
     */
    public long countAllUnread() {

        // The current user must be available; isParent is called on it with no null check.
        User user = ProcessUtil.getUser(UxinApplication.getContext());

        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);

        try {
            Where<Message, Integer> where = builder.where();

            // Each ne(...) passed to and(...) must hold, so a row is counted only if its type is
            // none of the listed ones. Type 20 is filtered out only on the parent branch.
            if (user.isParent()) {

                where.and(
                        where.ne("message_type", 5),
                        where.ne("message_type", 10),
                        where.ne("message_type", 9),
                        where.ne("message_type", 18),
                        where.ne("message_type", 16),
                        where.ne("message_type", 8),
                        where.ne("message_type", 20),
                        where.ne("message_type", 11)
                );

            } else {

                where.and(
                        where.ne("message_type", 5),
                        where.ne("message_type", 10),
                        where.ne("message_type", 9),
                        where.ne("message_type", 18),
                        where.ne("message_type", 16),
                        where.ne("message_type", 8),
                        where.ne("message_type", 11)
                );
            }
            where.and();
            where.eq("is_read", 0);

            QueryBuilder<SnSendmessagelog, Integer> logBuilder = dbHelper.queryBuilder(SnSendmessagelog.class);
            Where<SnSendmessagelog, Integer> sendMessageWhere = logBuilder.where();
            sendMessageWhere.eq("isRead", "0");

            // The send-log count is fetched before the message count, but both are summed only if
            // countOf succeeds. An SQLException drops the send-log count too and returns 0.
            SendMessageLogDao sendMessageLogDao = new SendMessageLogDao();
            long count1 = sendMessageLogDao.countUnread(UxinApplication.getContext());
            long count = builder.countOf();
            return count1 + count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Looks up one message by its server message_id together with its type. The pair is needed
     * because the same message_id can appear under different types, as the fixed entries in
     * buildFixedMessages show.
     */
    public Message findMessage(String messageId, int messageType) {
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        Message message = null;
        try {
            Where<Message, Integer> where = builder.where();
            where.eq("message_id", messageId);
            where.and();
            where.eq("message_type", messageType);
            // queryObject returns a plain Object, which is cast only when it is not null. If no
            // row matches, the method returns null.
            Object obj = DatabaseHelper.getInstance(UxinApplication.getContext()).queryObject(Message.class, builder);
            if (obj != null) {
                message = (Message) obj;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // null means either no match or a failed query; callers cannot tell these apart.
        return message;
    }

    /**
     * Content of the first message with send_state 4 in the group, or in the
     * single chat from the current user to the receiver.
     */
    public String findDraftContent(Context context, String receiverId, String groupId) {
        // The user id comes from the given context, and it is only used in the private-chat
        // branch. Rows with send_state 4 are the ones that deleteSentDrafts removes and that
        // listConversationPage leaves out through send_state < 4.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        String userId = ProcessUtil.getUser(context).getUserId();
        try {
            Where<Message, Integer> where = builder.where();
            // A non-empty groupId chooses the group branch. An empty or null groupId chooses the
            // private branch: current user as sender, receiverId as receiver, group_id null.
            if (!TextUtils.isEmpty(groupId)) {
                where.eq("group_id", groupId);
            } else {
                where.isNull("group_id");
                where.and();
                where.eq("sender_id", userId);
                where.and();
                where.eq("receiver_id", receiverId);
            }
            where.and();
            where.eq("send_state", "4");
            // The query has no ordering, so when several rows match, the row whose content is
            // returned is the first one the database yields.
            List<Message> messages = builder.query();
            if (messages != null && !messages.isEmpty()) {
                return messages.get(0).content;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes a whole chat conversation, not one message. It returns the deleted row count, or -1
     * when MessageFilter rejects the type or the delete fails.
     */
    private int deleteChatMessages(Message message) {
        try {
            // The type check runs before any builder is created, so a non-chat message never
            // reaches the delete.
            if (!MessageFilter.isChatType(message.message_type))
                return -1;

            Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
            DeleteBuilder<Message, Integer> deleteBuilder = dao.deleteBuilder();
            Where<Message, Integer> where = deleteBuilder.where();
            // For a private chat, both directions between the two ids are deleted. This branch
            // does not add group_id IS NULL, which countUnreadChat does add.
            if (message.isGroupChat()) {
                where.eq("group_id", message.group_id);
            } else {
                where.or(
                        where.eq("sender_id", message.sender_id).and().eq("receiver_id", message.receiver_id),
                        where.eq("receiver_id", message.sender_id).and().eq("sender_id", message.receiver_id)
                );
            }
            where.and();
            where.lt("message_type", 5);
            // Only rows with type below 5 are removed, so notices and recommendations between the
            // same ids stay.
            int n = dbHelper.delete(Message.class, deleteBuilder);
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * messageType only gates the call through MessageFilter.isSenderNoticeType. The delete itself
     * always targets types 7 and 18 for senderId.
     */
    private int deleteBySenderAndType(String senderId, int messageType) {
        try {

            if (!MessageFilter.isSenderNoticeType(messageType))
                return -1;


            Dao<Message, Integer> dao = dbHelper.getDao(Message.class);

            DeleteBuilder<Message, Integer> deleteBuilder = dao.deleteBuilder();
            // The clauses go in as sender_id, then (7 OR 18), and and(2) joins the last two
            // clauses. The result is sender_id = senderId AND (type 7 OR type 18).
            Where<Message, Integer> where = deleteBuilder.where();
            where.eq("sender_id", senderId);
            where.or(
                    where.eq("message_type", 7),
                    where.eq("message_type", 18)
            );
            where.and(2);
            int n = dbHelper.delete(Message.class, deleteBuilder);
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Removes every row of one type whatever its sender or direction, and returns the count or -1.
     * It catches Exception, not only SQLException, so any failure yields -1.
     */
    private int deleteByType(int messageType) {
        try {
            Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
            DeleteBuilder<Message, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("message_type", messageType);

            int n = dbHelper.delete(Message.class, deleteBuilder);
            return n;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Clears all five system types at once. deleteByMessageKind calls this for any one of them, so
     * deleting a type-6 message also removes every 7, 12, 13 and 18 row.
     */
    private int deleteSystemMessages() {
        try {
            Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
            DeleteBuilder<Message, Integer> deleteBuilder = dao.deleteBuilder();
            Where<Message, Integer> where = deleteBuilder.where();
            where.or(
                    where.eq("message_type", 6),
                    where.eq("message_type", 7),
                    where.eq("message_type", 12),
                    where.eq("message_type", 13),
                    where.eq("message_type", 18)
            );
            int n = dbHelper.delete(Message.class, deleteBuilder);
            return n;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Sends a message to the delete helper for its kind. The return value is the deleted row
     * count, 0 for a null message or type 0, and -1 for a type with no case or for a failed
     * helper.
     */
    public int deleteByMessageKind(Message message) {
        if (message == null) return 0;
        int type = message.message_type;
        // Type 0 returns early with 0, not -1, so callers see "nothing deleted" rather than
        // "failed".
        if (type == 0) return 0;
        int n = -1;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                // For types 1 to 4, the message's sender, receiver and group decide which
                // conversation is removed; the message itself is only a selector.
                n = deleteChatMessages(message);
                break;
            case 6:
            case 7:
            case 12:
            case 13:
            case 18:
                // The specific type is not passed on. Any system type wipes the whole system
                // category.
                n = deleteSystemMessages();
                break;
            case 5:
            case 11:
            case 20:
                // Types 5, 11 and 20 are deleted by type alone, across all senders.
                n = deleteByType(message.message_type);
                break;
            default:
                break;
        }
        // n keeps its -1 start value when the type reaches default, for example type 17 or 19.
        return n;
    }

    /**
     * Returns the unread count for the message's kind. A null message, type 0 and unlisted types
     * give 0. The context argument is not used by any branch.
     */
    public long countUnreadByMessageKind(Context context, Message message) {
        long n = 0L;
        if (message == null) return 0L;
        int type = message.message_type;
        if (type == 0) return 0L;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                n = countUnreadChat(message);
                break;
            case 5:
            case 11:
            case 20:
                n = countUnreadByType(type);
                break;
            // Type 8 shares the alert branch, but countUnreadAlerts counts only types 6, 7, 12 and
            // 13, so a type-8 message reports the alert total.
            case 6:
            case 7:
            case 8:
            case 12:
            case 13:
            case 18:
                n = countUnreadAlerts();
                break;
            case 17:
                // Type 17 goes to countBySenderAndType, which returns 0.
                n = countBySenderAndType(message.sender_id, type);
                break;
            default:
                break;
        }
        return n;
    }

    /**
     * Puts the conversation list together in three layers: the latest message per private peer and
     * per group, the newest notice, recommendation and (for students) type-20 rows, then the fixed
     * role entries in front. Every step is inside one try, so one failure leaves the messages
     * gathered so far and still adds the fixed entries.
     */
    public List<Message> listConversations() {
        List<Message> messages = new ArrayList<>();
        try {
            // The inner UNION collects every private sender id, private receiver id and group id,
            // each with its timestamp. The outer DISTINCT then reduces these to unique thread ids.
            String sqlQueryThread = "SELECT DISTINCT THREAD_ID FROM "
                    + "("
                    + "SELECT DISTINCT SENDER_ID AS THREAD_ID,CREATED_AT  FROM MESSAGE WHERE  GROUP_ID IS NULL"
                    + " UNION "
                    + "SELECT DISTINCT RECEIVER_ID AS THREAD_ID,CREATED_AT  FROM MESSAGE WHERE  GROUP_ID IS NULL"
                    + " UNION "
                    + "SELECT DISTINCT GROUP_ID AS THREAD_ID,CREATED_AT  FROM MESSAGE WHERE  GROUP_ID IS NOT NULL "
                    + " ORDER BY CREATED_AT"
                    + ")";

            // Gets the newest chat message (type below 5) where the id is on either side of a
            // private exchange. The same id fills both placeholders.
            String msgSql = "SELECT * FROM MESSAGE  WHERE (SENDER_ID=? OR  RECEIVER_ID=?)  AND GROUP_ID IS NULL  AND MESSAGE_TYPE<5 ORDER BY CREATED_AT DESC LIMIT 1";
            // Gets the newest chat message of one group. The placeholder is filled with each
            // thread id.
            String groupMsgSql = "SELECT * FROM MESSAGE WHERE GROUP_ID=?  AND MESSAGE_TYPE<5 ORDER BY CREATED_AT DESC LIMIT 1";
            // Both loaders rerun the thread query and go over all ids. A private peer id finds
            // nothing in the group query, and a group id finds nothing in the private query, so
            // each thread adds at most one row.
            messages.addAll(loadThreadMessages(sqlQueryThread, msgSql));
            messages.addAll(loadGroupMessages(sqlQueryThread, groupMsgSql));

            // Adds at most one row: the newest received notice of types 6, 7, 12 or 13. The 6
            // passed in does not narrow the filter.
            List<Message> noticeMessages = listNoticePage(6, 0, 1);
            if (noticeMessages != null) {
                messages.addAll(noticeMessages);
            }

            // 推荐(5、11)各最新的一条, MessageAdapter3 画成推荐行
            for (int type : new int[]{5, 11}) {
                // from 0 and size 1 return only the newest received row of each type, or an empty
                // list when there are none.
                List<Message> recommends = listReceivedByType(type, 0, 1);
                if (recommends != null) {
                    messages.addAll(recommends);
                }
            }

            User user = ProcessUtil.getUser(UxinApplication.getContext());
            // Type 20 rows are added only for students, which matches countAllUnreadTotal counting
            // type 20 only on its student branch.
            if (user.isStudent()) {
                List<Message> messageList = listReceivedByType(20, 0, 1);
                if (messageList != null) {
                    messages.addAll(messageList);
                }
            }

            // The sort uses Message's own natural ordering, so its compareTo decides the order
            // among real rows.
            if (messages.size() > 0) {
                Collections.sort(messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fixed entries are put at index 0 after sorting, so they always lead the list and are
        // never reordered. This runs outside the try, so they appear even when every query failed.
        List<Message> temps = buildFixedMessages();
        messages.addAll(0, temps);
        return messages;
    }


    /**
     * Build the fixed messages standing at the top of the conversation list.
     *
     * @return A list of fixed messages
     */
    private List<Message> buildFixedMessages() {
        // The entries depend on the user's role checks. For a user who is a teacher only, the list
        // is types 17, 1008 and 19 in that order. For a user who is a student only, it is types
        // 17, 10016 and 10.
        List<Message> messages = new ArrayList<>();

        User user = ProcessUtil.getUser(UxinApplication.getContext());
        // The type-17 entry is added for every role and is always first.
        Message message = createFixedMessage("学校号");
        message.isFixed = true;
        message.message_type = 17;
        message.message_id = "17";
        message.fix_type = "3";
        messages.add(message);

        // The entry with id and type 10016 is added only when isStudent is true.
        if (user.isStudent()) {
            Message message1 = createFixedMessage("班级圈");
            message1.isFixed = true;
            message1.fix_type = "2";
            message1.message_id = StringUtil.getNotNullStr(10016);
            message1.message_type = 10016;
            messages.add(message1);
        }

        // Parents and teachers get the type-1008 entry. Every other user gets a type-10 entry
        // whose message_id is "6", not "10".
        if (user.isParent() || user.isTeacher()) {
            Message message2 = createFixedMessage("成绩信息");
            message2.isFixed = true;
            message2.message_type = 1008;
            message2.message_id = StringUtil.getNotNullStr(1008);
            message2.fix_type = "4";
            messages.add(message2);
        } else {
            Message message2 = createFixedMessage("通知");
            message2.isFixed = true;
            message2.message_type = 10;
            message2.message_id = StringUtil.getNotNullStr(6);
            message2.fix_type = "5";
            messages.add(message2);
        }

        // Teachers and parents both get a type-19 entry with fix_type "6" and differ only in the
        // title. A user who is neither gets no fourth entry.
        if (user.isTeacher()) {
            Message message3 = createFixedMessage("批假");
            message3.isFixed = true;
            message3.fix_type = "6";
            message3.message_id = StringUtil.getNotNullStr(19);
            message3.message_type = 19;
            messages.add(message3);
        } else if (user.isParent()) {
            Message message3 = createFixedMessage("请假");
            message3.isFixed = true;
            message3.fix_type = "6";
            message3.message_id = StringUtil.getNotNullStr(19);
            message3.message_type = 19;
            messages.add(message3);
        }

        return messages;
    }

    /**
     * Fills the id, sender, group and timestamp fields with "-1" and receiver_type with -1, and
     * puts the title in content. Callers then overwrite message_id and set the type and fix_type.
     */
    private Message createFixedMessage(String title) {
        Message message = new Message();
        message.message_id = "-1";
        message.content = title;
        message.sender_id = "-1";
        message.receiver_type = -1;
        message.created_at = "-1";
        message.group_id = "-1";
        return message;
    }

    /**
     * Copies the columns of the current cursor row into a new Message by column name. Fields not
     * listed here stay at their defaults, and the cursor is neither moved nor closed.
     */
    @NonNull
    private Message cursorToMessage(Cursor c) {
        Message msg = new Message();
        msg.id = c.getInt(c.getColumnIndex("id"));
        msg.content = c.getString(c.getColumnIndex("content"));
        msg.created_at = c.getString(c.getColumnIndex("created_at"));
        msg.sender_id = c.getString(c.getColumnIndex("sender_id"));
        msg.receiver_id = c.getString(c.getColumnIndex("receiver_id"));
        msg.group_id = c.getString(c.getColumnIndex("group_id"));
        msg.message_type = c.getInt(c.getColumnIndex("message_type"));
        msg.message_id = c.getString(c.getColumnIndex("message_id"));
        msg.audio_path = c.getString(c.getColumnIndex("audio_path"));
        msg.is_come = c.getInt(c.getColumnIndex("is_come"));
        msg.is_read = c.getInt(c.getColumnIndex("is_read"));
        msg.is_read_static = c.getInt(c.getColumnIndex("is_read_static"));
        msg.is_sign = c.getInt(c.getColumnIndex("is_sign"));
        msg.is_all_read = c.getInt(c.getColumnIndex("is_all_read"));
        msg.send_state = c.getInt(c.getColumnIndex("send_state"));
        msg.source_image_url = c.getString(c.getColumnIndex("source_image_url"));
        msg.thumb_image_url = c.getString(c.getColumnIndex("thumb_image_url"));
        msg.select_info = c.getString(c.getColumnIndex("select_info"));
        msg.audio_length = c.getString(c.getColumnIndex("audio_length"));
        msg.receiver_type = c.getInt(c.getColumnIndex("receiver_type"));
        return msg;
    }

    /**
     * Runs msgSql once for each thread id from the thread query and gathers every row returned,
     * which is at most one per id because of LIMIT 1.
     */
    private List<Message> loadThreadMessages(String sqlQueryThread, String msgSql) {
        DatabaseHelper databaseHelper = dbHelper;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // A null or empty result from the thread query returns an empty list, never null.
        List<ArrayMap> list = databaseHelper.sqlQueryObjectList(sqlQueryThread);
        List<Message> messages = new ArrayList<Message>();

        if (list != null && list.size() > 0) {
            String myId = ProcessUtil.getUser(UxinApplication.getContext()).getUserId();
            for (ArrayMap arrayMap : list) {
                String threadId = (String) arrayMap.get("THREAD_ID");
                if (TextUtils.isEmpty(threadId)) {
                    continue;
                }
                // The current user's own id is skipped. With it, msgSql would match the user's
                // side of every private chat and add a duplicate latest message.
                if (myId.equals(threadId)) {
                    continue;
                }
                // The id is bound as an argument rather than joined into the SQL text. The cursor
                // is closed after each thread before the next query opens one.
                Cursor cursor = database.rawQuery(msgSql, new String[]{threadId, threadId});
                while (cursor.moveToNext()) {
                    Message msg = cursorToMessage(cursor);
                    messages.add(msg);
                }
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * Same pattern as loadThreadMessages with the group query and one bound argument. Here the
     * current user's id is not skipped, because it never matches a group_id.
     */
    private List<Message> loadGroupMessages(String sqlQueryThread, String groupMsgSql) {
        DatabaseHelper databaseHelper = dbHelper;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        List<ArrayMap> list = databaseHelper.sqlQueryObjectList(sqlQueryThread);
        List<Message> messages = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (ArrayMap arrayMap : list) {
                String groupId = (String) arrayMap.get("THREAD_ID");
                if (TextUtils.isEmpty(groupId)) {
                    continue;
                }
                Cursor cursor = database.rawQuery(groupMsgSql, new String[]{groupId});
                while (cursor.moveToNext()) {
                    Message msg = cursorToMessage(cursor);
                    messages.add(msg);
                }
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * Removes the homework_signed_list rows for one message id. It returns 1 when a matching row
     * was found and the delete ran, and 0 for an empty id, no match or any failure.
     */
    private int deleteSignedRecord(Context context, String messageId) {
        boolean drop = false;
        if (!TextUtils.isEmpty(messageId)) {
            // sqlEscapeString wraps the id in quotes and doubles any quote inside it, so the id
            // cannot end the literal early.
            String sql = "select message_id from homework_signed_list where message_id=" +
                    DatabaseUtils.sqlEscapeString(String.valueOf(messageId)) +
                    " order by id desc";
            List<ArrayMap> list = DatabaseHelper.getInstance(context).sqlQueryObjectList(sql);
            List<SignedItem> items;
            try {
                items = toSignedItems(list);
                if (items != null && items.size() > 0) {
                    for (SignedItem item : items) {
                        // The first item whose id equals messageId leads to one delete of every
                        // row with that id, and the loop stops. drop is set only after sqlExecSQL
                        // returns, so an exception leaves it false.
                        if (item.getMessageId().equals(messageId)) {
                            sql = "delete from homework_signed_list where message_id="
                                    + DatabaseUtils.sqlEscapeString(String.valueOf(messageId));
                            DatabaseHelper.getInstance(context).sqlExecSQL(sql);
                            drop = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return drop ? 1 : 0;
    }

    /**
     * Turns each result map into a SignedItem holding only message_id. A null list makes the
     * for-each throw, which is printed and rethrown for deleteSignedRecord to catch.
     */
    private List<SignedItem> toSignedItems(List<ArrayMap> list) {
        List<SignedItem> items = new ArrayList<SignedItem>();
        try {
            for (ArrayMap map : list) {
                SignedItem item = new SignedItem();
                item.setMessageId((String) map.get("message_id"));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return items;
    }

    /**
     * Returns the newest unread message of one type, or null when there is none or the query
     * fails.
     */
    public Message findLatestUnreadByType(int messageType) {
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        Message message = null;
        try {
            Where<Message, Integer> where = builder.where();
            where.eq("is_read", 0);
            where.and();
            where.eq("message_type", messageType);
            // Ordering by created_at descending with limit 1 keeps only the newest row. created_at
            // is compared as the database stores it.
            builder.orderBy("created_at", false);
            builder.offset(0);
            builder.limit(1);
            List list = DatabaseHelper.getInstance(UxinApplication.getContext()).queryList(Message.class, builder);
            if (list.size() != 0) {
                message = (Message) list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Gets one page of a chat, newest first. groupType "2" selects a group by targetId. Any other
     * non-null value selects the private chat between the current user and targetId. A null
     * groupType throws before the try.
     */
    public List<Message> listConversationPage(Context context, String targetId, String groupType, int offset, int limit) {
        User user = ProcessUtil.getUser(context);
        String userId = user.getUserId();

        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        try {

            Where<Message, Integer> where = builder.where();

            // The private branch needs group_id to be null and matches both directions, as
            // countUnreadChat does, but anchors one side to the current user.
            if (groupType.equals("2")) {
                where.eq("group_id", targetId);
            } else {
                where.and(
                        where.isNull("group_id"),
                        where.or(
                                where.eq("sender_id", userId).and().eq("receiver_id", targetId),
                                where.eq("receiver_id", userId).and().eq("sender_id", targetId)
                        )
                );
            }
            where.and();
            where.lt("send_state", "4");
            where.and();

            where.lt("message_type", 5);

            // offset counts rows, not pages. For example, limit 20 with offset 40 returns rows 41
            // to 60 of the newest-first order.
            builder.orderBy("created_at", false);
            builder.limit(limit);
            builder.offset(offset);
            List<Message> messages = builder.query();
            return messages;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages received messages of types 6, 7, 12 and 13, newest first.
     */
    public List<Message> listNoticePage(Integer messageType, int from, int size) {
        // The list starts empty, so a failed query returns an empty list rather than null.
        // messageType does not affect the query.
        List<Message> messages = new ArrayList<Message>();
        QueryBuilder<Message, Integer> qb = dbHelper.queryBuilder(Message.class);
        try {
            Where<Message, Integer> where = qb.where();
            boolean isTeacher = ProcessUtil.getUser(UxinApplication.getContext()).isTeacher();
            // Both branches build the same four-type OR, so the user's role does not change the
            // result.
            if (isTeacher) {
                where.or(where.eq("message_type", 6), where.eq("message_type", 13),
                        where.eq("message_type", 7), where.eq("message_type", 12));
            } else {
                where.or(where.eq("message_type", 6), where.eq("message_type", 13),
                        where.eq("message_type", 7), where.eq("message_type", 12));
            }

            where.and();
            where.eq("is_come", 1);

            // from is the row offset and size the page length. listConversations calls this with
            // (0, 1) to get the single newest notice.
            qb.orderBy("created_at", false);
            qb.limit(size);
            qb.offset(from);
            messages = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Pages the type 7 and 18 messages from one sender, newest first. It returns null when
     * MessageFilter rejects messageType or the query fails.
     */
    public List<Message> listSenderMessages(Context context, int messageType, String senderId, int page, int pageSize) {
        if (!MessageFilter.isSenderNoticeType(messageType))
            return null;
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        try {
            Where<Message, Integer> where = builder.where();
            where.eq("sender_id", senderId);
            where.or(
                    where.eq("message_type", 18),
                    where.eq("message_type", 7)
            );
            where.and(2);
            // and(2) makes the filter sender_id AND (18 OR 7). page is passed straight to offset,
            // so callers pass a row offset, not a page number.
            builder.orderBy("created_at", false);
            builder.limit(pageSize);
            builder.offset(page);
            List<Message> messages = builder.query();
            return messages;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前用户发出的指定类型消息
     *
     * @param context
     * @param messageType 消息类型
     */
    public List<Message> listSentPaged(Context context, int messageType, Integer limit, Integer offset) {
        // Selects the current user's own outgoing rows (is_come 0) of one type. The where object
        // is created before the try, outside the exception handling.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        Where<Message, Integer> where = builder.where();
        User user = ProcessUtil.getUser(context);
        String myId = user.getUserId();
        try {
            where.eq("sender_id", myId);
            where.and();
            where.eq("is_come", 0);
            where.and();
            where.eq("message_type", messageType);
            where.and();
            where.gt("message_type", 5);
            // The extra gt("message_type", 5) means a messageType of 5 or below returns an empty
            // list. For example, messageType 12 passes and messageType 3 returns nothing.
            builder.orderBy("created_at", false);
            builder.limit(limit);
            builder.offset(offset);
            List<Message> messages = builder.query();
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将类型 6、7、12、13 的消息设为已读
     */
    public void markTypesRead(int top) {
        // Sets is_read to 1 for every row of types 6, 7, 12 and 13, whatever the argument. These
        // are the same four types counted by countUnreadAlerts.
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> builder = dao.updateBuilder();
        try {
            builder.updateColumnValue("is_read", 1);

            Where<Message, Integer> where = builder.where();
            where.or(
                    where.eq("message_type", 6),
                    where.eq("message_type", 7),
                    where.eq("message_type", 12),
                    where.eq("message_type", 13)
            );
            // The update runs with the where built on this builder; setWhere passes that same
            // where back to it.
            builder.setWhere(where);
            dbHelper.update(Message.class, builder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks messages of the given type as read when it is type 6 or 12 and the filter allows it.
     */
    public void markTypeReadForContext(Context context, int messageType) {
        // Leaves without touching the table when MessageFilter.isNoticeType rejects the type.
        if (!MessageFilter.isNoticeType(messageType)) {
            return;
        }
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("is_read", 1);
            // The query reads (6 OR 12) AND type = messageType, so only rows of messageType are
            // marked. For example, 12 marks type-12 rows only, and any type other than 6 or 12
            // matches nothing.
            Where<Message, Integer> where = updateBuilder.where();
            where.or(
                    where.eq("message_type", 6),
                    where.eq("message_type", 12)
            );
            where.and();
            where.eq("message_type", messageType);

            updateBuilder.setWhere(where);
            dbHelper.update(Message.class, updateBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将指定类型的消息设为已读
     */
    public void markTypeRead(int top) {
        // Marks every row of the given type as read, for all senders and both directions.
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        try {
            ub.updateColumnValue("is_read", 1);
            Where<Message, Integer> where = ub.where();
            where.eq("message_type", top);
            ub.setWhere(where);
            dbHelper.update(Message.class, ub);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * mark type message readed.
     */
    public void markTypeReadWithContext(Context context, int top) {
        // Same update as markTypeRead. The context argument is not used.
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        try {
            ub.updateColumnValue("is_read", 1);
            Where<Message, Integer> where = ub.where();
            where.eq("message_type", top);
            ub.setWhere(where);
            dbHelper.update(Message.class, ub);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将该发送者的类型 7、18 消息设为已读
     */
    public void markSenderNoticesRead(String senderId) {
        // Marks type 7 and 18 rows from one sender as read, which brings that sender's count from
        // countUnreadSenderNotices to zero.
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        try {
            ub.updateColumnValue("is_read", 1);
            Where<Message, Integer> where = ub.where();
            where.eq("sender_id", senderId);
            where.or(
                    where.eq("message_type", 7),
                    where.eq("message_type", 18)
            );
            where.and(2);
            // As in deleteBySenderAndType, and(2) joins sender_id with the (7 OR 18) clause into
            // one AND.
            ub.setWhere(where);
            dbHelper.update(Message.class, ub);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将消息设为已读
     */
    public void markMessageRead(String messageId) {
        // Marks each row with this server message_id as read, across all types.
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        try {
            ub.updateColumnValue("is_read", 1);
            Where<Message, Integer> where = ub.where();
            where.eq("message_id", messageId);
            ub.setWhere(where);
            dbHelper.update(Message.class, ub);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_sign to 1 for each row with the id. It returns true when at least one row changed
     * and false when none matched or the update failed.
     */
    public boolean markSigned(Context context, String messageId) {
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();

        try {
            Where<Message, Integer> where = ub.updateColumnValue("is_sign", 1).where();
            where.eq("message_id", messageId);
            ub.setWhere(where);
            int n = dbHelper.update(Message.class, ub);
            return (n > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateSendState(Context context, String messageId, String state) {
        try {
            String sql = "update message  set send_state=" + DatabaseUtils.sqlEscapeString(String.valueOf(state))
                    + " where message_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(messageId));
            // The state is written as a quoted string literal, for example '4', and both values
            // are escaped. The result is whatever sqlExecSQL reports.
            return DatabaseHelper.getInstance(context).sqlExecSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 类型 5、11 的未读数
     *
     * @return 未读数
     */
    public long countUnreadAnnouncements() {
        // Counts unread rows of types 5 and 11 together, the two recommendation types that
        // listConversations shows.
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        try {
            Where<Message, Integer> where = builder.where();

            where.and(
                    where.eq("is_read", 0),
                    where.or(
                            where.eq("message_type", 5),
                            where.eq("message_type", 11)
                    )
            );
            long n = builder.countOf();
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Deletes the send_state '4' rows that findDraftContent reads, using the same group or private
     * choice: a non-empty groupId deletes by group, and otherwise by current user and receiver
     * with group_id null.
     */
    public void deleteSentDrafts(Context context, String receiverId, String groupId) {
        try {
            String sql;
            if (!TextUtils.isEmpty(groupId)) {
                sql = "delete  from MESSAGE where group_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupId))
                        + " and send_state='4'";
            } else {
                User user = ProcessUtil.getUser(context);
                sql = "delete from MESSAGE where group_id is null and sender_id="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(user.getUserId())) +
                        " and receiver_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(receiverId)) +
                        " and send_state='4'";
            }

            // This runs directly through the writable database, so no count is returned and
            // failures are only printed.
            DatabaseHelper.getInstance(context).getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a whole conversation read with raw SQL. It returns sqlExecSQL's result, or false on an
     * exception, including the one thrown when groupType is null.
     */
    public boolean markConversationRead(Context context, String targetId, String groupType) {
        try {
            DatabaseHelper dbHelper;

            String sql;
            // Escaping once lets both branches reuse the quoted target id.
            String escapedId = DatabaseUtils.sqlEscapeString(String.valueOf(targetId));
            if (groupType.equals("2")) {
                dbHelper = DatabaseHelper.getInstance(context);
                sql = "update MESSAGE set is_read='1' where group_id=" + escapedId;
                return dbHelper.sqlExecSQL(sql);
            } else {
                dbHelper = DatabaseHelper.getInstance(context);
                // The private branch matches targetId as sender or receiver in any private row, so
                // each private message with that peer is marked read.
                sql = "update MESSAGE set is_read='1' where group_id is null and (sender_id=" + escapedId + " or receiver_id=" + escapedId + ")";
                return dbHelper.sqlExecSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除群组的全部消息
     *
     * @param groupId group id
     * @return 删除记录数, -1 on failure or empty group id
     */
    public long deleteByGroup(Context context, String groupId) {
        // An empty or null groupId returns -1 before any builder is made, so it can never match
        // rows with a null group_id.
        if (TextUtils.isEmpty(groupId))
            return -1;
        DeleteBuilder<Message, Integer> deleteBuilder = dbHelper.getDao(Message.class).deleteBuilder();
        try {
            deleteBuilder.where().eq("group_id", groupId);

            long n = dbHelper.delete(Message.class, deleteBuilder);
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 删除指定类型的全部消息
     *
     * @return 删除记录数, -1 on failure
     */
    public long deleteAllOfType(int type) {
        // Removes each row of the type, sent or received, and returns the deleted count or -1.
        DeleteBuilder<Message, Integer> deleteBuilder = dbHelper.getDao(Message.class).deleteBuilder();
        try {
            deleteBuilder.where().eq("message_type", type);
            long n = dbHelper.delete(Message.class, deleteBuilder);
            return n;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 按 message_id 删除消息
     *
     * @return 是否删除了记录
     */
    public boolean deleteByMessageId(Context context, String msgId) {
        // Returns true only when at least one row with this message_id was deleted.
        try {
            DeleteBuilder<Message, Integer> deleteBuilder = dbHelper.getDao(Message.class).deleteBuilder();
            deleteBuilder.where().eq("message_id", msgId);

            int n = dbHelper.delete(Message.class, deleteBuilder);
            return (n > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按 message_id 和 sender_id 删除消息
     */
    public void deleteBySenderAndId(Context context, String messageId, String senderId) {
        // Needs both the message_id and the sender_id to match. The deleted count is thrown away,
        // so callers get no sign of success.
        DeleteBuilder<Message, Integer> deleteBuilder = dbHelper.getDao(Message.class).deleteBuilder();
        try {
            deleteBuilder.where().eq("message_id", messageId).and().eq("sender_id", senderId);

            dbHelper.delete(Message.class, deleteBuilder);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets is_come to 1 for types 6, 7, 12, 13, 5 and 11. This makes those rows visible to
     * listNoticePage and listReceivedByType, which both filter on is_come = 1.
     */
    public void markComeFlag() {

        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        try {
            ub.updateColumnValue("is_come", 1);

            Where<Message, Integer> where = ub.where();
            where.or(
                    where.eq("message_type", 6),
                    where.eq("message_type", 13),
                    where.eq("message_type", 7),
                    where.eq("message_type", 12),
                    where.eq("message_type", 5),
                    where.eq("message_type", 11)
            );

            ub.setWhere(where);
            dbHelper.update(Message.class, ub);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one message. It returns true only when the insert reports a positive row id, and the
     * context argument is not used.
     */
    public boolean saveMessage(Context context, Message message) {

        long rowId = dbHelper.insert(Message.class, message);
        if (rowId > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inserts a list of messages and succeeds when the value returned by the helper's insert is
     * positive.
     */
    public boolean saveMessages(List<Message> messages) {
        long rowId = dbHelper.insert(Message.class, messages);
        if (rowId > 0) {
            return true;
        }
        return false;
    }


    /**
     * Adds up the unread send-log entries, unread chat and alert rows chosen by role, and for
     * non-students the unread type-8 count from MessageThemeDao. For example, a teacher with 2
     * send-log entries, 5 unread rows and 1 type-8 theme gets 8.
     */
    public long countAllUnreadTotal() {
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        SendMessageLogDao sendMessageLogDao = new SendMessageLogDao();
        // The send-log count runs before the try, so an exception there is not caught by the
        // fallback below.
        long count1 = sendMessageLogDao.countUnread(UxinApplication.getContext());
        QueryBuilder<Message, Integer> builder = dbHelper.queryBuilder(Message.class);
        long n = 0L;
        try {
            Where<Message, Integer> where = builder.where();
            // Teachers count types 1 to 4, 6, 7, 12, 13 and 18, plus unread type-8 themes.
            if (user.isTeacher()) {
                where.and(
                        where.eq("is_read", 0),
                        where.or(
                                where.eq("message_type", 1),
                                where.eq("message_type", 6),
                                where.eq("message_type", 12),
                                where.eq("message_type", 13),
                                where.eq("message_type", 7),
                                where.eq("message_type", 18),
                                where.eq("message_type", 2),
                                where.eq("message_type", 3),
                                where.eq("message_type", 4)
                        )
                );
                MessageThemeDao messageThemeDao = new MessageThemeDao();
                long count = messageThemeDao.countUnreadByType(8);
                n = count1 + builder.countOf() + count;
            } else if (user.isStudent()) {
                where.and(
                        where.eq("is_read", 0),
                        where.or(
                                where.eq("message_type", 1),
                                where.eq("message_type", 6),
                                where.eq("message_type", 12),
                                where.eq("message_type", 13),
                                where.eq("message_type", 7),
                                where.eq("message_type", 18),
                                where.eq("message_type", 20),
                                where.eq("message_type", 2),
                                where.eq("message_type", 3),
                                where.eq("message_type", 4)
                        )
                );

                // Students add type 20 to the type set and leave out the theme count.
                n = count1 + builder.countOf();
            } else {
                where.and(
                        where.eq("is_read", 0),
                        where.or(
                                where.eq("message_type", 1),
                                where.eq("message_type", 6),
                                where.eq("message_type", 12),
                                where.eq("message_type", 13),
                                where.eq("message_type", 7),
                                where.eq("message_type", 18),
                                where.eq("message_type", 13),
                                where.eq("message_type", 2),
                                where.eq("message_type", 3),
                                where.eq("message_type", 4)
                        )

                );
                // All other users count the same types as teachers (13 is listed twice, which does
                // not change the OR) plus the theme count.
                long count = builder.countOf();
                MessageThemeDao messageThemeDao = new MessageThemeDao();
                long themeCount = messageThemeDao.countUnreadByType(8);
                n = count1 + themeCount + count;
            }
        } catch (Exception e1) {
            // Any exception returns 0 and drops the counts already fetched.
            return 0L;
        }


        return n;
    }

    /**
     * 按消息类型查询消息列表 <br>
     * 包含接收和发送的 消息
     *
     * @param type 消息类型
     * @param asc  true:按消息时间升序：false:按消息时间降序
     * @return 消息列表
     */
    public List<Message> listByType(int type, boolean asc) {
        // Returns every row of one type with no direction filter. asc decides the created_at
        // order, and null is returned on failure.
        QueryBuilder<Message, Integer> qb = dbHelper.queryBuilder(Message.class);
        List<Message> messages;
        try {
            qb.where().eq("message_type", type);
            qb.orderBy("created_at", asc);
            messages = qb.query();
            return messages;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 按消息类型查询消息列表 <br>
     * 只查询接收的 消息
     *
     * @param type 消息类型
     * @return 消息列表
     */
    public List<Message> listReceivedByType(int type, int from, int size) {
        // from is the row offset and size the page length, newest first. listConversations passes
        // (type, 0, 1) to get the latest recommendation or type-20 row.
        QueryBuilder<Message, Integer> qb = dbHelper.queryBuilder(Message.class);
        List<Message> messages;
        try {
            Where<Message, Integer> where = qb.where();
            where.eq("is_come", 1);
            where.and();
            where.eq("message_type", type);
            qb.orderBy("created_at", false);
            qb.limit(size);
            qb.offset(from);
            messages = qb.query();
            return messages;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将消息的 is_read_static 标记设为 1
     *
     * @param messageId
     */
    public void markStaticRead(Context context, String messageId) {
        // Sets is_read_static, a flag separate from is_read. The unread counts in this class read
        // only is_read and are not changed by this.
        Dao<Message, Integer> dao = dbHelper.getDao(Message.class);
        UpdateBuilder<Message, Integer> ub = dao.updateBuilder();
        try {
            ub.updateColumnValue("is_read_static", 1);
            Where<Message, Integer> where = ub.where();
            where.eq("message_id", messageId);

            ub.setWhere(where);
            dbHelper.update(Message.class, ub);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
