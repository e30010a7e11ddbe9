package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.netease.config.PrefConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** The settings screen as the app opens it: each switch tapped is kept and read back where the app reads it; personalised service follows the server, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(); // the screen asks the server for the personalised-service switch
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static void tap(PRISActivitySetting settings, String key) {
        Preference pref = settings.findPreference(key);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void eachSwitchIsKeptAndReadBack() {
        PRISActivitySetting settings = Robolectric.buildActivity(PRISActivitySetting.class,
                PRISActivitySetting.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(PRISActivitySetting.isSyncEnabled(settings));
        assertTrue(PRISActivitySetting.isColumnKeyEnabled(settings));

        tap(settings, "system_setting_synchronous");
        tap(settings, "system_setting_columnkey");
        tap(settings, "wifi_auto_download_new_version");
        assertFalse(PRISActivitySetting.isSyncEnabled(settings));
        assertFalse(PRISActivitySetting.isColumnKeyEnabled(settings));
        assertEquals(((CheckBoxPreference) settings.findPreference("wifi_auto_download_new_version")).isChecked(),
                PrefConfig.isWifiAutoDownloadNewVersion());
        assertFalse(PrefConfig.isWifiAutoDownloadNewVersion());

        // personalised service: on at the back end; a tap turns it off there, and the screen follows once it is kept
        CheckBoxPreference personal = (CheckBoxPreference) settings.findPreference("personalized_service_setting");
        assertTrue(Screen.waitFor(() -> server.requests().contains("GET /v2/user/queryConfig.json -> 200")));
        assertTrue(personal.isChecked());
        tap(settings, "personalized_service_setting");
        assertTrue(server.requests().toString(), Screen.waitFor(() -> !personal.isChecked()));

        // read back by a new screen
        tap(settings, "system_setting_synchronous");
        PRISActivitySetting again = Robolectric.buildActivity(PRISActivitySetting.class,
                PRISActivitySetting.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(((CheckBoxPreference) again.findPreference("system_setting_synchronous")).isChecked());
        assertFalse(((CheckBoxPreference) again.findPreference("system_setting_columnkey")).isChecked());
        CheckBoxPreference personalAgain = (CheckBoxPreference) again.findPreference("personalized_service_setting");
        assertTrue(Screen.waitFor(() -> !personalAgain.isChecked()));
    }
}
