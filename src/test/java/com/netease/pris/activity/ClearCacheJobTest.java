package com.netease.pris.activity;

import static com.netease.pal.HttpCacheTest.load;
import static com.netease.pal.HttpCacheTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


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
    public void clearCacheDropsTheCachedAnswers() throws Exception {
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
}
