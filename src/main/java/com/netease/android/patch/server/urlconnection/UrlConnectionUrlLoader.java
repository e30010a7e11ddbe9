package com.netease.android.patch.server.urlconnection;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * URL loader backed by a single-thread executor.
 */
public class UrlConnectionUrlLoader {
    /**
     * A single-thread executor for the requests.
     */
    private final Executor executor;

    /**
     * Each loader owns one worker thread, so requests run one at a time in submission order.
     */
    public UrlConnectionUrlLoader() {
        executor = Executors.newSingleThreadExecutor();
    }
}
