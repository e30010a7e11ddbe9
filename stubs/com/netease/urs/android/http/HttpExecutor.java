// Stand-in for the sign-in SDK's http layer: sends a request with HttpURLConnection.
package com.netease.urs.android.http;

import com.netease.loginapi.util.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class HttpExecutor {

    private HttpConfig config;
    private final List<Header> extraHeaders = new ArrayList<Header>();

    public HttpExecutor(HttpConfig config) {
        this.config = config == null ? new HttpConfig() : config;
    }

    public HttpConfig getConfig() {
        return config;
    }

    public void setConfig(HttpConfig config) {
        this.config = config;
    }

    /** Headers sent with the next execute only. */
    public HttpExecutor addExtraHeaders(List<Header> headers) {
        if (headers != null) {
            extraHeaders.addAll(headers);
        }
        return this;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) request.getURL().openConnection();
        conn.setConnectTimeout(config.getConnectTimeout());
        conn.setReadTimeout(config.getReadTimeout());
        conn.setRequestMethod(request.getMethod().name());
        List<Header> all = new ArrayList<Header>(extraHeaders);
        extraHeaders.clear();
        all.addAll(request.getHeaders());
        for (Header h : all) {
            conn.setRequestProperty(h.getName(), h.getValue());
        }
        if (request.isHeaderPrintEnabled()) {
            Trace.p(HttpExecutor.class, "%s %s %s", request.getMethod(), request.getURL(), all);
        }
        HttpEntity entity = request.getHttpEntity();
        if (entity != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", entity.getContentType());
            OutputStream out = conn.getOutputStream();
            out.write(entity.getContent());
            out.close();
        }
        return new HttpResponse(conn);
    }
}
