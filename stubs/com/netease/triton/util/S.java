// Stand-in for the Triton APM SDK: its logger and the ids of its modules.
package com.netease.triton.util;

import android.util.Log;

import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;

public class S {
    public static final Logger LOGGER = new Logger();

    public static class Logger {
        private static final String TAG = "Triton";

        public boolean showLog() {
            return Log.isLoggable(TAG, Log.INFO);
        }

        public void i(String msg) {
            Log.i(TAG, msg);
        }

        public void e(String msg, Throwable e) {
            Log.e(TAG, msg, e);
        }
    }

    public static class Service {
        public static final ProxyServiceUniqueId DETECTION_STRATEGY_MODULE = new ProxyServiceUniqueId("detection_strategy_module");
        public static final ProxyServiceUniqueId DETECTION_WORKER_MODULE = new ProxyServiceUniqueId("detection_worker_module");
    }
}
