package com.netease.yq.common.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher;
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager;
import com.netease.yq.common.adsdk.feeds.framework.PageWork;
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo;
import com.netease.yq.common.adsdk.feeds.framework.TaskResult;
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher;
import com.netease.yq.common.adsdk.fragment.ImageAdvFragment;
import com.netease.yq.common.adsdk.manager.SplashAdFragmentManager;
import com.netease.yq.common.adsdk.model.FeedsAdInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, as written there: the host configures the SDK, shows a splash ad in its
 * splash activity and loads a feed ad, against MockWebServer as the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {
    private MockWebServer server;

    /** The host's splash activity of the README. */
    public static class SplashActivity extends FragmentActivity implements YQAdSdk.OnYQAdListener {
        final int containerId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(containerId);
            setContentView(container);

            // README step 2
            SplashAdFetcher.getInstance().request(this, false, new SplashAdFetcher.Listener() {
                @Override
                public void onSplashAd(SplashAdInfo info) {
                    SplashAdFragmentManager.getInstance().showSplashAd(SplashActivity.this, containerId, info);
                }

                @Override
                public void onNoAd(String reason) {
                    YQAdSdk.jumpToMain(SplashActivity.this, false);
                }
            });
        }
    }

    /** README step 3, as the host's list code calls it. */
    static void loadFeedAd(Context context, final FeedsAdInfo[] shown) {
        ServerAdFetcher.getInstance().requestAdAsync("TAGHOT", "3", "", false, new ServerAdFetcher.AdFetcherCallbackListener() {
            @Override
            public void onSuccess(List<AdInfo> ads) {
                new PageWork(context, "TAGHOT", 3, ads).start(new PageWork.Listener() {
                    @Override
                    public void onFilled(TaskResult result) {
                        shown[0] = (FeedsAdInfo) result.getData();   // the ad for list position 3
                    }

                    @Override
                    public void onNoFill(TaskResult lastFailure) {
                        // position 3 keeps its content
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Before
    public void startAdServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/v1.1/yitou/madr_conf")) {
                    // The ad configuration: the CSJ network is on, with its app id.
                    return new MockResponse().setBody("{\"code\":0,\"response\":{\"locations\":[],"
                            + "\"dspAppInfos\":[{\"adSource\":1016,\"appId\":\"5001121\"}]}}");
                }
                if (path.startsWith("/v1.1/yitou/madr?")) {
                    if ("STARTUP".equals(request.getRequestUrl().queryParameter("category"))) {
                        return new MockResponse().setBody("[{\"ads\":[{\"id\":\"11\",\"ad_id\":\"splash-11\","
                                + "\"main_title\":\"New books this week\",\"category\":\"STARTUP\",\"location\":\"1\","
                                + "\"res_url\":[\"" + server.url("/splash.png") + "\"],\"extra_data\":{}}]}]");
                    }
                    return new MockResponse().setBody("[{\"ads\":[{\"id\":\"12\",\"ad_id\":\"feed-12\","
                            + "\"category\":\"TAGHOT\",\"location\":\"3\",\"ad_source\":1016,\"slotId\":\"887382967\"}]}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void stopAdServer() throws Exception {
        server.shutdown();
    }

    private void waitForConfig() throws Exception {
        for (int i = 0; i < 50 && !CsjAdManager.isSdkReady(); i++) {
            server.takeRequest(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitFor(Object[] slot) throws Exception {
        for (int i = 0; i < 50 && slot[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theExampleShowsASplashAdAndLoadsAFeedAd() throws Exception {
        Application application = RuntimeEnvironment.getApplication();

        // README step 1
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        YQAdSdk.init(application, new HostAdConfig(application));
        waitForConfig();
        assertTrue("the configuration started the CSJ network", CsjAdManager.isSdkReady());

        // Step 2: the splash activity fetches the splash ad and shows it.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Fragment[] splash = new Fragment[1];
        for (int i = 0; i < 50 && splash[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            splash[0] = activity.getSupportFragmentManager().findFragmentById(activity.containerId);
        }
        assertTrue("splash shown: " + splash[0], splash[0] instanceof ImageAdvFragment);

        // Step 3: the feed ad of list position 3, filled by the CSJ network.
        FeedsAdInfo[] shown = new FeedsAdInfo[1];
        loadFeedAd(application, shown);
        waitFor(shown);
        assertNotNull("feed ad filled", shown[0]);
        assertEquals("887382967", shown[0].getAdInfo().getSlotId());
        assertNotNull(shown[0].getCsjAd());
    }

    @Test
    public void withNoSplashAdTheSplashPageGoesOnWithoutSittingOutTheWait() throws Exception {
        final Dispatcher readme = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().startsWith("/v1.1/yitou/madr?")
                        && "STARTUP".equals(request.getRequestUrl().queryParameter("category"))) {
                    return new MockResponse().setBody("[{\"ads\":[]}]");   // no splash ad today
                }
                return readme.dispatch(request);
            }
        });
        Application application = RuntimeEnvironment.getApplication();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        YQAdSdk.init(application, new HostAdConfig(application));

        // The splash page's clock stands still here, so the 6 s wait never runs out.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("went on to the main page as soon as the server had no ad", activity.isFinishing());
    }
}
