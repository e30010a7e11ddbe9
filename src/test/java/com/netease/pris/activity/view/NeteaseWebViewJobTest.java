package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.webkit.WebViewClient;

import com.netease.pris.atom.data.Subscribe;

import host.StandInRule;
import server.StandInServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

/**
 * The app's web view answers its page's bridge calls. The JVM's WebView runs no script, so the
 * page's calls are handed to the view as the bridge's script sends them (nejsbridge://call URLs).
 */
@RunWith(RobolectricTestRunner.class)
public class NeteaseWebViewJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void bridgeHandlersAnswerThePage() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NeteaseWebView web = new NeteaseWebView(screen);
        screen.setContentView(web);
        String page = server.url() + "/recharge/no_login_client_channel.do?sum=6";
        web.loadUrl(page);
        ShadowWebView shadow = Shadows.shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        // testCallNative answers the page's callback
        assertTrue(client.shouldOverrideUrlLoading(web, call("testCallNative", "{}", "cb1")));
        ShadowLooper.idleMainLooper();
        assertEquals("NEJsBridge._callback(\"cb1\",\"{\\\"testCallNativeResult\\\":\\\"test\\\"}\")",
                shadow.getLastEvaluatedJavascript());

        // getclientinfo answers with the device's facts: its density and its screen's width in dp
        client.shouldOverrideUrlLoading(web, call("getclientinfo", "{}", "cb2"));
        ShadowLooper.idleMainLooper();
        String answer = shadow.getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("NEJsBridge._callback(\"cb2\",\"{"));
        JSONObject info = new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1).replace("\\\"", "\""));
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        assertEquals(String.valueOf(metrics.density), info.getString("density"));
        assertEquals(String.valueOf(Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density), info.getString("width"));

        // pageRedirect to a book detail opens that book's page
        client.shouldOverrideUrlLoading(web, call("pageRedirect", "{\"actionUrl\":\"web:getbookdetail;entryid=txt01\"}", ""));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("txt01", ((Subscribe) next.getParcelableExtra("extra_subscribe")).getId());
    }

    /** The URL that the page's NEJsBridge.callHandler(name, data, callback) sends. */
    private static String call(String name, String data, String callbackId) throws Exception {
        return "nejsbridge://call?name=" + name + "&data=" + URLEncoder.encode(data, "UTF-8") + "&callbackId=" + callbackId;
    }
}
