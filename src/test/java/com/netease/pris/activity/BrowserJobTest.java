package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.view.NeteaseWebView;

import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/**
 * Core app job 50: the in-app browser loads the page it is started with, and answers the page's bridge calls: the
 * page's title becomes the screen's, a signed-out page asking for the user's token opens the login screen, and the
 * page closes the screen. (The JVM's WebView runs no script: the calls come as the bridge's script sends them.)
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void thePageRetitlesTheScreenAsksForLoginAndClosesIt() throws Exception {
        String page = server.url() + "/recharge/no_login_client_channel.do?sum=6";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.startBrowser(from, page, 0, 40);
        Intent start = Shadows.shadowOf(from).getNextStartedActivity();
        BrowserActivity screen = Robolectric.buildActivity(BrowserActivity.class, start).setup().get();
        NeteaseWebView web = screen.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        client.shouldOverrideUrlLoading(web, call("changeDocumentTitle", "{\"title\":\"充值 6 元\"}", "cb1"));
        ShadowLooper.idleMainLooper();
        assertEquals("充值 6 元", ((TextView) screen.findViewById(R.id.head_title)).getText().toString());

        client.shouldOverrideUrlLoading(web, call("getLoginUserToken", "{}", "cb2"));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginCollectionActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        client.shouldOverrideUrlLoading(web, call("closeCurrentWebview", "{}", "cb3"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /** The URL that the page's NEJsBridge.callHandler(name, data, callback) sends. */
    static String call(String name, String data, String callbackId) throws Exception {
        return "nejsbridge://call?name=" + name + "&data=" + URLEncoder.encode(data, "UTF-8") + "&callbackId=" + callbackId;
    }
}
