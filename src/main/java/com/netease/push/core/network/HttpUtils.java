/*
 * Wraps one shared OkHttp client for the push SDK's form-encoded calls to its server. request
 * builds the full URL from a base chosen by serverUrl, PushConfig.isUseDomain() and useIpAddress,
 * then adds the params as a POST body and any headers. execute2 runs the call synchronously and
 * returns the reply body or null, so callers must stay off the main thread, as the request classes
 * here do.
 */
package com.netease.push.core.network;

import android.text.TextUtils;

import com.netease.push.core.PushConfig;
import com.netease.push.core.base.UnityPushContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *     desc   : 网络请求类
 */

public class HttpUtils {
    private static final OkHttpClient client;
    /**
     * Consulted only when serverUrl is null and domain mode is off; true switches to the fixed IP
     * base.
     */
    public static boolean useIpAddress = false;
    /**
     * When set, the push server is reached at this base URL (e.g. a server on this machine) in
     * place of the hosts below.
     */
    public static String serverUrl = null;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            builder.addInterceptor(new RetryInterceptor());

            // The read timeout is r and the connect timeout half of it, so r = 10000 gives 10000
            // ms and 5000 ms. With r = 1, h2 is 0 and the connect timeout keeps OkHttp's default.
            // An r of 0 or less keeps both defaults. If anything here throws, the client is still
            // built from whatever was already set.
            int r = NetworkClassConstants.getTimeoutMillis(UnityPushContext.getApplication());
            int h2 = r / 2;
            if (r > 0) {
                builder.readTimeout(r, TimeUnit.MILLISECONDS);
            }
            if (h2 > 0) {
                builder.connectTimeout(h2, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        client = builder.build();
    }

    private static String encodeHeaderValue(String str) {
        if (str == null) {
            return "null";
        }
        // Newlines are dropped first. If any remaining char falls outside printable ASCII 32 to
        // 126, the whole value is URL-encoded, so "é x" becomes "%C3%A9+x" while "a b" is sent
        // unchanged. A null value becomes the text null.
        String encodedString = str.replace("\n","");
        boolean isEncodeNecessary = false;
        int length = encodedString.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                char character = encodedString.charAt(i);
                if (32 > character || character >= 127) {
                    isEncodeNecessary = true;
                    break;
                }
            }
        }
        String result;
        if (!isEncodeNecessary) {
            result = encodedString;
        } else {
            try {
                result = URLEncoder.encode(encodedString, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return encodedString;
            }
        }
        return result;
    }

    public static String request(String urlPart, Map<String, String> params, Map<String, String> headers) {
        if (TextUtils.isEmpty(urlPart)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // serverUrl is joined to urlPart with no separator, so it has to end with a slash.
        if (serverUrl != null) {
            sb.append(serverUrl);
        } else if (PushConfig.isUseDomain()) {
            sb = sb.append("http://push.example/unitypush/sdk/v1.0/");
        } else {
            if (useIpAddress) {
                sb.append("http://203.0.113.10/unitypush/sdk/v1.0/");
            } else {
                sb.append("http://push.example/unitypush/sdk/v1.0/");
            }
        }
        sb.append(urlPart);
        Request.Builder builder = new Request.Builder();
        try {
            URL url = new URL(sb.toString());
            builder.url(url);
        } catch (MalformedURLException ignored) {
            ignored.printStackTrace();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Without params the builder keeps its default GET method.
        if (params != null) {
            setPostBody(builder, params);
        }
        if (headers != null) {
            addHeaders(builder, headers);
        }
        return execute2(builder);
    }

    /**
     * Returns the body only for a 2xx reply. Any other status or any thrown exception yields null,
     * and the response is closed in every case.
     */
    private static String execute2(Request.Builder builder) {
        String result = null;
        Request request = builder.build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    private static byte[] buildFormBody(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            Set<Map.Entry<String, String>> entrys = params.entrySet();
            // Values are URL-encoded but keys are not, so {product: "a b"} gives product=a+b, with
            // pairs in the map's iteration order. The trailing & is then removed; on an empty map
            // that delete throws, and the catch turns the result into an empty body.
            for (Map.Entry<String, String> entry : entrys) {
                String value = entry.getValue();
                String encodedValue = URLEncoder.encode(value, "utf-8");
                builder.append(entry.getKey()).append("=").append(encodedValue).append("&");
            }
            builder.deleteCharAt(builder.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String utf8String = builder.toString();
        // With ASCII keys the encoded text is pure ASCII, so the default charset yields the same
        // bytes as the utf-8 named in the content type.
        return utf8String.getBytes();
    }

    private static void setPostBody(Request.Builder builder, Map<String, String> params) {
        builder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), buildFormBody(params)));
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        Set<Map.Entry<String, String>> entries = headers.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String value = encodeHeaderValue(entry.getValue());
            // header replaces any earlier value under the same name rather than adding a second
            // one.
            builder.header(entry.getKey(), value);
        }
    }
}
