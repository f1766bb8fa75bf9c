package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.MimeTypeMap;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 字符串工具: 判空, 数字/日期转换, 文件类型, 文本处理
 */
public class StringUtil {

    /** 人名等高亮文字的颜色 */
    private static final int NAME_COLOR = Color.rgb(0x3b, 0x6c, 0xa8);

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String getNotNullStr(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /** 转换失败返回 0 */
    public static int parseInt(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        try {
            return Integer.parseInt(getNotNullStr(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 转换失败返回 0 */
    public static long parseLong(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        try {
            return Long.parseLong(getNotNullStr(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 按格式解析日期, 失败返回 null */
    public static Date getDateFromStr(String str, String format) {
        if (isBlank(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(str.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** 日期为 null 时返回 "" */
    public static String getDateStrFromDate(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static String hashMapToJson(HashMap map) {
        return new JSONObject(map).toString();
    }

    /** 地址或文件名的扩展名(小写, 不含点和参数), 没有时返回 "" */
    public static String patternType(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** 扩展名对应的 MIME 类型, 未知时为任意类型 */
    public static String getMimeType(String type) {
        String mime = null;
        if (!isEmpty(type)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase(Locale.US));
        }
        return mime == null ? "*/*" : mime;
    }

    public static boolean isCommonUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** 秒数转为 mm:ss, 超过一小时为 HH:mm:ss */
    public static String getHMSTime(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** 去掉 html 标签和常用转义 */
    public static String filterHtml(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** 前一段(人名)高亮, 后一段正常颜色 */
    public static Spanned getMuiltColorText(Context context, String first, String second) {
        SpannableStringBuilder builder = new SpannableStringBuilder(getNotNullStr(first));
        builder.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(getNotNullStr(second));
        return builder;
    }

    /** 11位手机号中间四位显示为 * */
    public static String phoneNumMidHide(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
