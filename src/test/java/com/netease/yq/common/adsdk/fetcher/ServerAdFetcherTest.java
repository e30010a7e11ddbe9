package com.netease.yq.common.adsdk.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fetcher asks the ad server (MockWebServer here) for an ad slot and parses the reply. */
@RunWith(RobolectricTestRunner.class)
public class ServerAdFetcherTest {
    static final String ADS = "[{\"ads\":[{\"id\":\"1\",\"ad_id\":\"ad-1\",\"main_title\":\"Spring sale\","
            + "\"category\":\"STARTUP\",\"location\":\"1\",\"res_url\":[\"http://img.example/a.png\"],"
            + "\"action\":1,\"action_params\":{\"link_url\":\"https://landing.example/sale\"},"
            + "\"monitor\":\"lofter\",\"monitorShowUrl\":\"http://mon.example/show\"}]}]";

    private MockWebServer server;
    private volatile String adsReply;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1.1/yitou/madr?")) {
                    return new MockResponse().setBody(adsReply);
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

    private List<AdInfo> fetch() throws Exception {
        final Object[] answer = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        ServerAdFetcher.getInstance().requestAdAsync("STARTUP", "1", "cb", false,
                new ServerAdFetcher.AdFetcherCallbackListener() {
                    @Override
                    public void onSuccess(List<AdInfo> ads) {
                        answer[0] = ads;
                        done.countDown();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        answer[0] = e;
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue("answer: " + answer[0], answer[0] instanceof List);
        @SuppressWarnings("unchecked")
        List<AdInfo> ads = (List<AdInfo>) answer[0];
        return ads;
    }

    private RecordedRequest adRequest() throws Exception {
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            if (request.getPath().startsWith("/v1.1/yitou/madr?")) {
                return request;
            }
        }
        throw new AssertionError("no ad request");
    }

    @Test
    public void requestsTheSlotAndParsesItsAds() throws Exception {
        adsReply = ADS;
        List<AdInfo> ads = fetch();

        RecordedRequest request = adRequest();
        assertEquals("STARTUP", request.getRequestUrl().queryParameter("category"));
        assertEquals("1", request.getRequestUrl().queryParameter("location"));
        assertEquals("reader-app", request.getRequestUrl().queryParameter("app"));
        assertEquals("2", request.getRequestUrl().queryParameter("type"));

        assertEquals(1, ads.size());
        AdInfo ad = ads.get(0);
        assertEquals("ad-1", ad.getAdId());
        assertEquals("Spring sale", ad.getMainTitle());
        assertEquals("http://img.example/a.png", ad.getImageUrl());
        assertEquals("https://landing.example/sale", ad.getClickUrl());
        assertEquals("STARTUP", ad.getCategory());
        assertEquals(1, ad.getAdItem().getMonitorList().size());
    }

    @Test
    public void aMalformedReplyGivesNoAds() throws Exception {
        adsReply = "<html>busy</html>";
        List<AdInfo> ads = fetch();
        assertTrue(ads.isEmpty());
    }
}
