/*
 * Looks for the WebView user-agent string in memory, then in the tracking library's shared
 * preferences. Only when create is true does it build a temporary WebView to read the string,
 * storing the result in both places.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

public class WebViewUtil {
	private volatile static String userAgent;
	
	
	public static String getUserAgent(Context context, boolean create) {
		if (!TextUtils.isEmpty(userAgent)) {
			return userAgent;
		}
		
		userAgent = SharedPreferencedUtil.getString(context,
				"cn.com.mma.mobile.tracking.other", "ad_webview_ua");
		
		if (!TextUtils.isEmpty(userAgent)) {
			return userAgent;
		}
		
		if (create) {
			synchronized(WebViewUtil.class) {
				// Re-checking inside the lock lets a waiting caller reuse a value another thread
				// just produced. Any failure below is swallowed and leaves the value empty.
				if (!TextUtils.isEmpty(userAgent)) {
					return userAgent;
				}
				
				try {
					WebView webView = new WebView(context);
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					userAgent = webView.getSettings().getUserAgentString();
					SharedPreferencedUtil.putString(context, "cn.com.mma.mobile.tracking.other", "ad_webview_ua", userAgent);
					webView.destroy();
				} catch(Exception e) {
				} catch(NoClassDefFoundError err) {
				} catch (UnsatisfiedLinkError err) {
				} catch(NoSuchMethodError err) {
					
				}

			}
		}
		
		if (TextUtils.isEmpty(userAgent)) {
			// With no stored or created value, falls back to the JVM's http.agent property.
			return System.getProperty("http.agent");
		}
		
		if (userAgent == null) {
			return "";
		}
		
		return userAgent;
	}
		
}
