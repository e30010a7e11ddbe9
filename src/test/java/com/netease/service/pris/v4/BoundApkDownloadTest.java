package com.netease.service.pris.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.atom.data.BoundApk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** Bound app download (type 2341): PRISAPI's request for the offered app's APK, checked against its info, reported to the PRISCallback. */
@RunWith(RobolectricTestRunner.class)
public class BoundApkDownloadTest {
    private StandInServer server;
    private int boundId = -1, errorId = -1;
    private final PRISCallback callback = new PRISCallback() {
        @Override
        public void onApkBound(int id, BoundApk boundApk) {
            boundId = id;
        }

        @Override
        public void onCountReset(int id, int objectId) { // the error hook of 2341
            errorId = id;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // the download waits for Wi-Fi
        PRISAPI.getInstance().addCallback(callback);
    }

    @After
    public void tearDown() {
        PRISAPI.getInstance().removeCallback(callback);
        server.shutdown();
    }

    private void await(int id) {
        Screen.waitFor(() -> boundId == id || errorId == id);
    }

    @Test
    public void apkOfAnotherSizeIsAFailureAndTheNextRequestDownloadsAgain() throws Exception {
        // the info names a size that the served file does not have
        JSONObject info = new JSONObject().put("name", "Lite").put("packageName", "com.example.lite")
                .put("location", server.url() + "/apk/pris-1.1.0.apk").put("size", 4096).put("md5", "0");
        BoundApk apk = new BoundApk(info);

        int first = PRISAPI.getInstance().submitApkRequest(apk);
        await(first);
        assertEquals(first, errorId);

        // the start screen and then the guide both ask for the same app
        int second = PRISAPI.getInstance().submitApkRequest(apk);
        await(second);
        assertEquals(second, errorId);
        assertEquals(-1, boundId);
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /apk/pris-1.1.0.apk")).count());
    }
}
