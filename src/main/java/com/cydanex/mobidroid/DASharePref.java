/*
 * Thin wrapper over private SharedPreferences: each named file stores strings, read with a caller
 * default and written synchronously.
 */
package com.cydanex.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * SharePreference
 */
public class DASharePref {
    private static Context mContext;
    public static final String KEY_ACTIVATE = "activate";
    public static final String DA_ACTIVATE = "da_activate";
    private static final String TAG = "DASharePref";

    /**
     * Each call replaces the stored context getSP uses, while the holder builds the single
     * instance on first use.
     */
    public static final DASharePref getInstance(@NonNull Context appContext) {
        mContext = appContext;
        return SingletonHolder.INSTANCE;
    }

    private DASharePref() {
    }

    private static class SingletonHolder {
        private static final DASharePref INSTANCE = new DASharePref();
    }

    public String get(@NonNull String activateTag, @NonNull String key, String value) {
        return getSP(activateTag).getString(key, value);
    }

    public void put(@NonNull String activateTag, @NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = getSP(activateTag).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so a get right after sees the value.
        editor.commit();
    }

    private SharedPreferences getSP(String sp_name) {
        return mContext.getSharedPreferences(sp_name, Context.MODE_PRIVATE);

    }
}
