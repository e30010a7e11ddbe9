/*
 * Shows the page named by the extra_url intent extra in a WebView created in code, under the
 * recharge title. The back key first steps back through the page's history and only leaves the
 * screen when there is no history left. The WebView is torn down in onDestroy.
 */
package com.netease.pris.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.WebViewUtil;

public class PRISRecharge extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prisrecharge);
        String url = getIntent() != null ? getIntent().getStringExtra("extra_url") : null;
        setTitle(R.string.recharge);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.prisrecharge_layout);
        // The WebView is created here and added to the layout container with MATCH_PARENT in both
        // directions.
        WebView webView = new WebView(this);
        viewGroup.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // Enables overview mode only when the SDK level is above 7.
        setSettingIfSupported(webSettings, "setLoadWithOverviewMode", true, 7);
        WebViewUtil.removeJavascriptBridges(webView);
        WebViewUtil.appendChannelToUserAgent(webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
            }

        });
        webView.loadUrl(url);
        this.webView = webView;
    }

    // Invokes a boolean WebSettings setter by reflection when the platform is newer than minApi
    public static void setSettingIfSupported(WebSettings webSettings, String methodName, boolean value, int minApi) {
        // The comparison is strict, so an SDK level equal to minApi skips the call. Any reflection
        // failure, such as a missing method, is swallowed without effect.
        if (VersionUtils.getSdkVersion() > minApi) {
            try {
                WebSettings.class.getMethod(methodName, new Class[]{Boolean.TYPE}).invoke(webSettings, new Object[]{Boolean.valueOf(value)});
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The view is hidden and its children removed before destroy, and the field is nulled so
        // onKeyDown no longer uses it.
        if (this.webView != null) {
            this.webView.setVisibility(View.GONE);
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down with page history goes to the WebView; every other key event takes
        // the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }
}
