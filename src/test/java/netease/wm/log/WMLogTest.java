package netease.wm.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import netease.wm.log.event.Tool;

@RunWith(RobolectricTestRunner.class)
public class WMLogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void writesRollsAndZipsItsFiles() throws Exception {
        WMLog.setCleanOnBoot(false);
        WMLog.init(app);
        File dir = WMLog.getModuleLogDir(app);
        // files of earlier days: only the newest MAX_LOG_DAYS stay
        for (String day : new String[]{"2020_01_01", "2020_01_02", "2020_01_03"}) {
            new File(dir, day + ".txt").createNewFile();
        }

        WMLog.i("Reader", "opened the shelf");
        WMLog.e("Reader", "lost the network");
        WMLog.flush();

        File today = new File(dir, Tool.getDateSuffix() + ".txt");
        String log = read(new FileInputStream(today));
        assertTrue(log, log.contains("I/Reader: opened the shelf"));
        assertTrue(log, log.contains("E/Reader: lost the network"));

        File zip = WMLog.compressLogFiles(WMLog.getModuleLogDirPath());
        assertNotNull(zip);
        assertFalse(new File(dir, "2020_01_01.txt").exists());
        assertTrue(new File(dir, "2020_01_02.txt").exists());

        Map<String, String> entries = new HashMap<>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            entries.put(entry.getName(), read(in));
        }
        in.close();
        assertEquals(3, entries.size());
        assertTrue(entries.get("app/" + today.getName()).contains("opened the shelf"));
    }

    @Test
    public void recordsPastTheMemoryBufferWaitInTheCacheFileUntilFlush() throws Exception {
        WMLog.setCleanOnBoot(false);
        WMLog.init(app);
        File dir = WMLog.getModuleLogDir(app);
        File today = new File(dir, Tool.getDateSuffix() + ".txt");
        File cache = new File(dir, ".logCache.txt");
        long before = today.length();

        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            line.append('x');
        }
        for (int i = 0; i < 3; i++) {
            WMLog.i("Reader", "line " + i + " " + line);
        }
        assertEquals(before, today.length());
        assertTrue(read(new FileInputStream(cache)).contains("line 2 "));

        WMLog.flush();
        assertEquals(0, cache.length());
        assertTrue(read(new FileInputStream(today)).contains("line 2 "));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
