// Stand-in for the Triton APM SDK: the SDK's current settings; detection runs only while a config is set.
package com.netease.triton.util;

import com.netease.triton.TritonConfig;

public class TritonUtil {
    private static volatile TritonConfig config;

    public static void setConfig(TritonConfig tritonConfig) {
        config = tritonConfig;
    }

    public static TritonConfig getConfig() {
        return config;
    }

    public static boolean isEnabled() {
        return config != null;
    }
}
