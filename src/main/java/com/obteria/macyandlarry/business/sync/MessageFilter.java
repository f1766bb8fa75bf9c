/*
 * Static checks and display names keyed by message type numbers for the sync code.
 */
package com.obteria.macyandlarry.business.sync;

/**
 * 消息类型表
 */
public class MessageFilter {

    /**
     * 不存入消息表、不弹通知的类型: 学校号消息(17)存在学校号日志表, 微课(21)只记新消息状态
     */
    public static boolean isFiltered(int messageType) {
        return messageType == 17 || messageType == 21;
    }

    //聊天: 1文字 2图片 3语音 4多媒体
    public static boolean isChatType(int messageType) {
        return messageType >= 1 && messageType <= 4;
    }

    //按发送者归类的通知: 考勤通知、网上作业
    public static boolean isSenderNoticeType(int messageType) {
        return messageType == 7 || messageType == 18;
    }

    //可选模板的通知类型
    public static boolean isNoticeType(int messageType) {
        return messageType == 6 || messageType == 12;
    }

    //聊天以外的消息
    public static boolean isSystemMessage(String messageType) {
        // Takes the type as text: " 6 " trims to 6 and is a system message, "2" is chat; null or
        // non-numeric text returns false instead of throwing.
        try {
            return !isChatType(Integer.parseInt(messageType.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getTypeName(int messageType) {
        // Unlisted types, including the chat types 1 to 4, fall back to the generic name.
        switch (messageType) {
            case 5: return "每日推荐";
            case 6: return "通知";
            case 7: return "考勤通知";
            case 8: return "请假";
            case 9: return "作业";
            case 10: return "班级通知";
            case 11: return "教师推荐";
            case 12: return "平安通";
            case 13: return "家校信息";
            case 16: return "预习作业";
            case 17: return "学校号";
            case 18: return "网上作业";
            case 21: return "微课";
            case 1008: return "成绩";
            default: return "消息";
        }
    }

    public static String getTitleByType(int messageType) {
        // Same result as getTypeName for every type.
        return getTypeName(messageType);
    }

    //成绩消息的类型
    public static int getScoreType() {
        // Same 1008 that getTypeName maps to the score name.
        return 1008;
    }
}
