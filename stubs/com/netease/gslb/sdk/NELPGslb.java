// Stand-in for the GSLB (server load balancing) SDK: no scheduling server is reachable here, so
// every url is served by its own origin; preloaded urls are resolved at once and answered from
// the preload cache.
package com.netease.gslb.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NELPGslb {
    private static final long TTL_SECONDS = 300;
    private static final Map<String, NELPGslbState> preloaded = Collections.synchronizedMap(new LinkedHashMap<String, NELPGslbState>());
    private static int queryLimit;

    // init
    public static void c(Context context) {
    }

    // queries per second allowed
    public static void i(int qps) {
        queryLimit = qps;
    }

    // add preload urls
    public static void a(List<String> urls) {
        for (String url : urls) {
            preloaded.put(url, NELPGslbState.COMPLETED);
        }
    }

    // remove preload urls
    public static void g(List<String> urls) {
        for (String url : urls) {
            preloaded.remove(url);
        }
    }

    // remove one preload url
    public static void h(String url) {
        preloaded.remove(url);
    }

    // states of the preload urls
    public static Map<String, NELPGslbState> e() {
        synchronized (preloaded) {
            return new LinkedHashMap<>(preloaded);
        }
    }

    // refresh the preload urls
    public static void f() {
        synchronized (preloaded) {
            for (Map.Entry<String, NELPGslbState> entry : preloaded.entrySet()) {
                entry.setValue(NELPGslbState.COMPLETED);
            }
        }
    }

    // query the servers of a url; the answer comes before this returns
    public static Object d(String originUrl, NELPGslbQueryDetailResultListener listener) {
        long start = System.currentTimeMillis();
        NELPGslbDetailResult result = new NELPGslbDetailResult();
        NELPGslbResult server = new NELPGslbResult();
        server.a = originUrl;
        server.c = 0;
        server.d = "0";
        server.b = "origin";
        result.b = new ArrayList<>(Collections.singletonList(server));
        result.c = 200;
        result.d = start;
        result.h = TTL_SECONDS;
        result.i = preloaded.containsKey(originUrl);
        result.m = new JSONObject();
        try {
            result.m.put("time", start);
            result.m.put("requestId", UUID.randomUUID().toString());
        } catch (JSONException e) {
            result.l = e;
        }
        result.g = System.currentTimeMillis() - start;
        Object query = new Object();
        listener.onResult(originUrl, result);
        return query;
    }

    // release a query
    public static void b(Object query) {
    }
}
