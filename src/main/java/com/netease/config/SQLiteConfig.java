package com.netease.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.SQLiteOpenHelperEx;

/**
 * Settings kept in the "config" table: one row a (group_name, name), its value as text.
 */
public class SQLiteConfig {
    private static SQLiteConfig instance;

    public static synchronized SQLiteConfig getInstance() {
        if (instance == null) {
            instance = new SQLiteConfig();
        }
        return instance;
    }

    public String getString(String group, String name, String defaultValue) {
        String value = defaultValue;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = SQLiteOpenHelperEx.getInstance(ContextUtil.getContext()).getReadableDatabase();
            cursor = db.query("config", new String[] { "value" }, "group_name = ? AND name = ?",
                    new String[] { group, name }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }
}
