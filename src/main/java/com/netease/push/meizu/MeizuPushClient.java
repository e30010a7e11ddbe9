/*
 * Connects the app to the Meizu push SDK. initContext reads the app id and key from manifest
 * metadata and registers in the main process only. The alias, account and tag methods then pass
 * those values, plus the SDK's current push id, to PushManager. initContext must therefore run
 * before any of them, because they rely on mContext, appId and appKey. register, unRegister,
 * removeCallback, enablePush and disablePush do nothing.
 */
package com.netease.push.meizu;

import android.app.Application;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.netease.push.core.base.AbsPushClient;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ComUtil;

public class MeizuPushClient extends AbsPushClient {

    public static final String TAG = MeizuPushClient.class.getSimpleName();

    // 自定义属性
    public static final String MEIZU_PUSH_APP_ID = "MEIZU_PUSH_APP_ID";
    public static final String MEIZU_PUSH_APP_KEY = "MEIZU_PUSH_APP_KEY";

    private String appId;
    private String appKey;

    @Override
    public void initContext(Application application) {
        super.initContext(application);

        appId = ComUtil.getMetaDataValue(application, MEIZU_PUSH_APP_ID);
        if (!TextUtils.isEmpty(appId)) {
            // Only the id is trimmed; the key is used exactly as read from metadata.
            appId = appId.trim();
        }
        appKey = ComUtil.getMetaDataValue(application, MEIZU_PUSH_APP_KEY);

        UnityLog.logInfo(TAG, "initContext appId=" + appId);

        // Other processes of the app read the configuration but skip registration.
        if (isMainProcess(application)) {
            PushManager.register(application, appId, appKey);
        }
    }

    /**
     * Empty because registration already happens in initContext.
     */
    @Override
    public void register() {
    }

    @Override
    public void unRegister() {
    }

    @Override
    public void bindAlias(String alias) {
        // The push id is read from the SDK on each call rather than kept in a field.
        PushManager.subScribeAlias(mContext, appId, appKey, PushManager.getPushId(mContext), alias);
    }

    @Override
    public void unBindAlias(String alias) {
        PushManager.unSubScribeAlias(mContext, appId, appKey, PushManager.getPushId(mContext), alias);
    }

    @Override
    public void setUserAccount(String account) {
        // An account is subscribed as an alias, with the same call that bindAlias uses.
        PushManager.subScribeAlias(mContext, appId, appKey, PushManager.getPushId(mContext), account);
    }

    @Override
    public void unsetUserAccount(String account) {
        PushManager.unSubScribeAlias(mContext, appId, appKey, PushManager.getPushId(mContext), account);
    }

    @Override
    public void addTag(String tag) {
        PushManager.subScribeTags(mContext, appId, appKey, PushManager.getPushId(mContext), tag);
    }

    @Override
    public void deleteTag(String tag) {
        PushManager.unSubScribeTags(mContext, appId, appKey, PushManager.getPushId(mContext), tag);
    }

    @Override
    public void removeCallback() {

    }

    public void enablePush() {

    }

    public void disablePush() {

    }
}
