/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two lower-case hex digits.
 */
package com.obteria.macyandlarry.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要, 32位小写十六进制
 */
public class Md5Util {

    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (Exception e) {
            // MD5 is required on every Java platform, so reaching this point means a programming
            // error; a null str also ends up here, wrapped in IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf after the shift drops the sign bits, so byte -1 (0xff) gives "ff"
            // rather than a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
