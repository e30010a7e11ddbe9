// Stand-in for the MMA SDK's SharedPreferencedUtil: named SharedPreferences reads and writes.
package cn.com.mma.mobile.tracking.util;

import android.content.Context;

public class SharedPreferencedUtil {

    public static void putString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putLong(Context context, String name, String key, long value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0);
    }
}
