package com.netease.pris.wakeup;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cydanex.mobidroid.DAConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 60: another app starting the manifest's WakeUpCallBack has the tracker report the wake-up (event
 * z-9999) with the waking package as its label and "name", uploaded to the tracker's collector.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTrackingTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void wakeUpIsReportedWithTheWakingPackage() throws Exception {
        DAConfig.getInstance().setServerUrl(server.url()); // the tracker SDK's collector address
        Intent wake = new Intent(RuntimeEnvironment.getApplication(), WakeUpCallBack.class)
                .putExtra("fromPackage", "com.example.launcher");
        // the system starts another app's service only when the manifest exports it
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(wake.getComponent(), 0).exported);
        Robolectric.buildIntentService(WakeUpCallBack.class, wake).create().handleIntent();
        assertTrue(Screen.waitFor(() -> String.join("\n", server.catalogue().tracked()).contains("z-9999")));
        String sent = String.join("\n", server.catalogue().tracked());
        assertTrue(sent, sent.contains("com.example.launcher"));
        Context app = RuntimeEnvironment.getApplication(); // the tracker's head names the app's version and channel
        assertTrue(sent, sent.contains("\"appVersion\":\"" + WakeUpConfig.getVersion(app) + "\",\"appChannel\":\""
                + WakeUpConfig.getChannel(app) + "\""));
    }

    /** Core app job 60: another app's broadcast to the manifest's OtherMessageListener is reported with its action. */
    @Test
    public void anotherAppsBroadcastIsReportedWithItsAction() throws Exception {
        DAConfig.getInstance().setServerUrl(server.url());
        Context app = RuntimeEnvironment.getApplication();
        Intent wake = new Intent("com.example.launcher.WAKE").setComponent(new ComponentName(app, OtherMessageListener.class));
        // the system delivers another app's broadcast only to an exported receiver
        assertTrue(app.getPackageManager().getReceiverInfo(wake.getComponent(), 0).exported);
        app.sendBroadcast(wake);
        assertTrue(Screen.waitFor(() -> String.join("\n", server.catalogue().tracked()).contains("com.example.launcher.WAKE")));
    }
}
