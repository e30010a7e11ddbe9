/*
 * Adapts the WMHttpClient interface to OkHttp: the factory builds one client per WMRequest, and
 * each client shares the OkHttpClient taken from RequestConfig when the factory is made. Nothing
 * is sent until setCallback is called. That call builds a GET request from the request URL and
 * enqueues it. The result then reaches the given callback as either the IOException or a
 * WMResponse that holds the status code and the whole body read as a string.
 */
package com.netease.library.ui.qiyukf.nos;

import com.netease.kit.http.WMCallBack;
import com.netease.kit.http.WMHttpClient;
import com.netease.kit.http.WMRequest;
import com.netease.kit.http.WMResponse;
import com.netease.library.net.config.RequestConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NosLogFactory extends WMHttpClient.Factory {

    /**
     * Read once in the constructor and handed to every client this factory creates, so all of them
     * share its connection pool and settings.
     */
    OkHttpClient okHttpClient;
    public NosLogFactory() {
        okHttpClient = RequestConfig.getHttpClient();
    }
    @Override
    public WMHttpClient createClient(WMRequest wmRequest) {
        return new MyHttpClient(wmRequest,okHttpClient);
    }

    private static class MyHttpClient implements WMHttpClient {
        private final WMRequest request;
        private OkHttpClient okHttpClient;
        private Call call;
        public MyHttpClient(WMRequest request,OkHttpClient okHttpClient) {
            this.request = request;
            this.okHttpClient = okHttpClient;
        }
        @Override
        public void setCallback(final WMCallBack callback) {
            // Only the URL of the WMRequest is used, and the builder's default method is GET. Each
            // call to setCallback enqueues a new request and replaces the stored Call.
            Request okRequest = new Request.Builder().url(request.getUrl()).build();
            call = okHttpClient.newCall(okRequest);
            // OkHttp runs these callbacks on its own worker thread, so a WMCallBack that touches
            // views must switch threads itself.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onFailure(MyHttpClient.this,e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // With a null callback the response is ignored and its body is never read.
                    if (callback != null) {
                        // string() reads the whole body into memory in one step.
                        WMResponse wmResponse = new WMResponse(response.code(),response.body().string());
                        callback.onResponse(MyHttpClient.this,wmResponse);
                    }
                }
            });
        }
    }
}
