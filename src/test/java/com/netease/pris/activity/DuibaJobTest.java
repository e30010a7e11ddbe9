package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.netease.pris.R;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Core app job 46: the credits mall loads its page and answers the page's calls: through the duiba_app object the
 * page hands over what to share (the share button shows) and asks to log in (the login screen opens); through the
 * bridge a signed-out page that needs no login gets an empty token. (The JVM's WebView runs no script: the test
 * makes the page's calls.) Opened as the app opens it, the mall signs the user in and loads the mall's page for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DuibaJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void thePageSharesAsksForLoginAndGetsAnEmptyTokenSignedOut() throws Exception {
        String page = server.url() + "/recharge/no_login_client_channel.do?sum=6";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DuibaActivity.startWithUrl(from, page);
        DuibaActivity mall = Robolectric.buildActivity(DuibaActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = mall.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());

        Object duiba = shadow.getJavascriptInterface("duiba_app");
        duiba.getClass().getMethod("shareInfo", String.class).invoke(duiba, "积分兑好礼|来兑换吧|" + page + "|" + server.url() + "/cover/txt01.png");
        assertEquals(View.VISIBLE, mall.findViewById(R.id.add_content).getVisibility());
        duiba.getClass().getMethod("login").invoke(duiba);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(mall).getNextStartedActivityForResult();
        assertEquals(LoginCollectionActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        shadow.getWebViewClient().shouldOverrideUrlLoading(web, BrowserJobTest.call("getLoginUserToken", "{\"needClientLogin\":\"false\"}", "cb1"));
        ShadowLooper.idleMainLooper();
        assertEquals("NEJsBridge._callback(\"cb1\",\"{\\\"keys\\\":\\\"\\\",\\\"userName\\\":\\\"\\\",\\\"atype\\\":\\\"\\\"}\")",
                shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void theMallOpensOnTheSignedInUsersPage() throws Exception {
        assertTrue(StandIn.signIn());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.startByType(from, 7, null); // the credits mall, as the app opens it
        DuibaActivity mall = Robolectric.buildActivity(DuibaActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowWebView shadow = Shadows.shadowOf((WebView) mall.findViewById(R.id.webview));
        assertTrue(server.requests().toString(), Screen.waitFor(() -> shadow.getLastLoadedUrl() != null));
        String page = shadow.getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/duiba/mall?"));
        try (InputStream in = new URL(page).openConnection(Proxy.NO_PROXY).getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("积分商城") && html.contains("读书人"));
        }
    }
}
