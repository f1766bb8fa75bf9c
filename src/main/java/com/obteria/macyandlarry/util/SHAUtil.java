package com.obteria.macyandlarry.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 接口请求的 security_sign
 */
public class SHAUtil {

    /** SHA-1(用户名 + 密码 + 设备标识 + 毫秒时间), 40位小写十六进制 */
    public static String generateCode(String userName, String password, String deviceId, long time) {
        String source = userName + password + deviceId + time;
        try {
            return Md5Util.toHex(MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
