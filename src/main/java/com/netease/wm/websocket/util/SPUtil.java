/*
 * Saves and reads strings in one private shared-preferences file that both methods open by the
 * same name, so getString returns what saveString stored under that key.
 */
package com.netease.wm.websocket.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {


    public static void saveString(Context context, String key, String value) {
        if (key != null && value != null) {
            SharedPreferences spf = context.getSharedPreferences("wenman_websocket", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString(key, value);
            // commit writes to storage before returning. A null key or value skips the write, so
            // an existing value cannot be cleared this way.
            editor.commit();
        }
    }


    public static String getString(Context context, String key) {
        String value = null;
        if (key != null) {
            SharedPreferences spf = context.getSharedPreferences("wenman_websocket", Context.MODE_PRIVATE);
            // An unknown key gives null, and so does a null key.
            value = spf.getString(key, null);
        }
        return value;
    }
}
