/*
 * Adapts the common AbsPushClient interface to WMPushClient.INSTANCE. Each call is logged and then
 * forwarded with the product name from PushConfig. initContext must run before register, because
 * it initialises the SDK with the application and the debug flag, and register reads the package
 * name from mContext. The SDK reports the outcome of these calls as commands to
 * WenmanPushReceiver.onReceiveCommand.
 */
package com.netease.push.wenman;

import android.app.Application;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.AbsPushClient;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ComUtil;
import com.netease.wenman.pushservice.WMPushClient;

public class WenmanPushClient extends AbsPushClient {

    public static final String TAG = WenmanPushClient.class.getSimpleName();

    @Override
    public void initContext(Application application) {
        // super.initContext runs first so the base class can take the application before the SDK
        // is initialised.
        super.initContext(application);
        UnityLog.logInfo(TAG, "initContext");
        WMPushClient.INSTANCE.init(application, PushConfig.isDebug());
    }

    @Override
    public void register() {
        UnityLog.logInfo(TAG, "register");
        // Registration is keyed by product, package name and ComUtil.getDeviceId(). mContext is a
        // field of AbsPushClient that this class never assigns itself.
        WMPushClient.INSTANCE.register(PushConfig.getProduct(), mContext.getPackageName(), ComUtil.getDeviceId());
    }

    @Override
    public void unRegister() {
        UnityLog.logInfo(TAG, "unRegister");

        WMPushClient.INSTANCE.unRegister(PushConfig.getProduct());
    }


    @Override
    public void bindAlias(String alias) {
        UnityLog.logInfo(TAG, "bindAlias: " + alias);
        // Aliases and user accounts both go to addUserId, so the SDK cannot tell them apart.
        // Likewise, unBindAlias and unsetUserAccount both go to removeUserId.
        WMPushClient.INSTANCE.addUserId(PushConfig.getProduct(), alias);
    }


    @Override
    public void unBindAlias(String alias) {
        UnityLog.logInfo(TAG, "unBindAlias: " + alias);
        WMPushClient.INSTANCE.removeUserId(PushConfig.getProduct(), alias);
    }

    @Override
    public void setUserAccount(String account) {
        UnityLog.logInfo(TAG, "setUserAccount: " + account);
        WMPushClient.INSTANCE.addUserId(PushConfig.getProduct(), account);
    }

    @Override
    public void unsetUserAccount(String account) {
        UnityLog.logInfo(TAG, "unsetUserAccount");
        WMPushClient.INSTANCE.removeUserId(PushConfig.getProduct(), account);
    }

    @Override
    public void addTag(String tag) {
        UnityLog.logInfo(TAG, "addTag: " + tag);
    }

    @Override
    public void deleteTag(String tag) {
        UnityLog.logInfo(TAG, "deleteTag: " + tag);
    }

    @Override
    public void removeCallback() {

    }



    public void enablePush() {

    }

    public void disablePush() {

    }

    @Override
    public void flushLog() {
        UnityLog.logInfo(TAG, "flushLog");

        WMPushClient.INSTANCE.flushLog();
    }


    @Override
    public void destroyContext(Application application) {
        // Resets SDK state only for the configured product. The application argument is not used.
        WMPushClient.INSTANCE.reset(PushConfig.getProduct());
    }
}
