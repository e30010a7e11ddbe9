/*
 * Runs a WeChat H5 payment page in a hidden WebView and reports the outcome to the
 * MzThirdPartyPayResponse passed in the intent. On Android 4.4.x releases the HTML is first
 * fetched in HtmlLoadTask and loaded as data; on other releases the URL is loaded directly.
 * Meanwhile a LoadWatchdog shows a loading dialog and fails the payment on timeout. When the page
 * navigates to a URL that WxPayHelper recognises, the WeChat pay activity is started, and the next
 * onResume reports success. Each notify path nulls the response, so it is answered at most once,
 * and onDestroy sends an error if nothing answered it.
 */
package com.meizu.pay.wxh5_sdk_wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meizu.flyme.indpay.process.R;
import com.meizu.payutils.DebugLog;
import com.meizu.payutils.LoadingDialog;
import com.meizu.payutils.WxPayClientHolder;

import java.lang.ref.WeakReference;

public class WxH5PayActivity extends Activity {
    /**
     * Set when WxPayHelper.startWxPay succeeds; onResume then treats the return as a finished
     * payment.
     */
    private boolean wxLaunched = false;
    /**
     * Once set, the loading dialog and the pay-URL interception are both suppressed.
     */
    private boolean backPressed = false;

    private String url;
    private String referer;
    /**
     * Callback for the result; it is null once an outcome has been sent.
     */
    private MzThirdPartyPayResponse response;

    private LoadingDialog loadingDialog;
    private LoadWatchdog loadWatchdog;
    private WebView webView;
    private AsyncTask<Void, Void, String> htmlLoadTask;

