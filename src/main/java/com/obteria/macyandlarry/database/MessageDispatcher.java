/*
 * Sorts a batch of incoming messages by message type and turns them into stored records plus
 * new-item signals for the UI. notifyNewMessages first calls classifyMessages, which parses each
 * message's content with a type-specific parser into MessageTheme or HWContent objects and
 * collects them in a ClassifiedMessages holder. Message type 6 is the exception: it updates an
 * already stored HWContent directly. notifyNewMessages then walks the six lists in a fixed order
 * (notices, discussions, homework, online homework, preview, weike), saving each through its DAO
 * and recording an AppNewState or broadcasting a tab tip. Both methods read the current user from
 * ProcessUtil to decide read state and whether to suppress alerts for messages the user sent.
 */
package com.obteria.macyandlarry.database;

import android.content.Intent;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.parser.BasicContentParser;
import com.obteria.macyandlarry.api.parser.DetailContentParser;
import com.obteria.macyandlarry.api.parser.RemindContentParser;
import com.obteria.macyandlarry.api.parser.WeikeContentParser;
import com.obteria.macyandlarry.entity.AppNewState;
import com.obteria.macyandlarry.entity.ContentDetail;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.NotifiyHelper;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageDispatcher {

    /**
     * Returns false when saving the notice themes fails, or when an exception (including a
     * DataParseError from classification) is thrown before the notice stage finishes. An exception
     * in a later stage is logged, and the true already set is returned. Notice themes are saved
     * whatever isSave says, while the other five groups are written only when isSave is true; the
     * UI signals are raised in both cases.
     */
    public boolean notifyNewMessages(List<Message> msgs, boolean isSave) {
        boolean isSucess = false;
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        try {

            // Classification runs before any save, so a type 6 message has already updated its
            // stored homework record by the time this returns, even when isSave is false.
            ClassifiedMessages classifiedMessages = classifyMessages(msgs);
            if (classifiedMessages.getNoticeThemes().size() > 0) {
                MessageThemeDao messageThemeDao = new MessageThemeDao();
                // This result gates every later stage: if it is false, each following if
                // (isSucess) block is skipped and the method returns false without touching
                // discussions or homework.
                isSucess = messageThemeDao.saveThemes(classifiedMessages.getNoticeThemes());

                if (isSucess) {
                    // The tip carries the number of notice themes; for example, three type 8
                    // messages in the batch broadcast type 8 with num 3.
                    sendTabTip(8, classifiedMessages.getNoticeThemes().size());
                    /** 学科老师需要弹出信箱消息通知  **/
                    if (user.isTeacher()) {
                        // Iterates the raw input rather than the built themes, so one notification
                        // is shown per type 8 message.
                        for (Message msg : msgs) {
                            if (8 == msg.getMessage_type()) {
                                NotifiyHelper notifiyHelper = new NotifiyHelper();
                                notifiyHelper.showNotification(UxinApplication.getContext(), msg);
                            }
                        }
                    }
                }
            } else {
                // An empty notice list counts as success, so the later stages still run.
                isSucess = true;
            }

            if (isSucess) {
                if (classifiedMessages.getDiscussThemes().size() > 0) {

                    if (isSave) {
                        MessageThemeDao messageThemeDao = new MessageThemeDao();
                        isSucess = messageThemeDao.saveThemes(classifiedMessages.getDiscussThemes());
                    }
                    // isSendFromSelf starts true only for a teacher with a known id, and stays
                    // true only if every discussion theme's sender_id equals that id. For example,
                    // teacher "42" with themes from "42" and "7" ends false, so the notice state
                    // is still recorded, while themes all from "42" suppress it. Non-teachers
                    // always get the state.
                    boolean isSendFromSelf = user.isTeacher() && user.getUserId() != null;
                    /** 如果是老师需要判断是否是自己发出的消息,不需要发出消息提醒给自己  **/
                    if (user.isTeacher()) {
                        for (MessageTheme messageTheme : classifiedMessages.getDiscussThemes()) {
                            if (user.getUserId() != null) {
                                isSendFromSelf = isSendFromSelf && user.getUserId().equals(messageTheme.sender_id);
                            }
                        }
                    }
                    if (!isSendFromSelf) {
                        sendAppState(10, AppNewState.TYPE_NOTICE);
                    }
                }
                // 后续各类消息的保存结果不影响返回值
                isSucess = true;
            }

            if (isSucess) {
                if (classifiedMessages.getHomework().size() > 0) {

                    if (isSave) {
                        HwContentDao hwContentDao = new HwContentDao();
                        isSucess = hwContentDao.saveAll(classifiedMessages.getHomework());
                    }

                    // Uses the same self-sender rule as the discussion stage to decide whether the
                    // homework state is recorded.
                    boolean isSendFromSelf = user.isTeacher() && user.getUserId() != null;
                    /** 如果是老师需要判断是否是自己发出的消息,不需要发出消息提醒给自己  **/
                    if (user.isTeacher()) {
                        for (HWContent msg : classifiedMessages.getHomework()) {
                            if (user.getUserId() != null) {
                                isSendFromSelf = isSendFromSelf && user.getUserId().equals(msg.sender_id);
                            }
                        }
                    }
                    if (!isSendFromSelf) {
                        sendAppState(9, AppNewState.TYPE_HOMEWORK);
                    }
                }
                // Resetting to true keeps a failed homework save from skipping the online
                // homework, preview and weike stages.
                isSucess = true;
            }

            if (isSucess) {
                if (classifiedMessages.getOnlineHomework().size() > 0) {

                    if (isSave) {
                        HwContentDao hwContentDao = new HwContentDao();

                        isSucess = hwContentDao.saveAll(classifiedMessages.getOnlineHomework());
                    }

                    // Online homework, preview and weike raise their state for every non-empty
                    // group, with no check for self-sent messages.
                    sendAppState(18, AppNewState.TYPE_ONLINE_HOMEWORK);
                }
                isSucess = true;
            }

            if (isSucess) {
                if (classifiedMessages.getPreview().size() > 0) {

                    if (isSave) {
                        HwContentDao hwContentDao = new HwContentDao();
                        isSucess = hwContentDao.saveAll(classifiedMessages.getPreview());
                    }

                    sendAppState(16, AppNewState.TYPE_PREVIEW_HOMEWORK);
                }
                isSucess = true;
            }
            if (isSucess) {
                if (classifiedMessages.getWeike().size() > 0) {
                    if (isSave) {
                        HwContentDao hwContentDao = new HwContentDao();
                        isSucess = hwContentDao.saveAll(classifiedMessages.getWeike());
                    }

                    sendAppState(21, AppNewState.TYPE_WEIKE_HOMEWORK);

                }
                isSucess = true;
            }

        } catch (Exception e) {
            // An exception ends processing at whatever stage it occurs, and the method returns
            // what isSucess held at that moment.
            e.printStackTrace();
        }

        return isSucess;
    }


    /**
     * Builds one list per supported message type; types not handled here are left out. For types 8
     * and 10, a MessageTheme is built from the parsed text and attachments plus the message's
     * metadata. Types 9, 18, 16 and 21 reuse the HWContent the parser returns and copy identifiers
     * onto it. Any failure outside the type 6 branch is logged and rethrown, so no partial result
     * is returned.
     */
    public ClassifiedMessages classifyMessages(List<Message> msgs) throws DataParseError {
        ClassifiedMessages classifiedMessages = new ClassifiedMessages();

        try {
            User user = ProcessUtil.getUser(UxinApplication.getContext());

            List<HWContent> hwContentList = new ArrayList<HWContent>();
            List<HWContent> onlineHomeworkList = new ArrayList<HWContent>();//在线作答
            List<HWContent> previewList = new ArrayList<HWContent>();//预习作业
            List<HWContent> weikeList = new ArrayList<>();
            List<MessageTheme> noticeThemeList = new ArrayList<MessageTheme>();
            List<MessageTheme> discussThemeList = new ArrayList<MessageTheme>();
            for (Message msg : msgs) {
                if (msg.getMessage_type() == 8) {
                    BasicContentParser parser = new BasicContentParser();
                    HWContent hwContent = parser.parse(msg.getContent());

                    MessageTheme messageTheme = new MessageTheme();
                    messageTheme.message_type = 8;
                    messageTheme.id = msg.message_id;
                    messageTheme.text = hwContent.text;
                    messageTheme.setAttach_list(hwContent.getAttach_list());
                    messageTheme.create_at = msg.created_at;
                    messageTheme.sender_id = msg.sender_id;
                    messageTheme.subject = msg.subject;
                    messageTheme.receivers = msg.receivers;
                    messageTheme.receiver_id = msg.receiver_id;

                    // extension_field is always set. Without a content detail it is built from an
                    // empty map; with one it carries the leave start and end times under the keys
                    // leavestarttime and leaveendtime.
                    HashMap extensionFieldMap = new HashMap();
                    ContentDetail content_detail = msg.getContentDetail();
                    if (content_detail != null) {
                        extensionFieldMap.put("leavestarttime", content_detail.leavestarttime);
                        extensionFieldMap.put("leaveendtime", content_detail.leaveendtime);
                    }

                    messageTheme.extension_field = StringUtil.hashMapToJson(extensionFieldMap);

                    //如果发送者是自己，则修改已读状态
                    if (equalsIgnoreNull(msg.sender_id, user.getUserId())) {
                        messageTheme.is_read = 1;
                    }

                    noticeThemeList.add(messageTheme);
                } else if (msg.getMessage_type() == 10) {

                    BasicContentParser parser = new BasicContentParser();
                    HWContent hwContent = parser.parse(msg.getContent());

                    MessageTheme messageTheme = new MessageTheme();
                    messageTheme.message_type = 10;

                    messageTheme.id = msg.message_id;
                    messageTheme.text = hwContent.text;
                    messageTheme.setAttach_list(hwContent.getAttach_list());
                    messageTheme.create_at = msg.created_at;
                    messageTheme.sender_id = msg.sender_id;
                    messageTheme.subject = msg.subject;
                    messageTheme.receivers = msg.receivers;
                    messageTheme.receiver_id = msg.receiver_id;
                    //如果发送者是自己，则修改已读状态
                    if (equalsIgnoreNull(msg.sender_id, user.getUserId())) {
                        messageTheme.is_read = 1;
                    }
                    discussThemeList.add(messageTheme);
                } else if (msg.getMessage_type() == 9) {
                    BasicContentParser parser = new BasicContentParser();
                    HWContent hwContent = parser.parse(msg.getContent());
                    // Only type 9 among the homework kinds copies subject and sets the self-sent
                    // read flag.
                    hwContent.message_type = msg.getMessage_type();
                    hwContent.setMessage_id(msg.getMessage_id());
                    hwContent.setCreate_at(msg.getCreated_at());
                    hwContent.setSender_id(msg.getSender_id());
                    hwContent.receiver_id = msg.receiver_id;
                    hwContent.subject = msg.subject;
                    hwContent.receivers = msg.receivers;
                    //如果发送者是自己，则修改已读状态
                    if (equalsIgnoreNull(msg.sender_id, user.getUserId())) {
                        hwContent.is_read = 1;
                    }
                    hwContentList.add(hwContent);
                } else if (msg.getMessage_type() == 18) {
                    // Online homework uses RemindContentParser, preview uses DetailContentParser
                    // and weike uses WeikeContentParser. Each result gets message_type fixed to
                    // the branch's constant.
                    RemindContentParser parser = new RemindContentParser();
                    HWContent hwContent = parser.parse(msg.getContent());
                    hwContent.message_type = 18;
                    hwContent.setMessage_id(msg.getMessage_id());
                    hwContent.setCreate_at(msg.getCreated_at());
                    hwContent.setSender_id(msg.getSender_id());
                    hwContent.receiver_id = msg.receiver_id;
                    hwContent.receivers = msg.receivers;

                    onlineHomeworkList.add(hwContent);
                } else if (msg.getMessage_type() == 16) {
                    DetailContentParser parser = new DetailContentParser();
                    HWContent hwContent = parser.parse(msg.getContent());
                    hwContent.message_type = 16;
                    hwContent.setMessage_id(msg.getMessage_id());
                    hwContent.setCreate_at(msg.getCreated_at());
                    hwContent.setSender_id(msg.getSender_id());
                    hwContent.receiver_id = msg.receiver_id;
                    hwContent.receivers = msg.receivers;

                    previewList.add(hwContent);
                } else if (msg.getMessage_type() == 21) {
                    WeikeContentParser parser = new WeikeContentParser();
                    HWContent hwContent = parser.parse(msg.getContent());
                    hwContent.message_type = 21;
                    hwContent.setMessage_id(msg.getMessage_id());
                    hwContent.setCreate_at(msg.getCreated_at());
                    hwContent.setSender_id(msg.getSender_id());
                    hwContent.receiver_id = msg.receiver_id;
                    hwContent.receivers = msg.receivers;

                    weikeList.add(hwContent);
                } else if (msg.getMessage_type() == 6) {//催交作业
                    // This try covers only the current message, so malformed JSON or a missing
                    // field is logged and the loop moves on to the next message.
                    try {
                        JSONObject jsonObject = new JSONObject(msg.getContent());
                        // The payload may be nested. When a json_text string is present, it is
                        // parsed as a second JSON object and sub_type and remindid are read from
                        // it; otherwise they are read from the top level. Only sub_type 9 with a
                        // remindid leads to an update.
                        if (jsonObject.has("json_text")) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject.getString("json_text"));
                            if (jsonObject2.has("sub_type") && jsonObject2.getInt("sub_type") == 9) {
                                if (jsonObject2.has("remindid")) {

                                    HwContentDao dao = new HwContentDao();
                                    String messageId = jsonObject2.getString("remindid");
                                    HWContent hwContent = dao.findByMessageId(messageId);
                                    if (hwContent == null) {
                                        // A remindid with no stored homework is skipped rather
                                        // than treated as an error.
                                        continue;
                                    }
                                    hwContent.is_cuijiao = 1;
                                    DatabaseHelper.getInstance(UxinApplication.getContext()).update(HWContent.class, hwContent);
                                }
                            }
                        } else {
                            if (jsonObject.has("sub_type") && jsonObject.getInt("sub_type") == 9) {
                                if (jsonObject.has("remindid")) {

                                    HwContentDao dao = new HwContentDao();
                                    String messageId = jsonObject.getString("remindid");
                                    HWContent hwContent = dao.findByMessageId(messageId);
                                    if (hwContent == null) {
                                        continue;
                                    }
                                    hwContent.is_cuijiao = 1;
                                    DatabaseHelper.getInstance(UxinApplication.getContext()).update(HWContent.class, hwContent);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            classifiedMessages.setNoticeThemes(noticeThemeList);
            classifiedMessages.setDiscussThemes(discussThemeList);
            classifiedMessages.setHomework(hwContentList);
            classifiedMessages.setOnlineHomework(onlineHomeworkList);
            classifiedMessages.setPreview(previewList);
            classifiedMessages.setWeike(weikeList);

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets notifyNewMessages see the failure and return false.
            throw e;
        }

        return classifiedMessages;
    }

    /**
     * Compares two strings after passing each through StringUtil.getNotNullStr, returning false if
     * that throws. It decides whether the current user sent a message.
     */
    private boolean equalsIgnoreNull(String string1, String string2) {
        boolean equal = false;
        try {
            equal = StringUtil.getNotNullStr(string1).equals(StringUtil.getNotNullStr(string2));
        } catch (Exception e) {
        }
        return equal;
    }

    /**
     * The parameters are stored crosswise: message_type becomes the record's type and the
     * AppNewState constant becomes its id, with code fixed at 1. For example, sendAppState(9,
     * AppNewState.TYPE_HOMEWORK) saves id TYPE_HOMEWORK with type 9.
     */
    private void sendAppState(int message_type, int type) {
        AppNewState appNewState = new AppNewState();
        appNewState.setId(type);
        appNewState.setType(message_type);
        appNewState.setCode(1);
        new AppNewStateDao(UxinApplication.getContext()).save(appNewState);
    }

    /**
     * 发作业tab提示数量
     */
    public void sendTabTip(int type, int count) {
        try {
            // Sends action show_chat_business_tabtip with extras type and num; any failure is only
            // logged, so callers never see it.
            Intent intent = new Intent("show_chat_business_tabtip");
            intent.putExtra("type", type);
            intent.putExtra("num", count);
            UxinApplication.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so instances exist only through an enclosing MessageDispatcher.
     * Every list starts empty, so a getter returns an empty list rather than null unless a setter
     * was given null.
     */
    public class ClassifiedMessages {
        List<HWContent> homework = new ArrayList<HWContent>();
        List<HWContent> onlineHomework = new ArrayList<HWContent>();
        List<HWContent> preview = new ArrayList<HWContent>();
        List<HWContent> weike = new ArrayList<>();
        List<MessageTheme> noticeThemes = new ArrayList<MessageTheme>();
        List<MessageTheme> discussThemes = new ArrayList<MessageTheme>();

        public List<HWContent> getHomework() {
            return homework;
        }

        public void setHomework(List<HWContent> homework) {
            this.homework = homework;
        }

        public List<HWContent> getOnlineHomework() {
            return onlineHomework;
        }

        public void setOnlineHomework(List<HWContent> onlineHomework) {
            this.onlineHomework = onlineHomework;
        }

        public List<HWContent> getPreview() {
            return preview;
        }

        public void setPreview(List<HWContent> preview) {
            this.preview = preview;
        }

        public List<MessageTheme> getNoticeThemes() {
            return noticeThemes;
        }

        public void setNoticeThemes(List<MessageTheme> noticeThemes) {
            this.noticeThemes = noticeThemes;
        }

        public List<MessageTheme> getDiscussThemes() {
            return discussThemes;
        }

        public void setDiscussThemes(List<MessageTheme> discussThemes) {
            this.discussThemes = discussThemes;
        }


        public List<HWContent> getWeike() {
            return weike;
        }

        public void setWeike(List<HWContent> weike) {
            this.weike = weike;
        }
    }
}
