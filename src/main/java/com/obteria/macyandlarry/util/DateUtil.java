/*
 * Formats and converts dates with SimpleDateFormat in the China locale, building a new formatter
 * on every call so that no formatter is shared between threads. The convert and millis helpers
 * return their input unchanged when it cannot be parsed.
 */
package com.obteria.macyandlarry.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 */
public class DateUtil {

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 毫秒时间, 格式 yyyy-MM-dd HH:mm:ss */
    public static String getCurDate(long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm:ss");
    }

    /** 毫秒时间, 格式 yyyy-MM-dd HH:mm */
    public static String getCurDateOther(long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    public static String getDateStrFromDate(Date date, String pattern) {
        return StringUtil.getDateStrFromDate(date, pattern);
    }

    /** date 加 days 天(负数为之前)那天的零点, 格式 yyyy-MM-dd HH:mm:ss */
    public static String dateSub(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The literal 00:00:00 in the pattern replaces the time of day. For example, 15:30 on the
        // 10th with days -1 gives the 9th at 00:00:00.
        return format(calendar.getTime(), "yyyy-MM-dd 00:00:00");
    }

    /** 按 from 解析再按 to 输出, 解析失败时原样返回 */
    public static String dateConvert(String date, String from, String to) {
        return convert(date, from, to, false);
    }

    /** 同 dateConvert, 但整个字符串都要符合 from 格式 */
    public static String dateConvertFull(String date, String from, String to) {
        return convert(date, from, to, true);
    }

    private static String convert(String date, String from, String to, boolean full) {
        if (date == null) {
            return null;
        }
        // With a ParsePosition, parse returns null instead of throwing, and it stops at the first
        // character that does not fit, leaving that index in the position.
        ParsePosition position = new ParsePosition(0);
        Date parsed = new SimpleDateFormat(from, Locale.CHINA).parse(date, position);
        // Without full, trailing text is ignored: with from "yyyy-MM-dd", input with extra text
        // after the day still converts. With full, the stop index falls short of the length and
        // the input is returned unchanged.
        if (parsed == null || (full && position.getIndex() != date.length())) {
            return date;
        }
        return format(parsed, to);
    }

    /** 毫秒时间串转为 pattern 格式, 不是数字时原样返回 */
    public static String dateTimeToStringDate(String millis, String pattern) {
        try {
            // A null millis throws inside the try, so it is caught like non-numeric text and null
            // is returned.
            return format(new Date(Long.parseLong(millis.trim())), pattern);
        } catch (Exception e) {
            return millis;
        }
    }
}
