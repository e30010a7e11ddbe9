package com.netease.pris.wakeup;

import static org.junit.Assert.assertTrue;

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
    public void wakeUpIsReportedWithTheWakingPackage() {
        DAConfig.getInstance().setServerUrl(server.url()); // the tracker SDK's collector address
        Intent wake = new Intent(RuntimeEnvironment.getApplication(), WakeUpCallBack.class)
                .putExtra("fromPackage", "com.example.launcher");
        Robolectric.buildIntentService(WakeUpCallBack.class, wake).create().handleIntent();
        assertTrue(Screen.waitFor(() -> String.join("\n", server.catalogue().tracked()).contains("z-9999")));
        String sent = String.join("\n", server.catalogue().tracked());
        assertTrue(sent, sent.contains("com.example.launcher"));
        Context app = RuntimeEnvironment.getApplication(); // the tracker's head names the app's version and channel
        assertTrue(sent, sent.contains("\"appVersion\":\"" + WakeUpConfig.getVersion(app) + "\",\"appChannel\":\""
                + WakeUpConfig.getChannel(app) + "\""));
    }
}
