/*
 * Controls how the ad WebView loads pages. It shows the Activity's indeterminate spinner while a
 * page loads and resets AdWebView's static counter when each page starts. It calls an optional
 * page listener when a page finishes and keeps link navigation inside the same WebView. A failing
 * URL is reloaded once, and on an SSL certificate error a dialog asks the user whether to
 * continue. The page listener is supplied after construction through setPageListener.
 */
package com.netease.yq.common.adsdk.ad.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.yq.common.adsdk.ad.widget.AdWebView;

public class AdWebViewClient extends WebViewClient {
	private Context context;
	/**
	 * The constructor casts the context, so it must be an Activity or construction throws
	 * ClassCastException.
	 */
	final Activity activity;
	AdWebViewContent.PageEventListener pageListener;
	/**
	 * The last URL reloaded after an error; it limits automatic retries to one per failing URL in
	 * a row.
	 */
	private String retriedUrl;
	
	public AdWebViewClient(Context context) {
		this.context 	= context;
		this.activity 	= (Activity)context;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		
        activity.setProgressBarIndeterminateVisibility(false);
        super.onPageFinished(view, url);
        // The listener is optional; AdWebViewContent passes AdWebView in here so it can refresh
        // its back and forward buttons.
        if(pageListener != null)
        {
        	pageListener.onPageFinished();
        }
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {		
		// Resets the static counter that all AdWebView instances share, on every page start.
		AdWebView.resetCounter();
		activity.setProgressBarIndeterminateVisibility(true);
		super.onPageStarted(view, url, favicon);
 	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL in the same view and returning true keeps navigation inside this WebView
        // instead of handing it to another app.
        view.loadUrl(url);
        return true;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// A URL that fails again right after its own retry is not reloaded, which stops an endless
		// reload loop; a different failing URL gets its one retry. Example: A fails and is
		// reloaded; A fails again and stops; then B fails and is reloaded.
		if (failingUrl != null && !failingUrl.equals(retriedUrl)) {
			retriedUrl = failingUrl;
			view.loadUrl(failingUrl);
		}
	} 
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm) {
	    super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}
	
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler,
			SslError error) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		String message = "";
		// The primary error picks one of several fixed messages, and unknown codes fall to the
		// default message; the same question suffix is then appended to whichever was chosen.
		int errorType = error.getPrimaryError();
		switch (errorType) {
            case SslError.SSL_IDMISMATCH:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u57df\u540d\u4e0d\u5339\u914d";
                break;
            case SslError.SSL_NOTYETVALID:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u5c1a\u672a\u751f\u6548";
                break;
            case SslError.SSL_EXPIRED:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u5df2\u8fc7\u671f";
            	break;
            case SslError.SSL_UNTRUSTED:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u4e0d\u88ab\u4fe1\u4efb";
            	break;
            case SslError.SSL_DATE_INVALID:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u65e5\u671f\u65e0\u6548";
            	break;
            case SslError.SSL_INVALID:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u65e0\u6548";
            	break;
            default:
            	message = "\u7f51\u7ad9\u8bc1\u4e66\u672a\u77e5\u9519\u8bef";
            	break;
        }
        message = message + "\u3002\u662f\u5426\u7ee7\u7eed\u8bbf\u95ee?";
        builder.setTitle("SSL\u8bc1\u4e66\u9519\u8bef");
        builder.setMessage(message);
        // The handler is final so these click callbacks can reach it; the chosen button resolves
        // the pending SSL request with either proceed or cancel.
        builder.setPositiveButton("\u7ee7\u7eed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                handler.proceed();
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	public void setPageListener(AdWebViewContent.PageEventListener listener){
		pageListener = listener;
	}
}
