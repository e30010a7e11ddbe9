package com.netease.pms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.pms.database.PluginTable;
import com.netease.pms.entity.Plugin;
import com.netease.pms.net.PluginProtocolCenter;
import com.netease.pms.util.Util;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * A plug-in package is downloaded from MockWebServer into the host's plug-in folder, checked
 * against its size and MD5 and registered, after which the host sees it as ready; a package whose
 * MD5 does not match is thrown away.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PluginInstallTest {

    private final MockWebServer server = new MockWebServer();
    private final byte[] apk = "PK\u0003\u0004 plugin package bytes".getBytes();
    private String installDir;
    private PluginManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        installDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins").getPath();
        PluginSdk.init(RuntimeEnvironment.getApplication());
        manager = PluginSdk.createHost("Pris", 106, true, "", installDir, "plugin_config.json").getPluginManager();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Plugin plugin(String md5) throws Exception {
        return new Plugin(new JSONObject().put("uuid", "u-pdf").put("pluginId", "plugin_pdf")
                .put("versionName", "1.0").put("version", 3).put("size", apk.length).put("fileMd5", md5)
                .put("fileSrc", server.url("/plugin/pdf.apk").toString()));
    }

    private String md5(byte[] data) throws Exception {
        File tmp = File.createTempFile("apk", null);
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(data);
        out.close();
        return Util.fileMd5(tmp.getPath());
    }

    @Test
    public void downloadsChecksAndInstalls() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(apk)));
        Plugin plugin = plugin(md5(apk));

        String path = PluginProtocolCenter.getInstance()
                .createDownloadTask(plugin.getFileSrc(), plugin, installDir, null).download();
        assertNotNull(path);
        assertEquals(new File(installDir, "plugin_pdf.apk").getPath(), path);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));

        assertTrue(PluginTable.addPlugin(plugin, "Pris"));
        final int[] status = {-100};
        manager.checkPlugin("plugin_pdf", new PluginCallback() {
            @Override
            public void onResult(Object param, int code, String msg) {
                status[0] = code;
            }
        });
        for (int i = 0; i < 250 && status[0] == -100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, status[0]);
    }

    @Test
    public void aListedLibraryThatIsMissingIsNotReportedAsLoaded() throws Exception {
        // installed with its package's so config, but the library is not in the plug-in's lib folder
        Plugin plugin = new Plugin(new JSONObject().put("uuid", "u-cmcc").put("pluginId", "plugin_cmcc")
                .put("versionName", "1.0").put("version", 3).put("size", apk.length).put("fileMd5", md5(apk)));
        plugin.setSoConfig("[{\"name\":\"libcmcc.so\"}]");
        assertTrue(PluginTable.addPlugin(plugin, "Pris"));
        final int[] status = {-100};
        manager.loadPlugin("plugin_cmcc", new PluginCallback() {
            @Override
            public void onResult(Object param, int code, String msg) {
                status[0] = code;
            }
        });
        for (int i = 0; i < 250 && status[0] == -100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.valueOf(status[0]), status[0] != -100 && status[0] != 53);
    }

    @Test
    public void packageWithWrongMd5IsThrownAway() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(apk)));
        Plugin plugin = plugin("00000000000000000000000000000000");

        String path = PluginProtocolCenter.getInstance()
                .createDownloadTask(plugin.getFileSrc(), plugin, installDir, null).download();
        assertNull(path);
        assertFalse(new File(installDir, "plugin_pdf.apk").exists());
    }
}
