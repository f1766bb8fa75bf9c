package com.obteria.macyandlarry.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RSAUtils {

    /** 由十进制的模和公钥指数生成公钥 */
    public static RSAPublicKey getPublicKey(String modulus, String exponent) throws Exception {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /** RSA/ECB/PKCS1Padding 分段加密(UTF-8), 结果为小写十六进制 */
    public static String encryptByPublicKey(String data, RSAPublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int offset = 0; offset < bytes.length; offset += blockSize) {
            sb.append(Md5Util.toHex(cipher.doFinal(bytes, offset, Math.min(blockSize, bytes.length - offset))));
        }
        return sb.toString();
    }
}
