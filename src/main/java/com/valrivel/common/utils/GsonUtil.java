/*
 * Wraps one shared Gson instance. Every fromJson overload funnels into the Type version, so any
 * parse failure comes out as DataParseError.
 */
package com.valrivel.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;

import java.lang.reflect.Type;

/**
 * Gson 序列化 / 反序列化
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJson(Object obj, Class<?> clazz) {
        // Serializes using the given class as the type instead of the object's runtime class.
        return gson.toJson(obj, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws DataParseError {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> token) throws DataParseError {
        return fromJson(json, token.getType());
    }

    /** 解析失败时抛出 DataParseError，message 为原始 json */
    public static <T> T fromJson(String json, Type type) throws DataParseError {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            // Any exception, whether malformed JSON or a type mismatch, is converted here.
            throw new DataParseError(json);
        }
    }
}
