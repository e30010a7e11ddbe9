package com.netease.yq.common.adsdk.ad;

import android.content.Context;
import android.util.DisplayMetrics;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.util.MarkUtil;
import com.netease.yq.common.adsdk.ad.util.WebViewUtil;

/**
 * The ad request layer's shared state: the application context, the screen size, the device id
 * and the marks that ad requests carry.
 */
public class AdManager {
    private static final String SDK_VERSION = "1.0.16";
    private static final AdManager INSTANCE = new AdManager();

    private Context context;
    private String deviceId;
    /** The priority of the request threads; -1 leaves it as it is. */
    private final int threadPriority = -1;
    public int screenWidth;
    public int screenHeight;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static String getSdkVersion() {
        return YQAdSdk.config != null && YQAdSdk.config.getSdkVersion() != null
                ? YQAdSdk.config.getSdkVersion() : SDK_VERSION;
    }

    public void init(Context ctx) {
        this.context = ctx.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        MarkUtil.init();
    }

    public Context getContext() {
        return context;
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public String getUserAgent() {
        return WebViewUtil.getUserAgent(context, false);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBootMark() {
        return MarkUtil.bootMark;
    }

    public String getUpdateMark() {
        return MarkUtil.getUpdateMark();
    }
}
