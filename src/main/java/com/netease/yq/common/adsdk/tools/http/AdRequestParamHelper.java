package com.netease.yq.common.adsdk.tools.http;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;
import com.netease.yq.common.adsdk.tools.AndroidHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every ad server request carries: who asks (app, user, device, channel,
 * versions), whether it is a forced refresh, and which kind of request it is (0 config,
 * 1 preload, 2 ads).
 */
public class AdRequestParamHelper {
    static final String API_VERSION = "1.0.16";

    public static HashMap<String, String> appendCommonParams(HashMap<String, String> params, boolean isRefresh, int kind) {
        IYQAdSdkConfig config = YQAdSdk.config;
        params.put("platform", "android");
        params.put("apiVersion", API_VERSION);
        params.put("refresh", isRefresh ? "1" : "0");
        params.put("type", String.valueOf(kind));
        if (config != null) {
            putIfSet(params, "app", config.getAppId());
            putIfSet(params, "uid", config.getUserId());
            putIfSet(params, "deviceId", config.getDeviceId());
            putIfSet(params, "oaid", config.getOaid());
            putIfSet(params, "vaid", config.getVAID());
            putIfSet(params, "channel", config.getChannel());
            putIfSet(params, "sdkVersion", config.getSdkVersion());
            putIfSet(params, "version", config.getVersionName());
            putAll(params, config.getExtraParams());
        } else {
            putIfSet(params, "version", AndroidHelper.getVersionName());
        }
        putAll(params, AdHttpConfig.getCommonParams());
        putAll(params, AdHttpConfig.getExtraParams());
        return params;
    }

    private static void putIfSet(HashMap<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    private static void putAll(HashMap<String, String> params, Map<String, String> extra) {
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                putIfSet(params, e.getKey(), e.getValue());
            }
        }
    }
}
