package com.netease.yq.common.adsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.HostSplashActivity;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher;
import com.netease.yq.common.adsdk.dsp.octopus.ZYAdManager;
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo;
import com.netease.yq.common.adsdk.fragment.ImageAdvFragment;
import com.netease.yq.common.adsdk.fragment.ZYAdFragment;
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;
import com.netease.yq.common.adsdk.view.video.AdvTextureViewVideoPlayer;
import com.netease.yq.common.adsdk.view.video.VideoPlayer;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A splash image ad of the ad server shows in the host's splash page, counts down and jumps on. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdFragmentManagerTest {

    @Test
    public void imageAdCountsDownAndJumpsToTheMainPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdInfo ad = new AdInfo(AdUtil.fromJson(new JSONObject("{\"id\":\"7\",\"ad_id\":\"splash-7\","
                + "\"main_title\":\"Summer reading\",\"category\":\"STARTUP\",\"location\":\"1\","
                + "\"res_url\":[\"" + server.url("/splash.png") + "\"],\"extra_data\":{}}")));
        ActivityController<HostSplashActivity> controller = Robolectric.buildActivity(HostSplashActivity.class).setup();
        HostSplashActivity activity = controller.get();

        SplashAdFragmentManager.getInstance().showSplashAd(activity, activity.containerIdForTest(), new SplashAdInfo(0, ad));
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(activity.containerIdForTest());
        assertTrue(shown instanceof ImageAdvFragment);
        TextView title = shown.getView().findViewById(R.id.ad_main_title);
        assertEquals("Summer reading", title.getText().toString());
        View progress = shown.getView().findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(activity.isFinishing());

        // The countdown starts a second after the ad came up and shows the seconds left; the ad
        // stays for the splash duration (5 s) plus that second, then the host's main page opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        assertTrue(((TextView) progress).getText().toString().matches("\\d+"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HostAdConfig.HostMainActivity.class.getName(), next.getComponent().getClassName());
        server.shutdown();
    }

    @Test
    public void anOctopusSplashAdOfTheServerIsLoadedAndShown() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1.1/yitou/madr?")) {
                    return new MockResponse().setBody("[{\"ads\":[{\"id\":\"13\",\"ad_id\":\"splash-13\","
                            + "\"category\":\"STARTUP\",\"location\":\"1\",\"ad_source\":1028,"
                            + "\"slotId\":\"zy-splash-13\",\"slotIdType\":1}]}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        // What the ad server's configuration does for the Octopus network: keep its app id and start its SDK.
        AdPreferenceHelper.setOctopusSdkConf("{\"appId\":\"zy-app\"}");
        ZYAdManager.init(app, null, false);
        ActivityController<HostSplashActivity> controller = Robolectric.buildActivity(HostSplashActivity.class).setup();
        HostSplashActivity activity = controller.get();

        // The host's splash page fetches its ad and shows what comes.
        SplashAdFetcher.getInstance().request(activity, false, new SplashAdFetcher.Listener() {
            @Override
            public void onSplashAd(SplashAdInfo info) {
                SplashAdFragmentManager.getInstance().showSplashAd(activity, activity.containerIdForTest(), info);
            }

            @Override
            public void onNoAd(String reason) {
            }
        });
        Fragment shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.getSupportFragmentManager().findFragmentById(activity.containerIdForTest());
        }
        assertTrue("splash shown: " + shown, shown instanceof ZYAdFragment);
        server.shutdown();
    }

    @Test
    public void theSplashVideoPlayerIsReadyOnceTheSdkIsSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        java.io.File video = java.io.File.createTempFile("splash", ".mp4");
        // Robolectric's media player knows the file as a 5 s video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayer player = new AdvTextureViewVideoPlayer();
        final boolean[] failed = {false};
        player.setOnErrorListener(p -> failed[0] = true);
        player.play(video.getPath());
        assertFalse(failed[0]);
        assertEquals(VideoPlayer.State.PREPARING, player.getState());
    }
}
