/*
 * Holds tracing data per thread: the builder for the request in progress, a scratch cache map, and
 * the finished redirect hops waiting to be grouped. The builder starts as null, so a thread that
 * was never reset counts as not tracing. The resetState method opens a new request, while remove
 * drops only the builder and leaves the cache and redirect list in place.
 */
package com.netease.mam.agent.tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadLocalVar {

    private static final ThreadLocal<TransactionState.Builder> stateThreadLocal = new ThreadLocal<TransactionState.Builder>() {
        @Override
        protected TransactionState.Builder initialValue() {
            return null;
        }
    };

    private static final ThreadLocal<Map<String, Object>> cacheThreadLocal = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    private static final ThreadLocal<List<TransactionState>> redirectThreadLocal = new ThreadLocal<List<TransactionState>>() {
        @Override
        protected List<TransactionState> initialValue() {
            return new ArrayList<>();
        }
    };

    /**
     * 重定向的individualstate list
     */
    public static List<TransactionState> redirectStates() {
        return redirectThreadLocal.get();
    }

    static void removeRedirect() {
        redirectThreadLocal.remove();
    }

    /**
     * 每一次http请求都开始重置state
     */
    static void resetState() {
        // Clearing the cache here stops values from one request leaking into the next request on
        // the same thread.
        stateThreadLocal.set(new TransactionState.Builder());  // 新建一个空的state  初始为空指针
        cacheThreadLocal.get().clear();
    }

    public static TransactionState.Builder state() {
        return stateThreadLocal.get(); // 获取当前线程中stateThreadLocal的值
    }

    static Map<String, Object> cache() {
        return cacheThreadLocal.get();
    }

    public static void remove() {

        stateThreadLocal.remove();  // 移除后get的为初始值null
    }
}
