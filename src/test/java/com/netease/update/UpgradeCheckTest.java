package com.netease.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivityUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Media+util job 15: the settings' "check for update" starts CheckVersionService, which asks the stand-in with the
 * app's version; the stand-in's release (catalogue release.json, 1.1.0) is newer than the manifest's 1.0, so the
 * update screen opens with the release's version, its APK's address on the stand-in and its notes.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aNewerReleaseOpensTheUpdateScreen() {
        Intent opened = check();
        assertEquals(PRISActivityUpdate.class.getName(), opened.getComponent().getClassName());
        assertEquals("1.1.0", opened.getStringExtra("version"));
        assertEquals(server.url() + "/apk/pris-1.1.0.apk", opened.getStringExtra("location"));
        assertEquals("修复了书架同步的问题", opened.getStringExtra("function"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("&version=1.0&"));
    }

    /**
     * Core app job 54: the prompt's update action downloads the release's APK in the background to the app's download
     * folder (named for the version), its progress in a notification; the download's end opens the prompt again on
     * the package, which installs it, and the full notification's tap opens that prompt too.
     */
    @Test
    public void theUpdateActionDownloadsTheReleaseThenInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = check();
        Robolectric.buildActivity(PRISActivityUpdate.class, opened).setup().get()
                .findViewById(R.id.update_confirm_yes).performClick();
        AtomicReference<Intent> again = new AtomicReference<>();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> {
            again.compareAndSet(null, shadowOf(app).getNextStartedActivity());
            return again.get() != null;
        }));
        File apk = new File(CacheManagerEx.getApkPathFromBundle(opened.getExtras()));
        assertEquals("1.1.0\n修复了书架同步的问题", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(273);
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        for (Intent prompt : new Intent[] {again.get(), tap}) {
            assertEquals(PRISActivityUpdate.class.getName(), prompt.getComponent().getClassName());
            assertEquals("1.1.0", prompt.getStringExtra("version"));
        }

        PRISActivityUpdate reopened = Robolectric.buildActivity(PRISActivityUpdate.class, again.get()).setup().get();
        reopened.findViewById(R.id.update_confirm_yes).performClick();
        assertTrue(Screen.waitFor(reopened::isFinishing));
        Intent install = shadowOf(reopened).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("/1.1.0.apk"));
    }

    /** Runs the settings' check (CheckVersionService) against the stand-in; gives the screen it opens. */
    private Intent check() {
        Application app = RuntimeEnvironment.getApplication();
        CheckVersionService.start(app, true);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CheckVersionService.class.getName(), service.getComponent().getClassName());
        // the service's worker, without the looper it keeps running for a toast this check doesn't show
        new Thread(() -> CheckVersionService.checkAndNotify(app, service.getBooleanExtra("whether_should_show", false))).start();

        AtomicReference<Intent> opened = new AtomicReference<>();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> {
            opened.compareAndSet(null, shadowOf(app).getNextStartedActivity());
            return opened.get() != null;
        }));
        return opened.get();
    }
}
