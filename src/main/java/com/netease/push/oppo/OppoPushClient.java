/*
 * Adapts the OPPO push SDK to the shared AbsPushClient interface. initContext reads the app key
 * and token from manifest meta-data, passes them to the SDK with a new OppoPushAdapter, and after
 * that SDK results come back through that adapter. Alias, user account and tag calls forward
 * single values to PushManager. register has an empty body, so setup happens only in initContext.
 */
package com.netease.push.oppo;

import android.app.Application;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.netease.push.core.base.AbsPushClient;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ComUtil;

import java.util.Arrays;
import java.util.List;

public class OppoPushClient extends AbsPushClient {

    public static final String TAG = OppoPushClient.class.getSimpleName();
    /**
     * Manifest meta-data names read by initContext.
     */
    public static final String OPPO_PUSH_APP_KEY = "OPPO_PUSH_APP_KEY";
    public static final String OPPO_PUSH_APP_TOKEN = "OPPO_PUSH_APP_TOKEN";

    private String mAppKey;
    private String mAppToken;

    @Override
    public void initContext(Application application) {
        super.initContext(application);
        mAppKey = ComUtil.getMetaDataValue(application, OPPO_PUSH_APP_KEY);
        mAppToken = ComUtil.getMetaDataValue(application, OPPO_PUSH_APP_TOKEN);
        UnityLog.logInfo(TAG, "initContext mAppKey=" + mAppKey + ", mAppToken=" + mAppToken);
        // Runs before the key check below, so it still runs when initContext goes on to throw.
        PushManager.a(mContext);
        // An empty or absent key or token stops setup with an exception that reaches the caller.
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppToken)) {
            throw new IllegalArgumentException("no appKey or appToken");
        }
        // Failures here are only logged, so initContext returns normally even when the SDK call
        // throws.
        try {
            PushManager.c().a(application, mAppKey, mAppToken,
                    new OppoPushAdapter(application));
        } catch (Exception e) {
            UnityLog.logError(TAG, "register failure: " + e);
        }

    }

    @Override
    public void register() {

    }

    @Override
    public void unRegister() {
        PushManager.c().e();
    }

    @Override
    public void bindAlias(String alias) {
        // Exceptions are printed and not passed on, and no result reaches callers from here;
        // results come only through the adapter callbacks.
        try {
            PushManager.c().a(toArrayList(alias));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unBindAlias(String alias) {
        try {
            PushManager.c().b(alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A user account is treated as an alias, so it goes through the same path and callbacks.
     */
    @Override
    public void setUserAccount(String userAccount) {
        bindAlias(userAccount);
    }

    @Override
    public void unsetUserAccount(String userAccount) {
        unBindAlias(userAccount);
    }

    /**
     * Unlike the alias methods, any exception from the tag calls reaches the caller.
     */
    @Override
    public void addTag(String tag) {
        PushManager.c().c(toArrayList(tag));
    }

    @Override
    public void deleteTag(String tag) {
        PushManager.c().d(toArrayList(tag));
    }

    @Override
    public void removeCallback() {

    }


    public void enablePush() {
        PushManager.c().g();
    }

    public void disablePush() {
        PushManager.c().f();
    }

    @Override
    public boolean isSupportRegister() {
        return true;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the arguments; a single tag becomes a
     * one-element list.
     */
    private List<String> toArrayList(String... s) {
        return Arrays.asList(s);
    }
}
