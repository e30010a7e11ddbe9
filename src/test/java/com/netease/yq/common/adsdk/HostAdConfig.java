package com.netease.yq.common.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.EventListener;

/** The host's side of the SDK, as the README example writes it; it also keeps the events it is told of. */
public class HostAdConfig implements IYQAdSdkConfig {
    private final Application app;
    final List<String> events = new ArrayList<>();

    public HostAdConfig(Application app) {
        this.app = app;
    }

    @Override public boolean isOverseas() { return false; }
    @Override public boolean isLogEnabled() { return true; }
    @Override public boolean isTestMode() { return false; }
    @Override public boolean isDebugMode() { return false; }
    @Override public boolean isHttpsEnabled() { return false; }
    @Override public boolean isPrivacyAllowed() { return true; }
    @Override public boolean checkPermission(Context context) { return true; }
    @Override public SharedPreferences getSharedPreferences() { return app.getSharedPreferences("host_ad", Context.MODE_PRIVATE); }
    @Override public String getVAID() { return ""; }
    @Override public String getOaid() { return ""; }
    @Override public String getDeviceId() { return "device-1"; }
    @Override public String getChannel() { return "test"; }
    @Override public String getUserId() { return "reader-1"; }
    @Override public String getAppId() { return "reader-app"; }
    @Override public String getSdkVersion() { return "1.0"; }
    @Override public String getVersionName() { return "1.0"; }
    @Override public EventListener getEventListener() { return null; }
    @Override public Dns getDns() { return null; }
    @Override public HashMap<String, String> getExtraParams() { return null; }
    @Override public Class getMainActivityClass() { return HostMainActivity.class; }
    @Override public Class getSplashActivityClass() { return HostSplashActivity.class; }
    @Override public boolean handleDeepLink(Context context, String url, Bundle bundle) { return false; }
    @Override public void reportEvent(String eventName, Map<String, String> params) { events.add(eventName); }
    @Override public void saveParam(String key, String value) { }

    /** The host's main page. */
    public static class HostMainActivity extends Activity {
    }
}
