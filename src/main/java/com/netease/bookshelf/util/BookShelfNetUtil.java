package com.netease.bookshelf.util;

import com.netease.bookshelf.model.ShelfItemData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bodies of the shelf requests.
 */
public class BookShelfNetUtil {

    /**
     * The delete body: a JSON array of {"id","type"} for every non-local book, a group giving its
     * non-local books. Null when there is none, so no request is sent.
     */
    public static String buildDeleteData(List<ShelfItemData> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            try {
                for (ShelfItemData item : items) {
                    if (item.isGroup()) {
                        for (ShelfItemData child : item.getChildren()) {
                            putBook(array, child);
                        }
                    } else {
                        putBook(array, item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.length() == 0 ? null : array.toString();
    }

    private static void putBook(JSONArray array, ShelfItemData item) throws JSONException {
        if (!item.isLocked()) {
            JSONObject json = new JSONObject();
            json.put("id", item.getBookId());
            json.put("type", item.getType());
            array.put(json);
        }
    }
}
