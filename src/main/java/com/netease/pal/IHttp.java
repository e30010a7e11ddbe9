package com.netease.pal;

import java.io.IOException;

/** One HTTP exchange of the HttpEngine, answered from the network or the cache. */
public interface IHttp {
    boolean isClosed();

    /** Runs the request; the answer is the status code. */
    int execute() throws Exception;

    /** Keeps the body that was read in the cache. */
    void storeCache();

    int getStatusCode();

    void close() throws IOException;

    void setFlags(int flags);

    void setTimeout(int timeout);

    String getContentType();

    long getContentLength();

    boolean isExecuted();

    /** The body: bytes, or the stream of a sync request. */
    Object getContent() throws IOException;
}
