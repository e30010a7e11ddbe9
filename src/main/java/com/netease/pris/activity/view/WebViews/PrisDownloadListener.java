/*
 * Handles WebView download requests by passing only the URL, with the application context, to
 * IntentUtils.openUrl; the other arguments are ignored.
 */
package com.netease.pris.activity.view.WebViews;

import android.webkit.DownloadListener;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.util.IntentUtils;

public class PrisDownloadListener implements DownloadListener {

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		IntentUtils.openUrl(ContextUtil.getContext(), url);

	}

}
