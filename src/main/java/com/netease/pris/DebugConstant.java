package com.netease.pris;

/**
 * Build switches. A release build has every debug, mock and test switch off; a custom build
 * (another package name) sets isCustomBuild and its names.
 */
public class DebugConstant {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_MODE = DEBUG;
    public static final boolean DEBUG_SOCIAL = DEBUG;
    public static final int debugLevel = 0;

    /** Mock data in place of server answers (see DebugData). */
    public static final boolean USE_DEBUG_DATA = false;
    public static final boolean useDebugData = USE_DEBUG_DATA;
    public static final boolean useMockData = USE_DEBUG_DATA;
    public static final boolean MOCK_DATA = USE_DEBUG_DATA;
    public static final boolean MOCK_SOCIAL_DATA = USE_DEBUG_DATA;
    public static final boolean MOCK_LOGIN = USE_DEBUG_DATA;
    public static final boolean USE_LOCAL_DATA = USE_DEBUG_DATA;
    public static final boolean USE_TEST_DATA = USE_DEBUG_DATA;
    public static final boolean mockResponse = USE_DEBUG_DATA;

    /** A fixed network type (useFixedNetType), Wi-Fi when fixedNetTypeIsWifi is set, in place of the measured one. */
    public static final boolean useFixedNetType = false;
    public static final boolean fixedNetTypeIsWifi = false;

    /** Test servers for push and mail. */
    public static final boolean useTestPushServer = false;
    public static final boolean useTestMailServer = false;

    /** The CMCC reader plug-in. */
    public static final boolean isCmccEnabled = false;
    public static final boolean CMREADER_ENABLED = isCmccEnabled;

    public static final boolean skipFontExtraction = false;
    public static final boolean USE_DEFAULT_FONT = false;
    public static final boolean DEFAULT_BU_FLAG = false;
    public static final boolean DEFAULT_BBRT_FLAG = false;

    public static final boolean isCustomBuild = false;
    public static final String authoritySuffix = "";
    public static final String customAppName = "pris";
    public static final String customPackageName = "com.netease.pris";

    public static final int buildNumber = 1;
    public static final String VERSION_SUFFIX = "";
    public static final int expVersion = 0;
    public static final int expv = expVersion;
    public static final String defaultChannel = "netease";

    private static final boolean TEST_SERVER_BY_DEFAULT = false;
    private static final boolean DA_TEST_SERVER_BY_DEFAULT = false;

    public static boolean isTestServerByDefault() {
        return TEST_SERVER_BY_DEFAULT;
    }

    public static boolean isTestServerDefault() {
        return isTestServerByDefault();
    }

    public static boolean isDaTestServerByDefault() {
        return DA_TEST_SERVER_BY_DEFAULT;
    }

    public static boolean isDaTestServerDefault() {
        return isDaTestServerByDefault();
    }
}
