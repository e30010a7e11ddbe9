package com.netease.util;

import android.content.Context;
import android.provider.Settings;

import com.netease.pris.util.EnctryUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the private data the app keeps on the device (stored passwords, statistics files):
 * AES with a key bound to this device and app, so the data opens only where it was written.
 * Strings travel Base64 encoded; a null or undecodable input gives null.
 */
public class PDEEngine {

    public static String PEncrypt(Context context, String text) {
        byte[] data = text == null ? null : PEncrypt(context, text.getBytes());
        return data == null ? null : new String(Base64.encode(data));
    }

    public static String PDecrypt(Context context, String text) {
        byte[] data = text == null ? null : PDecrypt(context, Base64.decode(text));
        return data == null ? null : new String(data);
    }

    public static byte[] PEncrypt(Context context, byte[] data) {
        return run(context, Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] PDecrypt(Context context, byte[] data) {
        return run(context, Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(Context context, int mode, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String key = EnctryUtil.encrypt(androidId + context.getPackageName()).substring(0, 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
