package com.netease.ad.net;

import android.os.Handler;
import android.os.Looper;

import com.netease.ad.AdManager;
import com.netease.ad.document.AdHttpConfig;
import com.netease.ad.response.AdResponse;
import com.netease.ad.tool.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One HTTP request of the ad SDK, run on a worker thread: GET, or POST when there is a body,
 * with the SDK's headers. The subclass names the URL and reads the reply; the listener gets the
 * response on the main thread. A requester may be started again (a retry).
 */
public abstract class AbstractAdRequester {

    /**
     * The raw reply: status code (-1 when no reply came), body and headers.
     */
    public interface OnResponseCallback {
        void onResponse(int statusCode, String response, Map<String, String> responseHeader);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected OnResponseCallback responseCallback;
    protected boolean reportMonitorUrl;
    private volatile boolean cancelled;
    private volatile Object runToken;
    private Future<?> future;

    protected abstract String getUrl();

    /**
     * The POST body, or null for a GET.
     */
    protected byte[] getPostBody() {
        return null;
    }

    protected abstract AdResponse parseResponse(int statusCode, String body);

    /**
     * A third-party monitor URL: sent with the WebView's user agent, as a browser would.
     */
    public void setReportMonitorUrl(boolean reportMonitorUrl) {
        this.reportMonitorUrl = reportMonitorUrl;
    }

    public void setOnResponseCallback(OnResponseCallback callback) {
        this.responseCallback = callback;
    }

    public void StartRequest(final IAdResponseListener listener) {
        cancelled = false;
        final Object token = new Object();
        runToken = token;
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final AdResponse response = syncGetResponse();
                if (cancelled || token != runToken || listener == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && token == runToken) {
                            listener.OnAdRequestComplete(response);
                        }
                    }
                });
            }
        });
    }

    public boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return future != null && future.cancel(mayInterrupt);
    }

    /**
     * Runs the request on the calling thread.
     */
    public AdResponse syncGetResponse() {
        if (!AdHttpConfig.canUseNet()) {
            AdResponse response = new AdResponse(0);
            response.iResult = AdResponse.EOnlyWifiError;
            return response;
        }
        String url = getUrl();
        if (url == null) {
            AdResponse response = new AdResponse(0);
            response.iResult = AdResponse.EBeforeRequest;
            return response;
        }
        HttpURLConnection conn = null;
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            HashMap<String, String> headers = AdHttpConfig.getHeaders();
            if (headers != null && !reportMonitorUrl) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String userAgent = AdManager.getInstance().getWebViewUserAgent();
            if (reportMonitorUrl && userAgent != null && userAgent.length() > 0) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            byte[] body = getPostBody();
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = read(in);
            Map<String, String> responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            if (responseCallback != null) {
                responseCallback.onResponse(code, text, responseHeaders);
            }
            if (code >= 400) {
                AdResponse response = new AdResponse(new Exception("HTTP " + code));
                response.iResult = AdResponse.ERemoteError;
                return response;
            }
            return parseResponse(code, text);
        } catch (SocketTimeoutException e) {
            return failed(e, AdResponse.ENetTimeOutError);
        } catch (Exception e) {
            AppLog.w("request failed " + url + ": " + e);
            return failed(e, AdResponse.ENetworkError);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private AdResponse failed(Exception e, int result) {
        if (responseCallback != null) {
            responseCallback.onResponse(-1, null, new HashMap<String, String>());
        }
        AdResponse response = new AdResponse(e);
        response.iResult = result;
        return response;
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
