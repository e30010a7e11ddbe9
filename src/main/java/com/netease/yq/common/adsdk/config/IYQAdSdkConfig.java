/*
 * Declares the settings and services the host app supplies to the ad SDK. These cover environment
 * flags, privacy and permission checks, device and app identifiers, and OkHttp network hooks. They
 * also cover the activity classes to navigate to, and callbacks for deep links, event reporting
 * and saving key–value parameters.
 */
package com.netease.yq.common.adsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.EventListener;

public interface IYQAdSdkConfig {
    boolean isOverseas();
    boolean isLogEnabled();
    boolean isTestMode();
    boolean isDebugMode();
    boolean isHttpsEnabled();

    boolean isPrivacyAllowed();
    boolean checkPermission(Context context);
    SharedPreferences getSharedPreferences();

    String getVAID();
    String getOaid();
    String getDeviceId();
    String getChannel();
    String getUserId();
    String getAppId();
    String getSdkVersion();
    String getVersionName();

    EventListener getEventListener();
    Dns getDns();
    HashMap<String, String> getExtraParams();
    Class getMainActivityClass();
    Class getSplashActivityClass();

    boolean handleDeepLink(Context context, String url, Bundle bundle);

    void reportEvent(String eventName, Map<String, String> params);

    void saveParam(String key, String value);
}
