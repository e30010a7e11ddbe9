package com.netease.pms.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * One open request of an IHttpEngine.
 */
public interface IHttpConnection {

    int getResponseCode() throws IOException;

    long getContentLength();

    InputStream getInputStream() throws IOException;

    void disconnect();
}
