/*
 * Encrypts and decrypts strings through native methods from the ind-pay-secure library. Text is
 * turned into UTF-8 bytes, passed to native encrypt, and Base64-encoded; decryptString reverses
 * these steps. Null or empty input is returned unchanged, and any exception or empty native result
 * gives null.
 */
package com.meizu.flyme.indpay.secure;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.flyme.indpay.codec.Base64Codec;

public class Encryption {

    static {
        // Loaded once when the class is initialized, before any native method can run.
        System.loadLibrary("ind-pay-secure");
    }

    public static String encryptString(Context context, String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        try {
            byte[] rawBytes = source.getBytes("UTF-8");
            byte[] encrypted = encrypt(context, rawBytes);
            if (encrypted != null && encrypted.length > 0) {
                return Base64Codec.encode(encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String  decryptString(Context context, String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        try {
            byte[] rawBytes = Base64Codec.decode(source);
            byte[] decrypted = decrypt(context, rawBytes);
            if (decrypted != null && decrypted.length > 0) {
                return new String(decrypted, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static native byte[] encrypt(Context context, byte[] rawBytes);
    public static native byte[] decrypt(Context context, byte[] encrypted);

}
