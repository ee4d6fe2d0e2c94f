/*
 * Decrypts a Base64-encoded DES/ECB text with a string key. It returns the UTF-8 plaintext, or
 * null on any failure.
 */
package com.lanrevik.sp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二维码内容的 DES 解密：DES/ECB/PKCS5Padding，密文为 Base64
 */
public class DesUtils {

    // 解不开时返回 null
    public static String desDecrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // The key is encoded as UTF-8. A key shorter than eight bytes fails init, and the
            // result is null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
