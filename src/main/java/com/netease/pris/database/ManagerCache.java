/*
 * Maps cached HTTP responses to rows of the cache table through the content resolver. insertCache
 * writes a row, queryCache rebuilds a CacheResultEx from the first matching row, updateCacheFile
 * refreshes the path and timestamp, and the delete methods remove one row by id or many by
 * completion flag and age. The data1 column holds "f" for a complete entry and "" otherwise, and
 * the pinned and unpinned deletes split rows on it. Insert and query agree on a positional mapping
 * in which column names differ from the fields stored.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.http.cache.CacheManagerEx;
import com.netease.http.cache.CacheResultEx;
import com.netease.pris.provider.TableClassColumns;

/**
 * Store cache in database
 */
public class ManagerCache {

    /**
     * Projection used by queryCache; the index comments are the cursor positions queryCache reads.
     */
    public static String[] cacheColumns = {
            "_id",//0
            "account",//1
            "url", //2
            "lastmodify",//3
            "filepath",//4
            "expiresstring",//5
            "expires",//6
            "etag",//7
            "encoding",//8
            "contentlength",//9
            "timestamp",//10
            "data1",//11
    };


    private static String[] countProjection = {
            "COUNT(*)"
    };
    private static String[] sumLengthProjection = {
            "SUM(contentlength)"
    };

    public static void updateCacheFile(Context context, String url, CacheResultEx cacheEntity) {
        if (context == null || url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // data1 is written only for a complete entry, so an incomplete update keeps the row's
        // existing flag; cacheEntity is dereferenced and must not be null.
        if(cacheEntity.isComplete()) {
            values.put("data1", "f");
        }
        values.put("filepath", cacheEntity.getStoreFile().getPath());
        values.put("timestamp", System.currentTimeMillis());
        ContentResolver cr = context.getContentResolver();
        // Matches on url alone, so rows for every account with this URL are updated.
        cr.update(TableClassColumns.CacheColumns.cacheUri, values, "url =?", new String[]{url});
    }

    /**
     * query cache from database
     */
    public static CacheResultEx queryCache(Context context, String useId, String url) {
        CacheResultEx ret = null;
        if (url != null) {
            Cursor c = null;
            try {
                String sel = "";
                String[] args = null;
                // With a null user id the account column is ignored and the first row stored for
                // the URL under any account is returned.
                if (useId == null) {
                    sel = "url =?";
                    args = new String[]{url};
                } else {
                    sel = "account = ? AND url = ?";
                    args = new String[]{useId, url};
                }
                ContentResolver cr = context.getContentResolver();
                c = cr.query(TableClassColumns.CacheColumns.cacheUri, cacheColumns, sel, args, null);
                if (c != null && c.moveToFirst()) {
                    ret = new CacheResultEx();
                    // Each value comes from the column insertCache wrote it to: content type from
                    // lastmodify (3), etag from expiresstring (5), content length from expires
                    // (6), encoding from etag (7), charset from encoding (8), last-modified from
                    // contentlength (9).
                    String path = c.getString(4);
                    ret.setStoreFile(CacheManagerEx.getStoreFileByPath(path));
                    ret.setContentType(c.getString(3));
                    ret.setContentEncoding(c.getString(7));
                    ret.setContentLength(c.getLong(6));
                    ret.setEtag(c.getString(5));
                    ret.setCharset(c.getString(8));
                    ret.setLastModified(c.getLong(9));
                    // The row's _id is carried in the expire time; deleteCache later uses that
                    // value as the row id to delete.
                    ret.setExpireTime(c.getLong(0));
                    boolean isComplete = "f".equals(c.getString(11));
                    ret.setComplete(isComplete);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Insert new cache data to database
     */
    public static void insertCache(Context context, String userId, String url, CacheResultEx cacheEntity) {
        if (url == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account", userId);
        values.put("url", url);
        values.put("lastmodify", cacheEntity.getContentType());
        values.put("filepath", cacheEntity.getStoreFile().getPath());
        values.put("expiresstring", cacheEntity.getEtag());
        values.put("expires", cacheEntity.getContentLength());
        values.put("etag", cacheEntity.getContentEncoding());
        values.put("encoding", cacheEntity.getCharset());
        values.put("contentlength", cacheEntity.getLastModified());
        values.put("data1", cacheEntity.isComplete() ? "f" : "");
        ContentResolver cr = context.getContentResolver();
        cr.insert(TableClassColumns.CacheColumns.cacheUri, values);
    }


    public static void deleteCache(Context context, String url, CacheResultEx cacheEntity) {
        // A null entry or a negative id means no row is known, so nothing is deleted and only a
        // debug line is logged.
        if (cacheEntity == null || cacheEntity.getExpireTime() < 0) {
            NTLog.d("delete cache", "" + (cacheEntity != null ? cacheEntity.getStoreFile() : ""));
            return;
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(TableClassColumns.CacheColumns.cacheUri, cacheEntity.getExpireTime());
        cr.delete(uri, "", null);
    }

    public static void deleteUnpinnedCache(Context context, long timestamp) {
        if (context != null) {
            // With timestamp 1000 this becomes "data1 <> 'f' AND timestamp < 1000"; rows whose
            // data1 is NULL match neither this nor the pinned filter, since SQL comparisons with
            // NULL are never true.
            String filter = buildTimeFilter("data1 <> 'f'", timestamp);
            context.getContentResolver().delete(TableClassColumns.CacheColumns.cacheUri, filter, null);
        }
    }

    public static void deletePinnedCache(Context context, long timestamp) {
        if (context != null) {
            String filter = buildTimeFilter("data1 = 'f'", timestamp);
            context.getContentResolver().delete(TableClassColumns.CacheColumns.cacheUri, filter, null);
        }
    }

    private static String buildTimeFilter(String base, long timestamp) {
        String filter = base;
        // A timestamp of zero or less adds no age limit, so the filter covers every row with the
        // given flag.
        if (timestamp > 0) {
            if(TextUtils.isEmpty(filter)){
                filter = "";
            } else {
                filter += " AND ";
            }
            filter += "timestamp < " + timestamp;
        }
        return filter;
    }

}
