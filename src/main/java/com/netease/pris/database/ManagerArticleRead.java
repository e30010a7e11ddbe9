/*
 * Records that one account has read one article by inserting a row with status 1 and the current
 * time through the provider's status URI, and reports whether the provider returned a usable row
 * id.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.provider.TableClassColumns;

/**
 * Store article read status in database
 */
public class ManagerArticleRead {

    /**
     * Column names of the status table, with each comment giving the cursor index a query using
     * this projection would read.
     */
    static String[] readColumns = {
            "_id", //0
            "account", //1
            "uid", //2
            "status", //3
            "timestamp", //4
            "other", //5
    };


    /**
     * Insert new article read record to the database
     * @return true if the record was inserted
     */
    public static boolean insertReadStatus(Context context, String account, String articleid) {
        boolean result = true;
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(articleid) || context == null) {
            result = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("uid", articleid);
            values.put("status", 1);
            values.put("timestamp", System.currentTimeMillis());
            ContentResolver cr = context.getContentResolver();
            Uri uri = cr.insert(TableClassColumns.StatusColumns.statusUri, values);
            // A null URI, a negative id, or a URI whose last segment is not a number (which makes
            // parseId throw) all count as a failed insert.
            if(uri == null) {
                result = false;
            } else {
                try {
                    if (ContentUris.parseId(uri) < 0) {
                        result = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

}
