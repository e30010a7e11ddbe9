// Stand-in for the JS-bridge SDK's BridgeClient: a WebViewClient that takes the bridge's own URLs
// (nejsbridge://call?name=...&data=...&callbackId=...) and gives every other event to the
// overridable handle... methods. After each page load it defines the page's side of the bridge:
// NEJsBridge.callHandler(name, data, callback) and NEJsBridge.registerHandler(name, fn).
package com.netease.jsbridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeClient extends WebViewClient {
    static final String JS_NAME = "NEJsBridge";
    private static final String SCHEME = "nejsbridge";
    private static final String PAGE_JS = "if(!window." + JS_NAME + "){window." + JS_NAME + "={_n:0,_cb:{},_h:{},"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='cb'+(++this._n);this._cb[id]=cb;}"
            + "var f=document.createElement('iframe');f.style.display='none';f.src='" + SCHEME
            + "://call?name='+encodeURIComponent(n)+'&data='+encodeURIComponent(typeof d=='string'?d:JSON.stringify(d||{}))"
            + "+'&callbackId='+id;document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);},"
            + "registerHandler:function(n,fn){this._h[n]=fn;},"
            + "_callback:function(id,d){var cb=this._cb[id];if(cb){delete this._cb[id];cb(d);}},"
            + "_fromNative:function(n,d){var fn=this._h[n];if(fn){fn(d);}}};"
            + "document.dispatchEvent(new Event('" + JS_NAME + "Ready'));}";

    BridgeWebView webView;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(SCHEME + "://")) {
            Uri uri = Uri.parse(url);
            if (webView != null) {
                webView.dispatch(uri.getQueryParameter("name"), uri.getQueryParameter("data"),
                        uri.getQueryParameter("callbackId"));
            }
            return true;
        }
        return handleUrlLoading(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        handlePageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        view.evaluateJavascript(PAGE_JS, null);
        handlePageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!handleReceivedError(view, errorCode, description, failingUrl)) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (!handleSslError(view, handler, error)) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /** True when the url was dealt with here; false lets the WebView load it. */
    public boolean handleUrlLoading(WebView view, String url) {
        return false;
    }

    public void handlePageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void handlePageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    /** True when the error was dealt with here; false gives the WebView's own handling. */
    public boolean handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        return false;
    }

    /** True when the handler was answered here; false cancels the load (the WebView's default). */
    public boolean handleSslError(WebView view, SslErrorHandler handler, SslError error) {
        return false;
    }
}
