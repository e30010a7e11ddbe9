package com.netease.push.core.utils;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the key and IV that the app sets through UnityPush.setAesKey and setAesIvParameter.
 */
public class AesCBCUtil {

    private static String sKey;
    private static String sIv;

    public static void setKey(String key) {
        sKey = key;
    }

    public static void setIv(String iv) {
        sIv = iv;
    }

    /**
     * Base64 of the cipher text, or "" when no key is set or the text can't be encrypted.
     */
    public static String encrypt(String text) {
        if (text == null || TextUtils.isEmpty(sKey) || TextUtils.isEmpty(sIv)) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The plain text, or null when no key is set or the text is not cipher text of this key.
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(sKey) || TextUtils.isEmpty(sIv)) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(sKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(sIv.getBytes("UTF-8")));
        return cipher;
    }
}
