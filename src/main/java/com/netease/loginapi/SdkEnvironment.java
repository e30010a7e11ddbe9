package com.netease.loginapi;

import android.content.Context;
import android.provider.Settings;

import com.netease.activity.util.ContextUtil;

/**
 * The sign-in part's environment: the application context and the key its stored values are
 * encrypted with (made from this install: package name and Android id).
 */
public class SdkEnvironment {

    private static final SdkEnvironment INSTANCE = new SdkEnvironment();

    private Context context;

    public static SdkEnvironment getInstance() {
        return INSTANCE;
    }

    /** The context given by URSdk.customize, else the app's. */
    public Context getContext() {
        return context != null ? context : ContextUtil.getContext();
    }

    void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public String getAesKey() {
        Context c = getContext();
        if (c == null) {
            return null;
        }
        return c.getPackageName() + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
