package com.netease.yq.common.adsdk.tools.utils;

import android.os.Build;

/**
 * Which way splash videos are drawn on this phone.
 */
public class VideoFeatureUtil {
    /** A SurfaceView is used from Android 7 on, where it scales and moves with its layout; older phones draw into a TextureView. */
    public static boolean isSurfaceRenderSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
