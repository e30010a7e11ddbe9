/*
 * Builds the ad WebView. The constructor configures caching, JavaScript, file access and zoom,
 * then attaches an AdWebViewClient that carries the page listener, plus an AdWebChromeClient. Last
 * it installs AdDownLoadListener. PageEventListener is the callback that AdWebViewClient fires
 * when a page finishes.
 */
package com.netease.yq.common.adsdk.ad.webkit;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;

/**
 * Ad WebView content
 *
 */
public class AdWebViewContent extends WebView {
	PageEventListener listener;
	AdWebViewClient webViewClient;
	private Activity activity;

	public AdWebViewContent(Activity act, PageEventListener pageListener) {
		super(act);
		// The listener and activity must be assigned before init runs, because configureSettings
		// passes both into the clients.
		listener = pageListener;
		activity = act;
		init();
	}
	
    private void init() {
		configureSettings();
		setupDownloadListener();
	}

	private void configureSettings() {
	    WebSettings settings = getSettings();
	    // Cached content is used whenever it exists, even if stale; the network is used only when
	    // nothing is cached.
	    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    settings.setAllowFileAccess(true);
	    settings.setJavaScriptEnabled(true);
	    settings.setSupportZoom(true);      
	    settings.setBuiltInZoomControls(true);
	    settings.setUseWideViewPort(true);
	    settings.setLightTouchEnabled(true);
	    settings.setSavePassword(false);
	    
		DeviceInfo info = DeviceInfo.getInstance();
		if (info.hasWapProxy()){
			// the web view goes through the device's proxy (the same http.proxyHost) on its own
			info.getApn().getHost();
		}
		setHttpAuthUsernamePassword("", "", "", "");
	    webViewClient = new AdWebViewClient(activity);
	    webViewClient.setPageListener(listener);
	    setWebViewClient(webViewClient);
        setWebChromeClient(new AdWebChromeClient(activity));
	}
	
	/*
	 * Download listener
	 */
	private void setupDownloadListener(){
	     
		// Any exception from building or setting the download listener is caught and dropped, so
		// the view keeps working without download handling.
		try{
			setDownloadListener(new AdDownLoadListener());
		}catch(Exception e){
			
		}
	}
	
	public interface PageEventListener{
		public void onPageFinished();
	}
}
