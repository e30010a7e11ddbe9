package com.netease.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The failed monitor reports, kept in the "retry_ad" table until they are sent.
 */
public class RetryAdDao extends SQLiteOpenHelper {

    public RetryAdDao(Context context) {
        super(context, "netease_ad_retry.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE retry_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, monitor TEXT, url TEXT, "
                + "type TEXT, first_fail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addItem(RetryAd item) {
        ContentValues values = new ContentValues();
        values.put("monitor", item.getMonitor());
        values.put("url", item.getUrl());
        values.put("type", item.getType());
        values.put("first_fail", item.getFirstFailTimestamp());
        item.setId(getWritableDatabase().insert("retry_ad", null, values));
    }

    /**
     * Removes the stored row of the item, matched by its id or else by its URL and first failure.
     */
    public synchronized void deleteItem(RetryAd item) {
        if (item.getId() >= 0) {
            getWritableDatabase().delete("retry_ad", "_id = ?", new String[]{String.valueOf(item.getId())});
        } else {
            getWritableDatabase().delete("retry_ad", "url = ? AND first_fail = ?",
                    new String[]{item.getUrl(), String.valueOf(item.getFirstFailTimestamp())});
        }
    }

    public synchronized List<RetryAd> getItems() {
        List<RetryAd> items = new ArrayList<RetryAd>();
        Cursor cursor = getReadableDatabase().query("retry_ad",
                new String[]{"_id", "monitor", "url", "type", "first_fail"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                RetryAd item = new RetryAd(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4));
                item.setId(cursor.getLong(0));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
