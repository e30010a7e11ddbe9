// Stand-in for the sign-in SDK's http layer: connection settings.
package com.netease.urs.android.http;

public class HttpConfig {

    private String charset = "UTF-8";
    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public String getCharset() {
        return charset;
    }

    public HttpConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public HttpConfig setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        return this;
    }
}
