package com.netease.yq.common.adsdk.ad.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.fetcher.ServerAdFetcher;
import com.netease.yq.common.adsdk.tools.log.AdType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.mockwebserver.SocketPolicy;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Tracking: an ad's show and click monitor URLs (media "lofter", macros filled) are sent to the
 * monitor server, MockWebServer here, when the ad is shown and clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class MMATrackingTest {
    private MockWebServer server;
    private final AtomicInteger clicks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        final String show = "/track/show?t=__LOFTER_TIME__";
        final String click = "/track/click?x=__LOFTER_DOWN_X__&y=__LOFTER_DOWN_Y__";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/v1.1/yitou/madr?")) {
                    String base = server.url("/").toString();
                    base = base.substring(0, base.length() - 1);
                    return new MockResponse().setBody("[{\"ads\":[{\"id\":\"7\",\"ad_id\":\"ad-7\","
                            + "\"main_title\":\"Tracked\",\"category\":\"TAGHOT\",\"location\":\"3\","
                            + "\"action\":1,\"action_params\":{\"link_url\":\"https://landing.example/x\"},"
                            + "\"monitor\":\"lofter\",\"monitorShowUrl\":\"" + base + show + "\","
                            + "\"monitorClickUrl\":\"" + base + click + "\"}]}]");
                }
                if (path.startsWith("/track/click") && clicks.getAndIncrement() == 0) {
                    // the first click's connection drops in the middle of its answer
                    return new MockResponse().setBody(new String(new char[4096]).replace('\0', 'x'))
                            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                }
                if (path.startsWith("/track/")) {
                    return new MockResponse().setBody("ok");
                }
                return new MockResponse().setBody("{\"response\":{\"locations\":[],\"dspAppInfos\":[]}}");
            }
        });
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private AdInfo fetchOne() throws Exception {
        final List<AdInfo> got = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        ServerAdFetcher.getInstance().requestAdAsync("TAGHOT", "3", "", false,
                new ServerAdFetcher.AdFetcherCallbackListener() {
                    @Override
                    public void onSuccess(List<AdInfo> ads) {
                        got.addAll(ads);
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, got.size());
        return got.get(0);
    }

    /** Waits for the first request to the monitor paths, leaving the config and ad requests aside. */
    private RecordedRequest nextTrackRequest() throws Exception {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(500, TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().startsWith("/track/")) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void showAndClickSendTheMonitorUrls() throws Exception {
        AdInfo ad = fetchOne();

        ad.markExposed();
        RecordedRequest shown = nextTrackRequest();
        assertNotNull("show monitor url not sent", shown);
        assertEquals("/track/show", shown.getRequestUrl().encodedPath());
        String time = shown.getRequestUrl().queryParameter("t");
        assertFalse("macro not filled: " + time, time.contains("LOFTER"));
        assertTrue(Long.parseLong(time) > 0);

        AdMonitorParam param = AdMonitorParam.newClickBuilder().setDownX(12).setDownY(34).build();
        ad.onClick(RuntimeEnvironment.getApplication(), param, AdType.DSP, null);
        RecordedRequest clicked = nextTrackRequest();
        assertNotNull("click monitor url not sent", clicked);
        assertEquals("/track/click", clicked.getRequestUrl().encodedPath());
        assertEquals("12", clicked.getRequestUrl().queryParameter("x"));
        assertEquals("34", clicked.getRequestUrl().queryParameter("y"));
        RecordedRequest retried = nextTrackRequest();
        assertNotNull("dropped click monitor not retried", retried);
        assertEquals("/track/click", retried.getRequestUrl().encodedPath());
    }
}
