package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.framework.task.TransactionListener;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Settings' "Clear cache": an answer the http engine cached (served offline before) is gone after the clear. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void clearCacheDropsTheCachedAnswers() {
        ShadowStatFs.registerStats(new File(CacheManagerEx.getActiveRoot()).getParent(), 100000, 50000, 50000);
        network(true);
        assertEquals("success", load());
        network(false);
        assertEquals("success", load()); // from the cache

        PRISActivitySetting settings = Robolectric.buildActivity(PRISActivitySetting.class,
                PRISActivitySetting.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settings.onPreferenceClick(settings.findPreference("system_setting_clear_cache"));
        String cleared = settings.getString(R.string.cache_already_cleared_toast_text);
        assertTrue(Screen.waitFor(() -> cleared.equals(ShadowToast.getTextOfLatestToast())));

        assertEquals("error 10002", load()); // offline, nothing cached any more
    }

    private static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, up, state));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        PhoneUtil.refreshNetState(app);
    }

    private static String load() {
        final AtomicReference<String> result = new AtomicReference<>();
        PRISService.getInstance().loadServiceUrl(new TransactionListener() {
            public void onTransactionSuccess(int code, int type, int id, Object data) {
                result.set("success");
            }

            public void onTransactionError(int code, int type, int id, Object error) {
                result.set("error " + code);
            }
        });
        Screen.waitFor(() -> result.get() != null);
        return result.get();
    }
}
