/*
 * Adapts AbsPushClient to MiPushClient. initContext reads the app id and key from meta-data,
 * optionally routes SDK logging into UnityLog, and calls the SDK only in the main process.
 * Unregistering depends on the registration id that XiaomiPushReceiver caches in UnityPushCache
 * under this class's full name. Click tracking depends on the digest JSON that the receiver stores
 * in each pass-through UnityPushMsg. enablePush and disablePush need a context from initContext,
 * or they throw.
 */
package com.netease.push.xiaomi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.AbsPushClient;
import com.netease.push.core.cache.UnityPushCache;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ComUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class XiaomiPushClient extends AbsPushClient {

    public static final String TAG = XiaomiPushClient.class.getSimpleName();

    /**
     * Meta-data keys passed to ComUtil.getMetaDataValue. Both values must be non-empty, or
     * initContext throws.
     */
    public static final String MI_PUSH_APP_ID = "MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "MI_PUSH_APP_KEY";

    private String mAppId;
    private String mAppKey;

    @Override
    public void initContext(Application application) {
        super.initContext(application);

        // Only the app id is trimmed when stored; mAppKey keeps any surrounding whitespace. Both
        // are trimmed again before the SDK call.
        mAppId = ComUtil.getMetaDataValue(application, MI_PUSH_APP_ID);
        if (!TextUtils.isEmpty(mAppId)) {
            mAppId = mAppId.trim();
        }
        mAppKey = ComUtil.getMetaDataValue(application, MI_PUSH_APP_KEY);

        UnityLog.logInfo(TAG, "initContext" + " mAppId=" + mAppId + ", mAppKey=" + mAppKey);

        // The logging hook is installed before the id and key are checked, so SDK log lines reach
        // UnityLog even when initContext is about to throw.
        if (PushConfig.isXiaomiLogEnabled()) {
            Logger.a(application, new LoggerInterface() {
                @Override
                public void a(String s, Throwable throwable) {
                    UnityLog.logInfo(TAG, "SDK: content=" + s + ", t=" + throwable);
                }

                @Override
                public void a(String s) {
                    UnityLog.logInfo(TAG, "SDK: content=" + s);
                }
            });
        }

        // A missing or empty id or key aborts initContext with IllegalArgumentException, so
        // missing meta-data fails at startup instead of silently skipping the SDK call.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("no appId or appKey");
        }

        // Only the main process calls the SDK; other processes keep the values but make no call.
        // Any exception from the call is printed and swallowed.
        if (isMainProcess(application)) {
            try {
                MiPushClient.a(mContext, mAppId.trim(), mAppKey.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void register() {

    }


    @Override
    public void unRegister() {
        // The cache holds the registration id that XiaomiPushReceiver writes on a successful
        // registration. With no cached id, nothing is sent to the SDK. Removing the entry
        // afterwards makes a second call a no-op.
        String mRegId = UnityPushCache.getString(mContext, "com.netease.push.xiaomi.XiaomiPushClient");
        if (!TextUtils.isEmpty(mRegId)) {
            MiPushClient.g(mContext);
            UnityPushCache.removeString(mContext, "com.netease.push.xiaomi.XiaomiPushClient");
        }
    }

    @Override
    public void removeCallback() {
    }

    @Override
    public void bindAlias(String alias) {
        // Alias, account and tag calls pass the value straight to MiPushClient with null as the
        // third argument, and they do not check mContext first.
        MiPushClient.b(mContext, alias, null);
    }

    @Override
    public void unBindAlias(String alias) {
        MiPushClient.c(mContext, alias, null);
    }

    @Override
    public void setUserAccount(String account) {
        UnityLog.logInfo(TAG, "setUserAccount: " + account);
        MiPushClient.d(mContext, account, null);
    }

    @Override
    public void unsetUserAccount(String account) {
        MiPushClient.e(mContext, account, null);
    }


    @Override
    public void addTag(String tag) {
        MiPushClient.f(mContext, tag, null);
    }

    @Override
    public void deleteTag(String tag) {
        MiPushClient.g(mContext, tag, null);
    }

    @Override
    public void trackMsgClicked(Context context, UnityPushMsg msg) {
        // The digest is the JSON that XiaomiTracker.toJson produced when a pass-through message
        // arrived. An empty digest is only logged, and a digest that fromJson cannot turn back
        // into a message is skipped without reporting.
        String digest = msg.getDigestXiaomi();

        if (TextUtils.isEmpty(digest)) {
            UnityLog.logInfo(UnityLog.Module.ThirdTrack, TAG, "trackMsgClicked:" + String.format("from=%d, digestXiaomi NULL", msg.getServerType()));
        } else {
            UnityLog.logInfo(UnityLog.Module.ThirdTrack, TAG, "trackMsgClicked:" + String.format("from=%d, digestXiaomi=%s", msg.getServerType(), msg.getDigestXiaomi()));
            MiPushMessage message = XiaomiTracker.fromJson(msg.getDigestXiaomi());
            if (message != null) {
                UnityLog.logInfo(UnityLog.Module.ThirdTrack, TAG, "trackMsgClicked reportMessageClicked success");
                MiPushClient.a(context, message);
            }
        }
    }



    public void enablePush() {
        UnityLog.logInfo(TAG, "enablePush");

        // Without a context from initContext, this throws IllegalStateException instead of calling
        // the SDK.
        if (mContext == null) throw new IllegalStateException("context shouldn't be null");

        MiPushClient.i(mContext);
    }

    public void disablePush() {
        UnityLog.logInfo(TAG, "disablePush");

        if (mContext == null) throw new IllegalStateException("context shouldn't be null");

        MiPushClient.h(mContext);
    }


}
