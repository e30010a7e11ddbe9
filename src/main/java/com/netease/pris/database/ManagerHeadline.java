/*
 * Updates headline rows keyed by uid. incrementHeadlineCounter adds a delta to the access_c
 * counter with a compiled UPDATE in a transaction and notifies observers of the headline URI when
 * a row changed; markHeadlineRead sets the read flag through the content resolver.
 */
package com.netease.pris.database;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.netease.pris.provider.SQLiteOpenHelperEx;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.VersionUtils;

public class ManagerHeadline {
    private static boolean initialized = false;
    private static int count = 0;

    public static void incrementHeadlineCounter(Context context, String uid, int cnt) {
        if (context == null || uid == null) {
            return;
        }

        updateHeadlineCounter(context, "access_c", cnt, uid);
    }

    @SuppressLint("NewApi")
    private static void updateHeadlineCounter(Context ctx, String col, int cnt, String uid) {
        SQLiteDatabase database = SQLiteOpenHelperEx.getInstance(ctx).getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement sql = null;
        try {
            StringBuilder sbUpdate = new StringBuilder();
            sbUpdate.append("UPDATE ").append("headline")
                    .append(" SET ")
                    .append(col).append("=").append(col).append("+ (" + cnt + ")")
                    .append(" WHERE ").append("uid").append("=?");
            sql = database.compileStatement(sbUpdate.toString());
            sql.bindString(1, uid);
            // executeUpdateDelete needs API 11; older versions assume one row changed
            int affected = 1;
            if (VersionUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                affected = sql.executeUpdateDelete();
            } else {
                sql.execute();
            }

            database.setTransactionSuccessful();
            // Observers are notified only when at least one row matched the uid; an exception
            // returns silently, and the finally block still ends the transaction, rolling it back.
            if (affected > 0) {
                ctx.getContentResolver().notifyChange(TableClassColumns.TableHeadline.headlineUri, null);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (sql != null) {
                sql.close();
            }
            database.endTransaction();
        }
    }

    public static void markHeadlineRead(Context context, String uid) {
        if (context == null || uid == null) {
            return;
        }

        ContentValues values = new ContentValues();
        // Updates every row with this uid through the provider, not through the direct database
        // handle the counter update uses.
        values.put("read", true);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.update(TableClassColumns.TableHeadline.headlineUri,
                values, "uid=?",
                new String[]{
                        uid
                });
    }
}
