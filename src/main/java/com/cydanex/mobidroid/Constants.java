/*
 * Builds the SDK's service URLs once, at class load, from one fixed host and fixed paths. The
 * http/ws scheme suffix comes from getSchemeSuffix.
 */
package com.cydanex.mobidroid;

public class Constants {
    public static final String debugTrackUrl =
            String.format("http%s://%s/debug/track", getSchemeSuffix(), "analytics.example");
    public static final String experimentUrl =
            String.format("http%s://%s/cc/a_exp", getSchemeSuffix(), "analytics.example");
    /**
     * Ends with "appKey=", so the key is appended directly to this string.
     */
    public static final String configUrl =
            String.format("http%s://%s/cc/a_conf?appKey=", getSchemeSuffix(), "analytics.example");
    public static final String abtestSdkWsUrl =
            String.format("ws%s://%s/debug/abtest_sdk", getSchemeSuffix(), "analytics.example");
    public static final String abtestVisualWsUrl =
            String.format("ws%s://%s/debug/abtest_visual_sdk", getSchemeSuffix(), "analytics.example");
    public static final String visualSdkWsUrl =
            String.format("ws%s://%s/debug/visual_sdk", getSchemeSuffix(), "analytics.example");

    /**
     * Both comparisons test fixed literals that differ from "Prod", so the condition is false and
     * the suffix is "s". Every URL here therefore uses https or wss.
     */
    private static String getSchemeSuffix() {
        return "Dev".equalsIgnoreCase("Prod") || "Qa".equalsIgnoreCase("Prod")
                ? "" : "s";
    }
}
