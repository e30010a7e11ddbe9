/*
 * Wraps one HttpURLConnection behind IHttpConnection, passing each call through and returning a
 * fallback value when the wrapped connection is null.
 */
package com.netease.pms.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 默认的Connection实现，封装HttpURLConnection
 */

public class DefaultHttpConnection implements IHttpConnection {
    private HttpURLConnection connection;

    public DefaultHttpConnection(HttpURLConnection conn) {
        this.connection = conn;
    }

    @Override
    public int getResponseCode() throws IOException {
        // -1 stands for no connection, so callers that check for 200 or 206 treat it as a failure.
        return connection != null ? connection
                .getResponseCode() : -1;
    }

    @Override
    public long getContentLength() {
        // A real connection reports -1 when the length is unknown; a null connection gives 0
        // instead.
        return connection != null ? connection
                .getContentLength() : 0;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection != null ? connection
                .getInputStream() : null;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
