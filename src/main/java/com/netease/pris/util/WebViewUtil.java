/*
 * Adjusts WebView instances: it strips three named JavaScript interfaces through reflection,
 * swallowing any failure, and appends " PRIS/" plus the app version to the user agent.
 */
package com.netease.pris.util;

import android.webkit.WebView;

import com.netease.activity.util.ContextUtil;

import java.lang.reflect.Method;

public class WebViewUtil {

    public static void removeJavascriptBridges(WebView webView) {
        try {
            Class webViewClass = webView.getClass();
            // Reflection lets a WebView without this method fail silently instead of breaking the
            // caller.
            Method m = webViewClass.getMethod("removeJavascriptInterface", String.class);
            m.invoke(webView, "searchBoxJavaBridge_");
            m.invoke(webView, "accessibility");
            m.invoke(webView, "accessibilityTraversal");
        } catch (Exception e) {
        }
    }

    /**
     * 给WebView的userAgent追加版本号
     */
    public static void appendChannelToUserAgent(WebView view) {
        if (view == null) {
            return;
        }

        try {
            String userAgent = view.getSettings().getUserAgentString();
            // Each call appends the suffix again, so calling this twice on one view repeats it.
            if (userAgent != null && userAgent.length() > 0) {
                userAgent += " PRIS/" + Util.getVersionName(ContextUtil.getContext());
                view.getSettings().setUserAgentString(userAgent);
            }
        } catch (Exception e) {
        }
    }

}
