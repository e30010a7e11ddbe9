/*
 * Push client for the HMS channel. initContext reads the app id and key from manifest metadata,
 * attaches a HuaweiActivityCallback for the configured main activity and then initialises
 * HMSAgent, while destroyContext tears HMSAgent down. The token and belongId are not fetched here:
 * HuaweiPushReceiver.onToken stores them through the setters. Alias calls map onto the locally
 * held user account.
 */
package com.netease.push.huawei;

import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;
import com.netease.push.core.PushConfig;
import com.netease.push.core.base.AbsPushClient;
import com.netease.push.core.log.UnityLog;
import com.netease.push.core.utils.ComUtil;
import com.netease.push.core.utils.StringUtil;

public class HuaweiPushClient extends AbsPushClient implements HMSCallback {
    public static final String TAG = HuaweiPushClient.class.getSimpleName();

    /**
     * Meta key for AppId
     */
    public static final String HUAWEI_PUSH_APP_ID = "com.huawei.hms.client.appid";
    /**
     * Meta key for AppKey
     */
    public static final String HUAWEI_PUSH_APP_KEY = "com.huawei.hms.client.appkey";

    private String mAppId;
    private String mAppKey;

    /**
     * volatile so that values written by the receiver's onToken are visible to other threads that
     * later call the getters.
     */
    private volatile String belongId;
    private volatile String token;
    private String userAccount;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    @Override
    public void initContext(Application application) {
        super.initContext(application);

        mAppId = ComUtil.getMetaDataValue(application, HUAWEI_PUSH_APP_ID);
        mAppId = StringUtil.substringAfterEquals(mAppId);
        mAppKey = ComUtil.getMetaDataValue(application, HUAWEI_PUSH_APP_KEY);
        mAppKey = StringUtil.substringAfterEquals(mAppKey);
        UnityLog.logInfo(TAG, "initContext mAppId=" + mAppId + ", mAppKey=" + mAppKey);
        // PushConfig.getMainActivityClass() must already return non-null here. Otherwise the
        // HuaweiActivityCallback constructor throws IllegalArgumentException and HMSAgent.init
        // below is never reached. Only activities created after this registration are seen.
        application.registerActivityLifecycleCallbacks(new HuaweiActivityCallback(PushConfig.getMainActivityClass(), this));
        HMSAgent.init(application);
    }

    @Override
    public void destroyContext(Application application) {
        HMSAgent.destroy();
    }

    /**********************
     * HMS Callback
     **********************/

    @Override
    public void onConnectSuccess() {
    }

    public void onConnectFailure() {

    }

    @Override
    public void onTokenSuccess() {
    }

    @Override
    public void onTokenFailure() {

    }

    /************************
     * Action Methods
     ************************/

    @Override
    public void register() {
    }

    @Override
    public void unRegister() {
    }

    @Override
    public void bindAlias(String alias) {
        // Aliases and accounts share the single userAccount field, so binding an alias replaces
        // any account set earlier.
        setUserAccount(alias);
    }

    @Override
    public void unBindAlias(String alias) {
        unsetUserAccount(alias);
    }

    @Override
    public void setUserAccount(String account) {
        userAccount = account;
    }

    @Override
    public void unsetUserAccount(String account) {
        // The argument is not compared with the stored account, so any call clears it.
        userAccount = null;
    }

    @Override
    public void addTag(String tag) {
    }

    @Override
    public void deleteTag(String tag) {
    }

    @Override
    public void removeCallback() {
    }

    public void enablePush() {
    }

    public void disablePush() {
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void reportPush() {
    }

}
