// Stand-in for the Tencent GDT (YLH) ad SDK: the SDK's start-up. It is ready once initWithoutStart got an app id and start ran.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class GDTAdSdk {
    private static String appId;
    private static boolean started;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    /** What the SDK tells a bidding server about this device and slot. */
    public static class Manager {
        public String getBuyerId(Map<String, Object> map) {
            return appId == null ? "" : appId;
        }

        public String getSDKInfo(String posId) {
            return "{\"appId\":\"" + (appId == null ? "" : appId) + "\",\"posId\":\"" + posId + "\"}";
        }
    }

    private static final Manager MANAGER = new Manager();

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(final OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onStartFailed(new IllegalStateException("no app id"));
            } else {
                started = true;
                listener.onStartSuccess();
            }
        });
    }

    public static Manager getGDTAdManger() {
        return MANAGER;
    }

    /** Whether a load can fill: the SDK started and the slot is named. */
    public static boolean canFill(String posId) {
        return started && posId != null && !posId.isEmpty();
    }
}
