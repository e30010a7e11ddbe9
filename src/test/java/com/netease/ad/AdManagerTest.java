package com.netease.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.netease.ad.convert.gdt.ConvertController;
import com.netease.ad.document.AdMonitorParam;
import com.netease.ad.document.MMATracking;
import com.netease.ad.listener.AdUpdateListner;
import com.netease.ad.response.AdResponse;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad SDK against MockWebServer as the ad server: ads of a category and location are loaded,
 * kept and handed to the controller; a bad reply leaves no ad; AdCounter sends the show and click
 * counts and keeps a batch the server did not take.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdManagerTest {

    private MockWebServer server;
    private int updates;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AdManager.getInstance().init(app, "reader-app");
        AdManager.getInstance().setAdServer(server.url("/ad/").toString());
    }

    @After
    public void tearDown() throws Exception {
        AdManager.getInstance().destroy();
        server.shutdown();
    }

    private static String adsReply() throws Exception {
        JSONObject ad = new JSONObject()
                .put("id", "a1").put("flight_id", "f1").put("category", "c=5").put("location", "top")
                .put("main_title", "Spring sale").put("ratio", 100).put("style", 1)
                .put("expired_time", System.currentTimeMillis() + 3600000L)
                .put("action", 1).put("action_params", new JSONObject().put("link_url", "http://shop.local/x"));
        return new JSONObject().put("result", 0).put("next_req", 300)
                .put("ads", new JSONArray().put(ad)).toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FlexAdController controller(String category) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("category", category);
        params.put("location", "top");
        FlexAdController controller = AdManager.getInstance().creatFlexAdController(params);
        controller.setAdUpdateListener(new AdUpdateListner() {
            @Override
            public void onAdUpdate(AdController c) {
                updates++;
            }
        });
        return controller;
    }

    @Test
    public void loadsAdsOfCategoryAndLocationAndKeepsThem() throws Exception {
        server.enqueue(new MockResponse().setBody(adsReply()));
        final FlexAdController controller = controller("c=5");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return updates > 0;
            }
        });

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        Uri uri = Uri.parse(request.getPath());
        assertEquals("/ad/get", uri.getPath());
        assertEquals("c=5", uri.getQueryParameter("category"));
        assertEquals("top", uri.getQueryParameter("location"));
        assertEquals("reader-app", uri.getQueryParameter("app"));

        AdInfo ad = controller.getAd("top");
        assertNotNull(ad);
        assertEquals("Spring sale", ad.getAdItem().getMainTitle());
        assertEquals(AdResponse.ESuccess, controller.getReqResult());

        // a second controller of the same category and location starts from the kept ads
        FlexAdController again = controller("c=5");
        assertNotNull(again.getAd("top"));
        assertEquals("a1", again.getAd("top").getAdItem().getId());
    }

    @Test
    public void badReplyLeavesNoAd() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>gateway</html>"));
        final FlexAdController controller = controller("c=6");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return updates > 0;
            }
        });
        assertEquals(AdResponse.EParseError, controller.getReqResult());
        assertNull(controller.getAd("top"));
    }

    @Test
    public void counterSendsShowsAndClicksAndKeepsUnsentBatch() throws Exception {
        final boolean[] accept = {false};
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return accept[0] ? new MockResponse().setBody("{\"result\":0}") : new MockResponse().setResponseCode(500);
            }
        });
        AdInfo ad = new AdInfo(com.netease.ad.util.AdUtil.fromJSON(
                new JSONObject(adsReply()).getJSONArray("ads").getJSONObject(0)));
        ad.addShow();
        ad.addShow();
        ad.onClick(false);

        final android.content.SharedPreferences stored = AdManager.getInstance().getContent()
                .getSharedPreferences("ntesadstat", 0);
        // destroy saves the counts and sends them; the server fails, so the batch stays
        AdManager.getInstance().destroy();
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ad/stat", first.getPath());
        String body = URLDecoder.decode(first.getBody().readUtf8(), "UTF-8");
        JSONObject counts = new JSONArray(body.substring(body.indexOf("stat=") + 5)).getJSONObject(0);
        assertEquals("a1", counts.getString("id"));
        assertEquals(2, counts.getInt("show"));
        assertEquals(1, counts.getInt("click"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        assertEquals(1, stored.getAll().size());

        // the next round sends the kept batch again; taken by the server, it is removed
        accept[0] = true;
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "reader-app");
        AdManager.getInstance().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.getAll().isEmpty();
            }
        });
        assertTrue(stored.getAll().isEmpty());
    }

    @Test
    public void deeplinkClickKeepsTheConversionIdOfItsRedirect() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302)
                .setHeader("Location", "https://landing.local/open?qz_gdt=click42"));
        JSONObject item = new JSONObject(adsReply()).getJSONArray("ads").getJSONObject(0);
        item.getJSONObject("action_params").put("target_action", AdInfo.TARGET_ACTION_OPEN_URL).put("deeplink", "shop://item/7");
        AdInfo ad = new AdInfo(com.netease.ad.util.AdUtil.fromJSON(item));
        AdMonitorParam param = AdMonitorParam.newClickBuilder().build();
        param.setAdInfo(ad);
        final CountDownLatch opened = new CountDownLatch(1);
        MMATracking.doOthers("gdt", server.url("/gdt/click").toString(), "click", null, param,
                new MMATracking.OnClickMonitor() {
                    @Override
                    public void onClickResponse(String url, int code, String deeplink, String monitor) {
                        opened.countDown();
                    }
                });
        assertTrue(opened.await(10, TimeUnit.SECONDS));
        // the click id the 302 carries is kept for the ad's later conversion reports
        assertEquals("click42", ConvertController.getConvertParam(ad.getAppUniqueAdId()).getClickid());
    }
}
