package com.netease.yq.common.adsdk.ad.comm.net;

import com.netease.yq.common.adsdk.ad.document.AdImgCache;
import com.netease.yq.common.adsdk.ad.net.AbstractAdRequester;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad SDK's HTTP engine over OkHttp: one engine per request (its headers and status code), all
 * sharing one client.
 */
public class HttpEngine {
    private static volatile OkHttpClient client;

    public int statusCode;
    private final Map<String, String> headers = new HashMap<>();
    private int requestOptions;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpEngine.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }

    public static HttpEngine getInstance() {
        return new HttpEngine();
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRequestOptions(int requestOptions) {
        this.requestOptions = requestOptions;
    }

    /**
     * Sends the request and returns its body; a status of 400 and up is a server error. The status,
     * body and headers are also handed to the callback, and -1 when the request fails.
     */
    public InputStream request(HttpRequestData data, AbstractAdRequester.OnResponseCallback callback)
            throws NetworkErrorException, NetworkTimeoutException, ServerErrorException {
        Request.Builder builder = new Request.Builder().url(data.getUrl());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        if (!data.isGetMode()) {
            byte[] body = data.getBody() == null ? new byte[0] : data.getBody();
            builder.post(RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")));
        }
        try (Response response = getClient().newCall(builder.build()).execute()) {
            statusCode = response.code();
            byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
            if (callback != null) {
                Map<String, String> responseHeaders = new HashMap<>();
                for (Map.Entry<String, List<String>> h : response.headers().toMultimap().entrySet()) {
                    responseHeaders.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
                }
                callback.onResponse(statusCode, new String(bytes, "UTF-8"), responseHeaders);
            }
            if (statusCode >= 400) {
                throw new ServerErrorException("http status " + statusCode, null);
            }
            boolean cached = (requestOptions & HttpRequestData.OPTION_CACHE) != 0
                    && AdImgCache.saveAd(bytes, Tools.md5Digest(data.getUrl()));
            return new ExtByteArrayInputStream(bytes, cached);
        } catch (IOException e) {
            // a request that got no answer reports the status -1, on which a monitor is retried
            statusCode = -1;
            if (callback != null) {
                callback.onResponse(-1, null, new HashMap<String, String>());
            }
            if (e instanceof InterruptedIOException) {
                throw new NetworkTimeoutException(data.getUrl(), e);
            }
            throw new NetworkErrorException(data.getUrl(), e);
        }
    }
}
