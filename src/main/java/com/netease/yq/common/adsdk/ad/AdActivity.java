package com.netease.yq.common.adsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.yq.common.adsdk.ad.widget.AdWebView;

/**
 * Opens what an ad's click action names (extra "com.netease.ad.action", the target in "url"):
 * a web page or a full picture in the SDK's web view, audio and video in the system's player.
 */
public class AdActivity extends Activity {
    public static final String EXTRA_ACTION = "com.netease.ad.action";

    private AdWebView adWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra(EXTRA_ACTION);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            finish();
            return;
        }
        if ("com.netease.ad.audio".equals(action) || "com.netease.ad.video".equals(action)) {
            Intent play = new Intent(Intent.ACTION_VIEW);
            play.setDataAndType(Uri.parse(url), "com.netease.ad.audio".equals(action) ? "audio/*" : "video/*");
            try {
                startActivity(play);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        adWebView = new AdWebView(this);
        setContentView(adWebView.getView());
        adWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (adWebView != null) {
            adWebView.clearViews();
        }
        super.onDestroy();
    }
}
