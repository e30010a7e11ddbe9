package com.netease.yq.common.adsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.yq.common.adsdk.ad.widget.AdWebView;

/**
 * The landing page of an ad: the page at the given url in the SDK's web view, with its back,
 * forward, refresh and close buttons.
 */
public class AdWebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";

    private AdWebView adWebView;

    public static void start(Context context, String url, Bundle extras) {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(context, AdWebViewActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adWebView = new AdWebView(this);
        setContentView(adWebView.getView());
        adWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        adWebView.clearViews();
        super.onDestroy();
    }
}
