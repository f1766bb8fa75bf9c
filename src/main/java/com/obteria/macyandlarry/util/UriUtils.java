package com.obteria.macyandlarry.util;

/**
 * 地址拼接
 */
public class UriUtils {

    /** 基础地址与相对路径拼接, 两边的 "/" 只保留一个; path 已是完整地址时原样返回 */
    public static String concatMapUrl(String baseUrl, String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (baseUrl == null || baseUrl.length() == 0) {
            return path;
        }
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            return baseUrl + path.substring(1);
        }
        if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
            return baseUrl + "/" + path;
        }
        return baseUrl + path;
    }
}
