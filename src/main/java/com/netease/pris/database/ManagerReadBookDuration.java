/*
 * Stores reading durations per account and book through the content provider at
 * readBookDurationItemUri. Rows are inserted one at a time and read back with their _id. Those ids
 * can then be passed to deleteReadBookDurations to remove exactly the rows that were read.
 */
package com.netease.pris.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.provider.TableClassColumns;

import java.util.ArrayList;
import java.util.List;

public class ManagerReadBookDuration
{

    /**
     * Returns true only if the provider returns a row Uri. A null context, empty account or null
     * duration returns false without writing.
     */
    public static boolean insertReadBookDuration(Context context, String account, ReadBookDuration durationinfo)
    {
        boolean ret = false;
        if (context == null || TextUtils.isEmpty(account) || durationinfo == null)
        {
            return ret;
        }
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", durationinfo.getBookId());
        values.put("duration", durationinfo.getDuration());

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(TableClassColumns.TableReadBookDurationItem.readBookDurationItemUri, values);
        ret = (uri != null);
        return ret;
    }

    /**
     * Returns null, not an empty list, for a null context or empty account. Otherwise it returns a
     * possibly empty list of every row for the account.
     */
    public static List<ReadBookDuration> getReadBookDurations(Context context, String account)
    {
        List<ReadBookDuration> ret = null;
        if (context == null || TextUtils.isEmpty(account))
        {
            return ret;
        }
        ret = new ArrayList<ReadBookDuration>();
        ContentResolver resolver = context.getContentResolver();
        // A null projection requests all columns, so each value below is found by column name.
        Cursor c = resolver.query(TableClassColumns.TableReadBookDurationItem.readBookDurationItemUri, null,
                "account_name=?", new String[]
                    { account }, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                do
                {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    String bookId = c.getString(c.getColumnIndex("book_id"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    ReadBookDuration value = new ReadBookDuration(id, bookId, duration);
                    ret.add(value);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return ret;
    }

    /**
     * A null context, empty account or null ids gives false. An empty array gives true without
     * calling the provider.
     */
    public static boolean deleteReadBookDurations(Context context, String account, int[] ids)
    {
        boolean ret = false;
        if (context == null || TextUtils.isEmpty(account) || ids == null)
        {
            return ret;
        }
        if (ids.length == 0)
        {
            return true;
        }
        ContentResolver resolver = context.getContentResolver();
        String where = "";
        String[] whereArgs = new String[ids.length];
        // One placeholder per id: ids {3, 7} give "_id=? or _id=?" with args {"3", "7"}. An empty
        // array returns early above, as an empty selection would match every row.
        for (int i = 0; i < ids.length; i++)
        {
            where += "_id=?";
            if (i != ids.length - 1)
            {
                where += " or ";
            }
            whereArgs[i] = String.valueOf(ids[i]);
        }
        int deletedCount = resolver.delete(TableClassColumns.TableReadBookDurationItem.readBookDurationItemUri, where, whereArgs);
        // Only a -1 count gives false, so deleting zero rows still returns true.
        ret = (deletedCount != -1);
        return ret;
    }
}
