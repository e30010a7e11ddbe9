package com.netease.yq.common.adsdk.tools.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.netease.yq.common.adsdk.HostAdConfig;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdHttpConfig;
import com.netease.yq.common.adsdk.ad.util.AdUtil;
import com.netease.yq.common.adsdk.tools.LofterHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An advertised app's download picks up where a paused one stopped: it asks for the missing bytes,
 * appends them, shows the finished notification and hands the APK to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkResumeDownloadServiceTest {

    @Test
    public void aPausedDownloadResumesFromItsBreakpointAndInstalls() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File[] target = new File[1];
        final PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.example.game";
        final byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().equals("/apps/game.apk")) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // The partial file read as no APK; once the rest is served, the file is the game's.
                shadowOf(app.getPackageManager()).setPackageArchiveInfo(target[0].getAbsolutePath(), archive);
                return new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                        .setBody(new Buffer().write(Arrays.copyOfRange(apk, from, apk.length)));
            }
        });
        server.start();
        AdHttpConfig.setBaseUrl(server.url("/").toString());
        YQAdSdk.init(app, new HostAdConfig(app));
        String url = server.url("/apps/game.apk").toString();
        AdInfo ad = new AdInfo(AdUtil.fromJson(new JSONObject("{\"id\":\"5\",\"ad_id\":\"app-5\","
                + "\"category\":\"TAGHOT\",\"location\":\"3\",\"action\":2}")));

        // 8000 bytes came before the download was paused.
        target[0] = new File(LofterHelper.getDownloadDir(), ApkDownloadHelper.INSTANCE.getFileName(url));
        try (FileOutputStream out = new FileOutputStream(target[0])) {
            out.write(apk, 0, 8000);
        }

        LofterHelper.startApkDownload(app, url, ad);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ApkResumeDownloadService.class.getName(), start.getComponent().getClassName());
        ApkResumeDownloadService service = Robolectric.buildIntentService(ApkResumeDownloadService.class, start).create().get();
        service.onHandleIntent(start);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        while (request != null && !request.getPath().equals("/apps/game.apk")) {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        }
        assertNotNull("no download request", request);
        assertEquals("bytes=8000-", request.getHeader("Range"));
        assertArrayEquals(apk, Files.readAllBytes(target[0].toPath()));
        assertEquals(NotifyView.State.FINISHED, NotifyViewManager.INSTANCE.getState(url));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("installer not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        server.shutdown();
    }
}
