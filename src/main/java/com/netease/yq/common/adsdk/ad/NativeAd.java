package com.netease.yq.common.adsdk.ad;

/**
 * The SDK's native library, which reads the system's update mark. Where the library is not
 * installed (as here) it is unavailable and the mark stays empty.
 */
public class NativeAd {
    private static final boolean UNAVAILABLE;

    static {
        boolean unavailable;
        try {
            System.loadLibrary("yqad");
            unavailable = false;
        } catch (Throwable t) {
            unavailable = true;
        }
        UNAVAILABLE = unavailable;
    }

    public static boolean isUnavailable() {
        return UNAVAILABLE;
    }

    public static native String getUpdateMark();
}
