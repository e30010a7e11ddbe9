// Stand-in for the Tencent GDT (YLH) ad SDK: the SDK's global settings, kept as set.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    private static boolean collectInstallStatus;
    private static Map<String, Boolean> privacy;
    private static int channel;
    private static int personalizedState;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectInstallStatus = enable;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        privacy = info;
    }

    public static void setChannel(int ch) {
        channel = ch;
    }

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
