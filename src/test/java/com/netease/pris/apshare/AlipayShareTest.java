package com.netease.pris.apshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 57: a page's share to Alipay (the browser's share menu) sends the page's title and link to the Alipay
 * app; Alipay's answer reaches the manifest's ShareEntryActivity, which passes it to the browser, and the page hears
 * that the share completed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayShareTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void pageShareReachesAlipayAndItsAnswerThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo alipay = new PackageInfo(); // the Alipay app is on the device
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, BrowserActivity.createBrowserIntent(app,
                server.url() + "/recharge/no_login_client_channel.do?sum=6", 0, 40)).setup().get();
        WebView page = browser.findViewById(R.id.webview);
        String link = server.url() + "/book/info.atom?id=epub01";
        String data = "{\"title\":\"山城夜话\",\"description\":\"雨夜\",\"link\":\"" + link + "\",\"channel\":\"[\\\"_share_alipay\\\"]\"}";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "nejsbridge://call?name=share&data=" + URLEncoder.encode(data, "UTF-8") + "&callbackId=");
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        View items = menu.getContentView(); // laid out as the popup shows it
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        items.findViewById(1862270999).performClick(); // the Alipay item

        assertTrue(Screen.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", sent.getPackage());
        assertEquals("山城夜话", sent.getStringExtra("_alipay_req_title"));
        assertEquals(link, sent.getStringExtra("_alipay_req_url"));

        Robolectric.buildActivity(ShareEntryActivity.class, new Intent(app, ShareEntryActivity.class) // Alipay answers
                .putExtra("_alipay_resp_transaction", sent.getStringExtra("_alipay_req_transaction"))
                .putExtra("_alipay_resp_errcode", 0)).setup();
        assertTrue(Screen.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("shareComplete")));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
                shadowOf(page).getLastEvaluatedJavascript().contains("\\\"code\\\":0"));
    }
}
