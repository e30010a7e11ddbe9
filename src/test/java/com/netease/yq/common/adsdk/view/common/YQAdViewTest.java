package com.netease.yq.common.adsdk.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.HostSplashActivity;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.gamereward.CommonAdViewFetcher;
import com.netease.yq.common.adsdk.model.AdSceneBuilder;
import com.netease.yq.common.adsdk.model.AdStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An in-content (mid-roll) ad view of an ad-server ad: it shows the host's texts, reports its
 * exposure once it is on screen, and a tap on its button is the ad's click, which opens the
 * landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class YQAdViewTest {

    @Test
    public void aMidRollAdReportsItsShowAndItsClickOpensTheLandingPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdInfo ad = new AdInfo(AdUtil.fromJson(new JSONObject("{\"id\":\"21\",\"ad_id\":\"mid-21\","
                + "\"main_title\":\"Chapter sponsor\",\"category\":\"READMID\",\"location\":\"1\","
                + "\"res_url\":[\"" + server.url("/mid.png") + "\"],\"action\":1,"
                + "\"action_params\":{\"link_url\":\"https://landing.example/mid\"}}")));

        final List<String> events = new ArrayList<>();
        final AdInfo[] shown = new AdInfo[1];
        HostSplashActivity activity = Robolectric.buildActivity(HostSplashActivity.class).setup().get();
        YQAdView view = CommonAdViewFetcher.fetchAdView(activity,
                new AdSceneBuilder.Builder("READMID", "1", AdStyle.ContentMidRoll, 0).build(),
                new RewardFeedsAdInfo(0, ad), new YQAdSdk.OnGetAdViewListener() {
                    @Override
                    public void onAdShown(AdInfo adInfo) {
                        events.add("shown");
                        shown[0] = adInfo;
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                        events.add("clicked");
                    }
                });
        HashMap<String, String> extras = new HashMap<>();
        extras.put("mid_ad_reward", "Skip and read on");
        view.bindView(extras);
        ((FrameLayout) activity.findViewById(activity.containerIdForTest())).addView(view);
        shadowOf(Looper.getMainLooper()).idle();

        TextView button = view.findViewById(R.id.yq_ad_view_ad_dialog_btn);
        assertEquals("Skip and read on", button.getText().toString());
        assertEquals("[shown]", events.toString());
        assertSame(ad, shown[0]);

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shown, clicked]", events.toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://landing.example/mid", opened.getStringExtra("url"));
        server.shutdown();
    }

    @Test
    public void aSecondVisitThatReturnsAtOnceEarnsNoSecondReward() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdInfo ad = new AdInfo(AdUtil.fromJson(new JSONObject("{\"id\":\"22\",\"ad_id\":\"mid-22\","
                + "\"main_title\":\"Chapter sponsor\",\"category\":\"READMID\",\"location\":\"1\","
                + "\"res_url\":[\"" + server.url("/mid.png") + "\"],\"action\":1,"
                + "\"action_params\":{\"link_url\":\"https://landing.example/mid\"},"
                + "\"eventTrack\":[{\"trackObjectMap\":{\"reward\":[{\"minStaySec\":1}]}}]}")));

        final List<String> events = new ArrayList<>();
        HostSplashActivity activity = Robolectric.buildActivity(HostSplashActivity.class).setup().get();
        YQAdView view = CommonAdViewFetcher.fetchAdView(activity,
                new AdSceneBuilder.Builder("READMID", "1", AdStyle.ContentMidRoll, 0).build(),
                new RewardFeedsAdInfo(0, ad), new YQAdSdk.OnGetAdViewListener() {
                    @Override
                    public void onAdBrowseCompleted(AdInfo adInfo) {
                        events.add("completed");
                    }
                });
        view.bindView(new HashMap<String, String>());
        ((FrameLayout) activity.findViewById(activity.containerIdForTest())).addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = view.findViewById(R.id.yq_ad_view_ad_dialog_btn);

        // The user stays on the landing page for the required second, then comes back.
        button.performClick();
        view.onWindowFocusChanged(false);
        Thread.sleep(1100);
        view.onWindowFocusChanged(true);
        assertEquals("[completed]", events.toString());

        // Clicking again and coming straight back is no new visit of a second.
        button.performClick();
        view.onWindowFocusChanged(false);
        view.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[completed]", events.toString());
        server.shutdown();
    }
}
