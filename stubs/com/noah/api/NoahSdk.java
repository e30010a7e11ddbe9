// Stand-in for the Huichuan (Noah) ad SDK: the SDK's start-up: succeeds (on the main thread) when the config has an app key.
package com.noah.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NoahSdk {
    private static boolean started;

    public static void initAsync(Context context, NoahSdkConfig config, GlobalConfig global, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.appKey == null || config.appKey.isEmpty()) {
                callback.fail(1, "no app key");
            } else {
                started = true;
                callback.success();
            }
        });
    }

    static boolean canFill(String slotKey) {
        return started && slotKey != null && !slotKey.isEmpty();
    }
}
