package com.netease.http.cache;

import static org.junit.Assert.assertTrue;

import com.netease.file.FileStoreFS;
import com.netease.file.StoreFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

import host.Screen;

/** The http cache's store at its size cap: entries unused for longer than the cache age go, one read since (a cache hit renews it) stays. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreCapTest {

    @Test
    public void reachingTheCapDropsEntriesUnusedForTheCacheAge() throws Exception {
        RuntimeEnvironment.getApplication();   // the app's process runs: its start has set its context
        FileStoreFS store = CacheManagerEx.getActiveStore();
        AtomicBoolean scanned = new AtomicBoolean();
        store.addObserver(result -> scanned.set(true));
        assertTrue(Screen.waitFor(scanned::get));

        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        StoreFile unread = write("a1unread", fourDaysAgo);
        StoreFile read = write("b2read", fourDaysAgo);
        StoreFile big = CacheManagerEx.findCachedFile("c3big", false, true);
        try {
            assertTrue(CacheManagerEx.getCachedFile("b2read", false) != null);
            assertTrue(Screen.waitFor(() -> read.lastModified() > fourDaysAgo + 60000));

            big.prepareWrite();
            try (RandomAccessFile f = new RandomAccessFile(big.getFile(), "rw")) {
                f.setLength(store.getMaxSize()); // sparse: the store's full size without writing it
            }
            big.finishWrite();

            assertTrue(Screen.waitFor(() -> !unread.exists()));
            assertTrue("renewed entry kept", read.exists());
            assertTrue("new entry kept", big.exists());
        } finally {
            unread.delete();
            read.delete();
            big.delete();
        }
    }

    private static StoreFile write(String key, long lastUsed) throws Exception {
        StoreFile file = CacheManagerEx.findCachedFile(key, false, true);
        try (OutputStream out = file.openOutputStream(false)) {
            out.write(key.getBytes("UTF-8"));
        }
        file.finishWrite();
        file.setLastAccessTime(lastUsed);
        return file;
    }
}
