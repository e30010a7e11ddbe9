// Stand-in for the Meizu pay SDK's Base64 codec, over android.util.Base64.
package com.meizu.flyme.indpay.codec;

import android.util.Base64;

public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
