package com.netease.library.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.pris.R;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The recharge page: it is asked for the book's price, and its bridge hands the page the account's login
 * token and closes the page. The JVM's WebView runs no script, so the page's calls are handed to the view
 * as the bridge's script sends them (nejsbridge://call URLs). Paying stays with the payment SDK: unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void pageIsAskedForThePriceAndItsBridgeAnswersTheAccountsToken() throws Exception {
        BookBuyJobTest.signIn();
        Activity buy = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeActivity.startWithIds(buy, "paid01", 1, 100, false, 240, 300, "典藏版", null);
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class,
                Shadows.shadowOf(buy).getNextStartedActivityForResult().intent).setup().get();
        WebView web = recharge.findViewById(R.id.webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        String page = shadow.getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/recharge/no_login_client_channel.do?fkl_user_id="));
        assertTrue(page, page.endsWith("&sum=240&originalPrice=300&sourceUuids=paid01&title=%E5%85%B8%E8%97%8F%E7%89%88&from=1"));

        // getLoginUserToken: the token the stand-in issued for the signed-in account's digest
        WebViewClient client = shadow.getWebViewClient();
        client.shouldOverrideUrlLoading(web, call("getLoginUserToken", "{}", "cb1"));
        assertTrue(server.requests().toString(), Screen.waitFor(() ->
                String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith("NEJsBridge._callback(\"cb1\"")));
        Matcher answer = Pattern.compile("keys\\\\\":\\\\\"(\\w*)\\\\\".*userName\\\\\":\\\\\"(\\w*)").matcher(shadow.getLastEvaluatedJavascript());
        assertTrue(shadow.getLastEvaluatedJavascript(), answer.find());
        assertTrue(answer.group(1).matches("[0-9a-f]{32}"));
        assertEquals("10001", answer.group(2));
        assertTrue(server.requests().contains("POST /getToken.atom -> 200"));

        client.shouldOverrideUrlLoading(web, call("closeCurrentWebview", "{}", ""));
        assertTrue(recharge.isFinishing());
    }

    /** The URL that the page's NEJsBridge.callHandler(name, data, callback) sends. */
    private static String call(String name, String data, String callbackId) throws Exception {
        return "nejsbridge://call?name=" + name + "&data=" + URLEncoder.encode(data, "UTF-8") + "&callbackId=" + callbackId;
    }
}
