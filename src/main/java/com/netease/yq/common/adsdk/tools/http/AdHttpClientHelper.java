package com.netease.yq.common.adsdk.tools.http;

import android.text.TextUtils;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.config.IYQAdSdkConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Calls the ad server: a GET of the endpoint with the parameters in the query, answered on the
 * calling thread. When AdHttpConfig has a base url set, requests go to that host instead of the
 * one the endpoint names (the path stays).
 */
public class AdHttpClientHelper {
    /** The ad server's reward info endpoint; the request id picks the reward. */
    static final String REWARD_INFO_URL = "https://ad.adserver.example/v1.1/yitou/reward_info";

    private static OkHttpClient client;

    public interface OkHttpCallback {
        void onSuccess(String response);

        void onFailure(Exception e);
    }

    public void request(String url, Map<String, String> params, OkHttpCallback callback) {
        String result;
        try {
            HttpUrl target = HttpUrl.get(resolve(url));
            HttpUrl.Builder builder = target.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey() != null && param.getValue() != null) {
                        builder.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            Request request = new Request.Builder().url(builder.build()).get().build();
            try (Response response = client().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                result = body == null ? "" : body.string();
            }
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(result);
    }

    /** Asks for the reward info of the request reqId. */
    public void fetch(String reqId, Map<String, String> params, OkHttpCallback callback) {
        if (reqId != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("reqId", reqId);
        }
        request(REWARD_INFO_URL, params, callback);
    }

    /** The endpoint url, moved to AdHttpConfig's base url when one is set. */
    static String resolve(String url) {
        String base = AdHttpConfig.getBaseUrl();
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        HttpUrl endpoint = HttpUrl.get(url);
        HttpUrl baseUrl = HttpUrl.get(base);
        return endpoint.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build().toString();
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS);
            IYQAdSdkConfig config = YQAdSdk.config;
            if (config != null && config.getDns() != null) {
                builder.dns(config.getDns());
            }
            if (config != null && config.getEventListener() != null) {
                builder.eventListener(config.getEventListener());
            }
            client = builder.build();
        }
        return client;
    }
}