    /**
     * readIntentAndLoad finishes at once if url or referer is empty or the response is missing.
     */
    public static final Intent createIntent(Context context, String url, String referer, MzThirdPartyPayResponse response) {
        Intent intent = new Intent(context, WxH5PayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("referer", referer);
        intent.putExtra("response", response);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info("WxH5PayActivity", "wx h5 activity onCreate");
        readIntentAndLoad();
    }

    private void readIntentAndLoad() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            referer = intent.getStringExtra("referer");
            response = intent.getParcelableExtra("response");
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(referer) || response == null) {
            finish();
            return;
        }
        setContentView(createWebView());
        loadingDialog = WxPayClientHolder.getInstance().createLoadingDialog(this);
        // Keeps a back press from dismissing the loading dialog while it is shown.
        loadingDialog.setCancelable(false);
        startLoading();
    }

    private WebView createWebView() {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The WebView is never made visible here; it only drives the page to the WeChat pay URL.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(webViewClient);
        return webView;
    }

    private void startLoading() {
        DebugLog.debug("WxH5PayActivity", "start load wx url");
        // The watchdog starts on both paths, so a slow fetch on 4.4.x still counts toward the
        // timeout.
        if (isSpecialAndroid()) {
            htmlLoadTask = new HtmlLoadTask(webView, url, referer);
            htmlLoadTask.execute();
        } else {
            webView.loadUrl(url, WxPayHelper.buildHeaders(referer));
        }
        startWatchdog();
    }

    @Override
    protected void onResume() {
        DebugLog.debug("WxH5PayActivity", "onResume");
        super.onResume();
        // Returning from WeChat counts as success; the payment result itself is not checked here.
        if (wxLaunched) {
            DebugLog.info("resume after WxActivityStarted");
            notifySuccess();
        }
    }

    @Override
    protected void onPause() {
        DebugLog.debug("WxH5PayActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DebugLog.info("WxH5PayActivity", "wx h5 activity onDestroy");
        hideLoading();
        super.onDestroy();

        // A response still pending at destroy, for example after a back press, gets an error with
        // a null message.
        if (response != null) {
            response.onError(0, null);
            response = null;
        }

        // Cancelling keeps onPostExecute from loading into the WebView, since it checks
        // isCancelled.
        if (htmlLoadTask != null && !htmlLoadTask.isCancelled()) {
            htmlLoadTask.cancel(true);
        }

        stopWatchdog();
    }

    @Override
    public void onBackPressed() {
        DebugLog.debug("WxH5PayActivity", "onBackPressed");
        // Set before finish so that later WebView navigations and the watchdog's loading callback
        // do nothing.
        backPressed = true;
        finish();
    }

    private void showLoading() {
        try {
            loadingDialog.setMessage(getString(R.string.wxh5_loading_tip));
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void hideLoading() {
        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    private void notifyError(String error) {
        if (response != null) {
            response.onError(0, error);
            response = null;
        } else {
            DebugLog.warn("WxH5PayActivity", "notifyError while response is null");
        }
        finish();
    }

    private void notifySuccess() {
        if (response != null) {
            response.onResult(null);
            response = null;
        } else {
            DebugLog.warn("WxH5PayActivity", "notifySuccess while response is null");
        }
        finish();
    }

    private void startWatchdog() {
        loadWatchdog = new LoadWatchdog(new LoadWatchdog.Callback() {
            @Override
            public void onShowLoading() {
                // The dialog is shown only while still waiting: not after WeChat launched and not
                // after a back press.
                if (!wxLaunched && !backPressed) {
                    showLoading();
                }
            }

            @Override
            public void onTimeout() {
                notifyError(getString(R.string.wxh5_load_timeout));
            }
        });
        loadWatchdog.start();
    }

    private void stopWatchdog() {
        if (loadWatchdog != null) {
            loadWatchdog.stop();
            loadWatchdog = null;
        }
    }

    private boolean isSpecialAndroid() {
        String androidVersion = Build.VERSION.RELEASE;
        // Matches release strings that start with "4.4.", such as "4.4.2".
        if (!TextUtils.isEmpty(androidVersion) && androidVersion.startsWith("4.4.")) {
            DebugLog.warn("special android version:" + androidVersion);
            return true;
        }
        return false;
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.debug("WxH5PayActivity", "shouldOverrideUrlLoading");
            // The loading UI and watchdog are stopped before leaving, so the timeout cannot fire
            // while WeChat is open. Returning true keeps the WebView from loading the pay URL
            // itself.
            if (!backPressed && WxPayHelper.isWxPayUrl(url)) {
                hideLoading();
                stopWatchdog();
                wxLaunched = WxPayHelper.startWxPay(WxH5PayActivity.this, url);
                DebugLog.info("WxH5PayActivity", "start wx activity:" + wxLaunched);
                if (!wxLaunched) {
                    notifyError(getString(R.string.pay_base_channel_pay_unknown_error));
                }
               return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.debug("WxH5PayActivity", "onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugLog.debug("WxH5PayActivity", "onPageFinished");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DebugLog.warn("WxH5PayActivity", "onReceivedError:" + error);
            super.onReceivedError(view, request, error);
        }
    };

    private static class HtmlLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * A WeakReference, so the task does not keep the WebView alive after the activity is gone.
         */
        private final WeakReference<WebView> viewRef;
        private final String url;
        private final String referer;

        private HtmlLoadTask(WebView view, String url, String referer) {
            this.viewRef = new WeakReference<>(view);
            this.url = url;
            this.referer = referer;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                DebugLog.debug("start load wx html!");
                HtmlFetcher htmlFetcher = new HtmlFetcher(url);
                htmlFetcher.setHeaders(WxPayHelper.buildHeaders(referer));
                // Any fetch failure returns null, which sends onPostExecute down the plain loadUrl
                // path.
                return htmlFetcher.fetch();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String html) {
            try {
                DebugLog.debug("end load wx html:" + !TextUtils.isEmpty(html));
                WebView webView = viewRef.get();
                if (!isCancelled() && webView != null) {
                    if (!TextUtils.isEmpty(html)) {
                        // The fetched HTML is loaded with a null base URL, so the page is rendered
                        // from this string instead of being requested again.
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    } else {
                        DebugLog.debug("load wx page normal");
                        // Fallback for a failed or empty fetch: loads the URL with the same
                        // referer headers as the direct path.
                        webView.loadUrl(url, WxPayHelper.buildHeaders(referer));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
