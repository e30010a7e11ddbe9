/*
 * Hands out one shared cached thread pool, created lazily through its holder class. Idle threads
 * are reused, and new ones are added without limit.
 */
package com.cydanex.mobidroid;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DAExecutor {
    private Executor executor = Executors.newCachedThreadPool();

    private DAExecutor() {}

    public static Executor getExecutor() {
        return DAExecutor.SingletonHolder.instance.executor;
    }

    private static class SingletonHolder {
        private static final DAExecutor instance = new DAExecutor();
    }
}
