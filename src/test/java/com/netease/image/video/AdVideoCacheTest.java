package com.netease.image.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Ad-video cache (media job 2): the start screen's first ask for a cover ad's video starts its download; the next finds it saved locally. */
@RunWith(RobolectricTestRunner.class)
public class AdVideoCacheTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    @Test
    public void videoIsSavedAtItsLocalPathWithTheServedBytes() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // downloads wait for Wi-Fi
        String url = server.url() + "/ad/img/ad1-2.png"; // the ad's resource, as PrisStartActivity.showAd asks for it

        assertNull(AdVideoManager.getInstance().getLocalPath(url)); // not yet: the download starts
        assertTrue(Screen.waitFor(() -> AdVideoManager.getInstance().getLocalPath(url) != null));
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(AdVideoManager.getInstance().getLocalPath(url)).toPath()));
    }
}
