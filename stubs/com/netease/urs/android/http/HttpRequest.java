// Stand-in for the sign-in SDK's http layer: a request (method, URL, headers, body).
package com.netease.urs.android.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {

    private final HttpMethod method;
    private URL url;
    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity entity;
    private boolean printHeaders;

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public HttpMethod getMethod() {
        return method;
    }

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.add(new Header(name, value));
    }

    public Header getLastHeader(String name) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i).getName().equalsIgnoreCase(name)) {
                return headers.get(i);
            }
        }
        return null;
    }

    public void removeHeader(Header header) {
        headers.remove(header);
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public HttpEntity getHttpEntity() {
        return entity;
    }

    public void setHttpEntity(HttpEntity entity) {
        this.entity = entity;
    }

    /** Headers are written to the SDK's trace log when the request is sent. */
    public HttpRequest enableHeaderPrint() {
        printHeaders = true;
        return this;
    }

    public boolean isHeaderPrintEnabled() {
        return printHeaders;
    }
}
