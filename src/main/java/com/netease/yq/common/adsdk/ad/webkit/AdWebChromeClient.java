/*
 * Passes WebView page progress and page titles on to the hosting Activity's window, and turns down
 * page requests to open new windows.
 */
package com.netease.yq.common.adsdk.ad.webkit;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Ad WebView chrome client
 *
 */
public class AdWebChromeClient extends WebChromeClient {
	private Activity activity;
	RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	
    public AdWebChromeClient(Activity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // WebView reports progress from 0 to 100, while Activity.setProgress takes 0 to 10000,
        // hence the factor of 100; for example 45 becomes 4500.
        activity.setProgress(progress * 100);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    	super.onReceivedTitle(view, title);
        activity.setTitle(title);
    }
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
    	super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        // Returning false tells WebView that no new window was created, so a page asking for a
        // popup gets none.
        return false;
    } 
}
