package com.netease.pris.database;

import com.netease.activity.util.ContextUtil;
import com.netease.file.FileStoreFS;
import com.netease.file.StoreDeleteCallback;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.provider.offline.OfflineSQLiteTables;

/**
 * Housekeeping of the offline cache before an offline download: CacheManagerEx's offline store
 * (offcache/, which never clears itself), its pinned cache rows and the saved offline articles.
 */
public class OfflineStorage {
    /** Content saved before this time counts as stale. */
    private static long cutoff;

    /**
     * Content older than maxAge milliseconds counts as stale from now on; sets up the store.
     */
    public static void prepare(long maxAge) {
        cutoff = System.currentTimeMillis() - maxAge;
        CacheManagerEx.getOfflineStore();
    }

    /**
     * Deletes the offline store's files written before the cut-off, and their cache rows.
     */
    public static void clearStale() {
        FileStoreFS store = CacheManagerEx.getOfflineStore();
        if (store != null) {
            store.clearFilesBefore(new StoreDeleteCallback(), cutoff);
        }
        ManagerCache.deletePinnedCache(ContextUtil.getContext(), cutoff);
    }

    /**
     * Deletes the offline articles already read that were saved before the cut-off.
     */
    public static void clearUnused() {
        ContextUtil.getContext().getContentResolver().delete(
                OfflineSQLiteTables.TableOfflineArticle.articleUri, "read=1 AND create_t<?",
                new String[] { String.valueOf(cutoff) });
    }
}
