package com.netease.yq.common.adsdk.feeds.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.dsp.csj.CsjAdManager;
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager;
import com.netease.yq.common.adsdk.model.FeedsAdInfo;
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feed position's ads run as a waterfall: the first ad's network (CSJ) answers "no fill" for its
 * slot, so the position falls through to the next ad, whose network (GDT) fills it. Both networks
 * are started from the ad server's configuration and answer through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PageWorkTest {

    private static AdInfo ad(int adSource, String slotId) throws Exception {
        return new AdInfo(AdUtil.fromJson(new JSONObject("{\"id\":\"" + slotId + "\",\"ad_id\":\"" + slotId
                + "\",\"category\":\"TAGHOT\",\"location\":\"3\",\"ad_source\":" + adSource
                + ",\"slotId\":\"" + slotId + "\"}")));
    }

    @Test
    public void aTaskThatFailsFallsThroughToTheNextNetworkWhichFills() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        // What the ad server's configuration does for each network: keep its app id and start its SDK.
        AdPreferenceHelper.setCsjSdkConf("{\"appId\":\"csj-app\"}");
        CsjAdManager.init(app, null, false, null);
        AdPreferenceHelper.setGdtSdkConf("{\"appId\":\"gdt-app\"}");
        GdtAdManager.init(app, null, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CsjAdManager.isSdkReady());
        assertTrue(GdtAdManager.isSdkReady());

        final TaskResult[] filled = new TaskResult[1];
        final boolean[] noFill = new boolean[1];
        PageWork work = new PageWork(app, "TAGHOT", 3, Arrays.asList(ad(1016, "csj-unsold"), ad(1042, "9040714184494018")));
        work.start(new PageWork.Listener() {
            @Override
            public void onFilled(TaskResult result) {
                filled[0] = result;
            }

            @Override
            public void onNoFill(TaskResult lastFailure) {
                noFill[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(noFill[0]);
        assertEquals(2, work.getResults().size());
        TaskResult csj = work.getResults().get(0);
        assertFalse(csj.isSuccess());
        assertEquals(20001, csj.getCode());
        assertNotNull(filled[0]);
        assertEquals(1042, filled[0].getAdInfo().getAdSource());
        FeedsAdInfo feed = (FeedsAdInfo) filled[0].getData();
        assertNotNull(feed.getGdtAd());
        server.shutdown();
    }
}
