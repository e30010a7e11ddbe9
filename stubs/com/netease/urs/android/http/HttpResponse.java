// Stand-in for the sign-in SDK's http layer: a response over an open HttpURLConnection.
package com.netease.urs.android.http;

import com.netease.urs.android.http.protocol.StatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpResponse {

    private final HttpURLConnection connection;
    private final StatusLine statusLine;
    private final List<Header> headers = new ArrayList<Header>();

    public HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        statusLine = new StatusLine(connection.getResponseCode(), connection.getResponseMessage());
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                for (String v : e.getValue()) {
                    headers.add(new Header(e.getKey(), v));
                }
            }
        }
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public void addHeader(String name, String value) {
        headers.add(new Header(name, value));
    }

    public Header[] getAllHeaders() {
        return headers.toArray(new Header[0]);
    }

    public InputStream getContent() throws IOException {
        return statusLine.getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    public String getResponseAsString(String charset) throws IOException {
        InputStream in = getContent();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString(charset);
    }

    public void close() {
        connection.disconnect();
    }
}
