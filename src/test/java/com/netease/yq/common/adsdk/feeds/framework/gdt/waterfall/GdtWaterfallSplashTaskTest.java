package com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil;
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher;
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager;
import com.netease.yq.common.adsdk.feeds.framework.Task;
import com.netease.yq.common.adsdk.feeds.framework.TaskResult;
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GDT splash slot of the waterfall loads its ad and hands back a result of the current session. */
@RunWith(RobolectricTestRunner.class)
public class GdtWaterfallSplashTaskTest {

    @Test
    public void aLoadedSplashAdIsReportedWithTheSessionItWasRequestedIn() {
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        // What the ad server's configuration does for the GDT network: keep its app id and start its SDK.
        AdPreferenceHelper.setGdtSdkConf("{\"appId\":\"gdt-app\"}");
        GdtAdManager.init(app, null, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GdtAdManager.isSdkReady());

        final TaskResult[] loaded = new TaskResult[1];
        GdtWaterfallSplashTask task = new GdtWaterfallSplashTask(app, "STARTUP", 999, null, "8050714184494018",
                null, SplashAdFetcher.getInstance().getLogger());
        task.start(new Task.Callback() {
            @Override
            public void onSuccess(TaskResult result) {
                loaded[0] = result;
            }

            @Override
            public void onFailure(TaskResult result) {
            }

            @Override
            public void onFailed(TaskResult result) {
            }

            @Override
            public void onFail(TaskResult result) {
            }

            @Override
            public void onError(TaskResult result) {
            }

            @Override
            public void onResult(TaskResult result) {
                onSuccess(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(loaded[0]);
        assertTrue(loaded[0].isSuccess());
        assertEquals(AdTrackerUtil.getSessionId(), loaded[0].getTag());
    }
}
