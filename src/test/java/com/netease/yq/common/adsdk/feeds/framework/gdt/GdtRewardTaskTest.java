package com.netease.yq.common.adsdk.feeds.framework.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.feeds.framework.PageWork;
import com.netease.yq.common.adsdk.feeds.framework.TaskResult;
import com.netease.yq.common.adsdk.tools.preference.AdPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reward positions of the GDT network requested together before its SDK has started: the first
 * task starts the SDK, and the tasks queued behind it find the SDK not ready while its start is
 * still pending, so their init reports failure. Each position must still be told its outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class GdtRewardTaskTest {

    private static AdInfo rewardAd(int slotIdType) throws Exception {
        return new AdInfo(AdUtil.fromJson(new JSONObject("{\"id\":\"r" + slotIdType + "\",\"ad_id\":\"r" + slotIdType
                + "\",\"category\":\"REWARDVIDEO\",\"location\":\"1\",\"ad_source\":1042,\"slotIdType\":" + slotIdType
                + ",\"slotId\":\"9040714184494018\"}")));
    }

    @Test
    public void rewardTasksWhoseSdkInitFailsReportAnOutcome() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        YQAdSdk.init(app, new HostAdConfig(app));
        AdPreferenceHelper.setGdtSdkConf("{\"appId\":\"gdt-app\"}");

        // slotIdType 0: GdtRewardTask, 2: GdtWaterfallRewardFeedsTask, 3: GdtWaterfallRewardTask.
        // The first position's task starts the SDK; the three after it are the ones looked at.
        int[] types = {0, 0, 2, 3};
        final List<List<TaskResult>> outcomes = new ArrayList<>();
        List<PageWork> works = new ArrayList<>();
        for (int type : types) {
            final List<TaskResult> told = new ArrayList<>();
            outcomes.add(told);
            PageWork work = new PageWork(app, "REWARDVIDEO", 1, Collections.singletonList(rewardAd(type)));
            works.add(work);
            work.start(new PageWork.Listener() {
                @Override
                public void onFilled(TaskResult result) {
                    told.add(result);
                }

                @Override
                public void onNoFill(TaskResult lastFailure) {
                    told.add(lastFailure);
                }
            });
        }
        shadowOf(Looper.getMainLooper()).idle();

        String[] names = {"GdtRewardTask", "GdtWaterfallRewardFeedsTask", "GdtWaterfallRewardTask"};
        for (int i = 1; i < types.length; i++) {
            assertEquals(names[i - 1] + " was not told its outcome", 1, outcomes.get(i).size());
            assertNotNull(outcomes.get(i).get(0));
            assertEquals(1, works.get(i).getResults().size());
        }
        server.shutdown();
    }
}
