package com.netease.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.pris.activity.PRISActivityUpdate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Media+util job 15: the settings' "check for update" starts CheckVersionService, which asks the stand-in with the
 * app's version; the stand-in's release (catalogue release.json, 1.1.0) is newer than the manifest's 1.0, so the
 * update screen opens with the release's version, address and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void aNewerReleaseOpensTheUpdateScreen() {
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
        assertEquals(PRISActivityUpdate.class.getName(), opened.get().getComponent().getClassName());
        assertEquals("1.1.0", opened.get().getStringExtra("version"));
        assertEquals("/apk/pris-1.1.0.apk", opened.get().getStringExtra("location"));
        assertEquals("修复了书架同步的问题", opened.get().getStringExtra("function"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("&version=1.0&"));
    }
}
