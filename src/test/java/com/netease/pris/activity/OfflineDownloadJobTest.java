package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Offline download: the sources chosen on the settings screen downloaded by the service, its result screen from the notification; no space stops it, and its screen clears the caches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OfflineDownloadJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);
    private final Application app = RuntimeEnvironment.getApplication();

    /** The account's two subscribed sources, on a card with this many free 4 KB blocks. */
    private void subscriptionsWithFreeBlocks(int free) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(CacheManagerEx.getActiveRoot()).getParent(), 100000, free, free);
        ManagerTmpSubscribe.insertSubscribes(app, null,
                Arrays.asList(new Subscribe("src-river", "江边晨报"), new Subscribe("src-city", "山城周刊")), false);
    }

    /** Runs the service on its start intent and opens the result screen its notification leads to. */
    private PRISActivityOffline downloadAndOpenResult() {
        Robolectric.buildService(PRISServiceOfflineDownload.class, PRISServiceOfflineDownload.createStartIntent(app))
                .create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screen.waitFor(() -> result(nm) != null && result(nm).getIntExtra("extra_status", 1) != 1));
        return Robolectric.buildActivity(PRISActivityOffline.class, result(nm)).setup().get();
    }

    private static Intent result(NotificationManager nm) {
        Notification n = Shadows.shadowOf(nm).getNotification(276);
        return n == null ? null : Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void chosenSourcesDownloadedAndReported() {
        subscriptionsWithFreeBlocks(50000);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OfflineDownloadMgrActivity.start(from);
        OfflineDownloadMgrActivity settings = Robolectric.buildActivity(OfflineDownloadMgrActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View list = settings.getListView();
        assertTrue(Screen.waitFor(() -> Screen.shows(list, "江边晨报") && Screen.shows(list, "山城周刊")));
        click(settings, settings.findPreference("offline_donwload_mgr_setting_select_all_source"));
        assertTrue(Screen.waitFor(() -> ManagerTmpSubscribe.getOfflineSubscribes(app,
                PRISService.getInstance().getAccountId()) != null));
        assertEquals(2, ManagerTmpSubscribe.getOfflineSubscribes(app, PRISService.getInstance().getAccountId()).size());

        PRISActivityOffline done = downloadAndOpenResult();
        View shown = done.getWindow().getDecorView();
        assertTrue(Screen.shows(shown, done.getString(R.string.offline_success_detail, 2, Util.formatFileSize(0))));
        assertTrue(Screen.shows(shown, "2/2"));
    }

    @Test
    public void noSpaceStopsTheDownload() {
        subscriptionsWithFreeBlocks(100);
        for (String id : new String[] {"src-river", "src-city"}) {
            ManagerTmpSubscribe.setOffline(app, id, true);
        }
        PRISActivityOffline failed = downloadAndOpenResult();
        TextView reason = failed.findViewById(R.id.resultPanel).findViewById(R.id.label_desc);
        assertTrue(reason.getText().toString(), reason.getText().toString().startsWith(failed.getString(R.string.offline_reason_no_space)));

        // the no-space screen offers to clear the caches
        OfflineDownloadError error = Robolectric.buildActivity(OfflineDownloadError.class,
                OfflineDownloadError.createNoSpaceIntent(app)).setup().get();
        assertTrue(Screen.shows(error.getWindow().getDecorView(), error.getString(R.string.offline_error_no_space)));
        error.findViewById(R.id.clear).performClick();
        assertTrue(Screen.waitFor(() -> error.getString(R.string.offline_cache_cleared).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void autoDownloadTurnedOffWithNoSourceChosen() {
        subscriptionsWithFreeBlocks(50000);
        for (String id : new String[] {"src-river", "src-city"}) {
            ManagerTmpSubscribe.setOffline(app, id, false);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OfflineDownloadMgrActivity.start(from);
        OfflineDownloadMgrActivity settings = Robolectric.buildActivity(OfflineDownloadMgrActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(Screen.waitFor(() -> settings.findPreference("src-river") != null));
        CheckBoxPreference river = (CheckBoxPreference) settings.findPreference("src-river");
        Preference all = settings.findPreference("offline_donwload_mgr_setting_select_all_source");
        Preference auto = settings.findPreference("allow_auto_offlinedownload_key");
        click(settings, all);
        assertTrue(Screen.waitFor(river::isChecked));
        click(settings, auto); // on, with the sources chosen
        assertTrue(OfflineDownloadMgrActivity.isAutoDownloadAllowed(app));
        click(settings, all); // no source chosen, then auto download switched off
        assertTrue(Screen.waitFor(() -> !river.isChecked()));
        click(settings, auto);
        assertFalse(OfflineDownloadMgrActivity.isAutoDownloadAllowed(app));
    }

    /** A tap on a preference's row. */
    private static void click(OfflineDownloadMgrActivity settings, Preference pref) {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == pref) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
            }
        }
    }
}
