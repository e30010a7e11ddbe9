package com.netease.yq.common.adsdk.ad.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdActivity;
import com.netease.yq.common.adsdk.ad.util.AdUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A click on an ad whose action is "open the link" opens its landing page in the SDK's ad page. */
@RunWith(RobolectricTestRunner.class)
public class AdActionTest {

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aClickOpensTheLandingPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdItem item = AdUtil.fromJson(new JSONObject("{\"id\":\"9\",\"ad_id\":\"feed-9\",\"action\":1,"
                + "\"action_params\":{\"link_url\":\"https://landing.example/book\"}}"));

        new AdAction(item).onClick(new View(app));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://landing.example/book", opened.getStringExtra("url"));

        AdActivity page = Robolectric.buildActivity(AdActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = findWebView(page.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals("https://landing.example/book", shadowOf(web).getLastLoadedUrl());
        server.shutdown();
    }

    @Test
    public void theLandingPageOpensOnANetworkBehindAWapProxy() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdItem item = AdUtil.fromJson(new JSONObject("{\"id\":\"9\",\"ad_id\":\"feed-9\",\"action\":1,"
                + "\"action_params\":{\"link_url\":\"https://landing.example/book\"}}"));
        new AdAction(item).onClick(new View(app));

        AdActivity page = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertNotNull(findWebView(page.getWindow().getDecorView()));
    }

    @Test
    public void phoneAudioAndVideoActionsOpenFromTheApplication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        String[] actions = {"{\"action\":5,\"action_params\":{\"tel_number\":\"10086\"}}",
                "{\"action\":8,\"action_params\":{\"audio_url\":\"http://127.0.0.1/a.mp3\"}}",
                "{\"action\":7,\"action_params\":{\"media_url\":\"http://127.0.0.1/v.mp4\"}}"};
        for (String action : actions) {
            AdItem item = AdUtil.fromJson(new JSONObject(action.replace("{\"action\"", "{\"id\":\"3\",\"action\"")));
            new AdAction(item).performAction(new View(app));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertNotNull(action, opened);
            assertEquals(action, Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Test
    public void aFailedDownloadFromTheLandingPageIsReportedToTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdItem item = AdUtil.fromJson(new JSONObject("{\"id\":\"9\",\"ad_id\":\"feed-9\",\"action\":1,"
                + "\"action_params\":{\"link_url\":\"https://landing.example/book\"}}"));
        new AdAction(item).onClick(new View(app));
        AdActivity page = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadListener download = shadowOf(findWebView(page.getWindow().getDecorView())).getDownloadListener();
        assertNotNull(download);
        int shown = ShadowToast.shownToastCount();

        // nothing listens on port 1, so the download fails at once
        download.onDownloadStart("http://127.0.0.1:1/app.apk", "", "", "application/vnd.android.package-archive", 0);
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < shown + 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("\u4e0b\u8f7d\u5931\u8d25", ShadowToast.getTextOfLatestToast());
    }
}
