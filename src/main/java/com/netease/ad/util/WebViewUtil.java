package com.netease.ad.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The WebView's user agent, which monitor URLs are sent with.
 */
public class WebViewUtil {

    public static String genWebViewUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return System.getProperty("http.agent");
        }
    }
}
