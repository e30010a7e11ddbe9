package com.netease.push.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static string store over a private SharedPreferences file, plus an auth id; every write uses
 * commit, which blocks until stored and whose result is ignored.
 */
public class UnityPushCache {

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getPreferences(context).getString(key, null);
    }
    public static void removeString(Context context, String key){
        getPreferences(context).edit().remove(key).commit();
    }


    /**
     * The lock is the class itself, shared only by the two auth id methods.
     */
    public static synchronized void saveAuthId(Context context, String authId) {
        getPreferences(context).edit().putString("key_auth_id", authId).commit();
    }

    public static synchronized String getAuthId(Context context) {
        return getPreferences(context).getString("key_auth_id", null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "unity_push_cache", Context.MODE_PRIVATE);
    }
}
