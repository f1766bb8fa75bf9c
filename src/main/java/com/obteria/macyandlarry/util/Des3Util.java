/*
 * Is configured through the setters and then run by Vcom3DESChiper, which chooses encrypt or
 * decrypt from the mode field. Any exception, including a null key or message, is logged and
 * turned into a null result.
 */
package com.obteria.macyandlarry.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede/ECB/PKCS5Padding): 加密时 UTF-8 明文 → Base64 密文, 解密相反
 */
public class Des3Util {

    private String keyStr;
    private String message;
    /** 1 加密, 0 解密 */
    private int isEncrypt = 1;

    /** 24 字节的密钥 */
    public void setKeyStr(String keyStr) {
        this.keyStr = keyStr;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** 按设置加密或解密 message, 出错时返回 null */
    public String Vcom3DESChiper() {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            // Any mode value other than 1 decrypts.
            cipher.init(isEncrypt == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    factory.generateSecret(new DESedeKeySpec(keyStr.getBytes(StandardCharsets.UTF_8))));
            if (isEncrypt == 1) {
                return Base64.encodeToString(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(message, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("Des3Util: " + e.getMessage());
            return null;
        }
    }
}
