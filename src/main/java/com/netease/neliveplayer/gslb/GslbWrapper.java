/*
 * Adapts the NELPGslb query library to the player's own result types, and keeps a process-wide
 * switch that can bypass it. Most methods forward straight to NELPGslb. queryPreloadUrls turns the
 * library's per-URL states into integer codes. queryPreloadUrlResult turns each query outcome into
 * a GslbQueryResult and hands it to a GslbQueryListener. When the switch is off, or the library's
 * result fails the validity check, the listener gets a fallback whose only server is the original
 * URL, so a disabled or failed lookup still yields a single-URL config.
 */
package com.netease.neliveplayer.gslb;

import android.content.Context;

import com.netease.gslb.sdk.NELPGslb;
import com.netease.gslb.sdk.NELPGslbDetailResult;
import com.netease.gslb.sdk.NELPGslbQueryDetailResultListener;
import com.netease.gslb.sdk.NELPGslbResult;
import com.netease.gslb.sdk.NELPGslbState;
import com.netease.neliveplayer.internal.gslb.UrlConfig;
import com.netease.neliveplayer.internal.gslb.GslbStatistics;
import com.netease.neliveplayer.internal.gslb.GslbQueryResult;
import com.netease.neliveplayer.internal.gslb.GslbQueryListener;
import com.netease.neliveplayer.internal.gslb.SdkParamsParser;
import com.netease.neliveplayer.proxy.gslb.NEGslbServerModel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GslbWrapper {

    /**
     * Only queryPreloadUrlResult reads this flag, and it reads it on every call; the other
     * forwarding methods run whatever its value. It is volatile, so a change made by setEnabled on
     * one thread is seen by queries started on other threads.
     */
    public static volatile boolean enabled = true;

    public static void init(Context context) {
        NELPGslb.c(context);
    }

    public static void setEnabled(boolean enabled) {
        GslbWrapper.enabled = enabled;
    }

    public static void setQueryLimit(int qps) {
        NELPGslb.i(qps);
    }

    public static void addPreloadUrls(List<String> urls) {
        NELPGslb.a(urls);
    }

    public static void removePreloadUrls(List<String> urls) {
        NELPGslb.g(urls);
    }

    /**
     * Copies the library's state map into a LinkedHashMap, which keeps the source's iteration
     * order. RUNNING becomes 1, COMPLETED becomes 2 and every other state becomes 0; for example
     * {a: RUNNING, b: COMPLETED} becomes {a: 1, b: 2}.
     */
    public static Map<String, Integer> queryPreloadUrls() {
        Map<String, NELPGslbState> ret = NELPGslb.e();
        Map<String, Integer> res = new LinkedHashMap<>();
        for (Map.Entry<String, NELPGslbState> entry : ret.entrySet()) {
            int state;
            switch (entry.getValue()) {
                case RUNNING:
                    state = 1;
                    break;
                case COMPLETED:
                    state = 2;
                    break;
                default:
                    state = 0;
            }
            res.put(entry.getKey(), state);
        }
        return res;
    }

    public static void refreshPreloadUrls() {
        NELPGslb.f();
    }

    public static void removePreloadUrl(String originUrl) {
        NELPGslb.h(originUrl);
    }

    /**
     * Returns a handle for the query. When disabled, the handle is a fresh placeholder Object, and
     * the listener has already been called synchronously on the caller's thread. Otherwise the
     * handle is whatever NELPGslb.d returns, and the listener is called later from the anonymous
     * callback. urlsResultListener is dereferenced on both paths without a null check, so it must
     * be non-null.
     */
    public static Object queryPreloadUrlResult(final String originUrl, final GslbQueryListener urlsResultListener) {
        if (!enabled) {
            GslbQueryResult config = buildUrlConfig(originUrl);
            urlsResultListener.onResult(config);
            return new Object();
        }
        return NELPGslb.d(originUrl, new NELPGslbQueryDetailResultListener() {
            @Override
            public void onResult(String originUrl, NELPGslbDetailResult result) {
                // Any one of these conditions discards the whole result and falls back to the
                // original URL: a null result, a non-null l, a null or empty b, or a null m. The
                // code below reads b and m without further null checks, so this guard must stay
                // ahead of it.
                if (result == null || result.l != null || result.b == null || result.b.size() == 0 || result.m == null) {
                    GslbQueryResult config = GslbWrapper.createUrlConfig(originUrl);
                    urlsResultListener.onResult(config);
                    return;
                }
                GslbQueryResult config = new GslbQueryResult();
                config.statistics = new GslbStatistics();
                // Status 0 is only ever set on this success path; fallback results carry null
                // statistics instead.
                config.statistics.status = 0;
                // optLong yields 0 when "time" is absent, so a missing value does not abort
                // building the result.
                config.time = result.m.optLong("time");
                config.ttl = result.h;
                config.urlConfig = new UrlConfig();
                config.urlConfig.fromGslb = true;
                // Models are appended in the order b iterates, and priority is copied as a field
                // rather than used to sort, so list position follows the library's ordering.
                config.urlConfig.serverModels = new LinkedList<>();
                for (NELPGslbResult serverModel : result.b) {
                    NEGslbServerModel model = new NEGslbServerModel();
                    model.url = serverModel.a;
                    model.priority = serverModel.c;
                    model.sn = serverModel.d;
                    model.cdnType = serverModel.b;
                    config.urlConfig.serverModels.add(model);
                }
                // optString yields an empty string when "requestId" is absent.
                config.statistics.requestId = result.m.optString("requestId");
                config.statistics.queryTime = result.d;
                config.statistics.costTime = result.g;
                config.statistics.ttl = result.h;
                // The boolean is stored as an int, 1 for true and 0 for false.
                config.statistics.cacheHit = result.i ? 1 : 0;
                config.statistics.clientIp = result.k;
                config.statistics.httpStatus = result.c;
                if (result.l instanceof SocketTimeoutException) {
                    config.statistics.errorCode = 4;
                } else if (result.l instanceof IOException) {
                    config.statistics.errorCode = 3;
                } else if (result.l instanceof IllegalArgumentException) {
                    config.statistics.errorCode = 2;
                } else if (result.l != null) {
                    config.statistics.errorCode = 100;
                }

                // Parsing sdkParasRet is best-effort. optJSONObject gives null when the key is
                // missing or not an object, and any exception from the parser is swallowed.
                // sdkParams then keeps its default and the listener is still called below.
                try {
                    config.sdkParams = SdkParamsParser.parse(result.m.optJSONObject("sdkParasRet"));
                } catch (Exception ignored) {
                }

                urlsResultListener.onResult(config);
            }
        });
    }

    public static void releaseQuery(Object param) {
        NELPGslb.b(param);
    }

    /**
     * Builds the fallback result: one server model holding the URL unchanged, with no priority, sn
     * or cdnType set. fromGslb is false, unlike the results built from a library response.
     * statistics and sdkParams are explicitly null, so readers of a GslbQueryResult must
     * null-check both.
     */
    public static GslbQueryResult buildUrlConfig(String url) {
        UrlConfig urlConfig = new UrlConfig();
        urlConfig.fromGslb = false;
        NEGslbServerModel model = new NEGslbServerModel();
        model.url = url;
        urlConfig.serverModels = new ArrayList<>(1);
        urlConfig.serverModels.add(model);
        GslbQueryResult config = new GslbQueryResult();
        config.urlConfig = urlConfig;
        config.statistics = null;
        config.sdkParams = null;
        return config;
    }

    /**
     * Returns exactly what buildUrlConfig returns. The library callback above falls back through
     * this method, while the disabled path calls buildUrlConfig directly.
     */
    public static GslbQueryResult createUrlConfig(String url) {
        return buildUrlConfig(url);
    }

}
