/*
 * Inserts one row into the account sub-info table through the content resolver. The row records
 * the account, the category value, the last refresh and update times, and the ids of the data's
 * last list as JSON text. Each call inserts rather than updates.
 */
package com.netease.pris.database;

import android.content.ContentValues;
import android.content.Context;

import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.provider.TableClassColumns;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAccountSubInfo {

    public static void saveAccountSubInfo(Context context, String account,
            DataSubCenter<IGroupable> dataSub) {
        // The loop iterates over this copy of the last list rather than over the list itself.
        List<IGroupable> list = new LinkedList<IGroupable>(dataSub.getLastList());
        JSONArray ids = new JSONArray();
        // If two items have the string ids a and b, the stored text is [{"id":"a"},{"id":"b"}]. A
        // JSONException ends the loop, keeping the ids already added.
        try {
            for (IGroupable g : list) {
                JSONObject jo = new JSONObject();
                jo.put("id", g.getId());
                ids.put(jo);
            }
        } catch (JSONException e) {
            // ignore
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("account", account);
        contentValues.put("category", dataSub.getCategory().value());
        contentValues.put("r_time", dataSub.getLastRefreshTime());
        contentValues.put("u_time", dataSub.getLastUpdateTime());
        contentValues.put("last_read_ids", ids.toString());
        context.getContentResolver()
                .insert(TableClassColumns.TableAccountSubInfo.accountSubInfoUri, contentValues);
    }

}
