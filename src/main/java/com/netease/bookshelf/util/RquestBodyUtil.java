/*
 * Serializes shelf items into a JSON array string for a request body, flattening groups into their
 * child books and skipping locked entries.
 */
package com.netease.bookshelf.util;

import androidx.annotation.Nullable;

import com.netease.bookshelf.model.ShelfItemData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RquestBodyUtil {
    @Nullable
    public static String buildRequestBody(List<ShelfItemData> items) {
        // An empty or null list gives null, not "[]", so callers must handle a missing body.
        if(items == null || items.isEmpty())
            return null;

        JSONArray jsonArray = new JSONArray();
        // Any exception while building stops the loop, but the array built so far is still
        // returned, so the result can be partial.
        try {
            for (int i=0; i<items.size(); i++) {
                ShelfItemData data = items.get(i);
                // Only children of a group carry groupId and groupName; top-level books omit both
                // keys. Example: a group with two children, one locked, plus one unlocked book
                // yields two objects.
                if(data.isGroup()){
                    List<ShelfItemData> books = data.getChildren();
                    for(ShelfItemData b : books){
                        // Locked books are left out entirely. If every item is locked, the result
                        // is "[]".
                        if(!b.isLocked()) {
                            JSONObject json = new JSONObject();
                            json.put("id", b.getBookId());
                            json.put("order", b.getDepth());
                            json.put("recordTime", b.getCreateTime());
                            json.put("zoneType", b.getStatus());
                            json.put("groupId", b.getGroupKey());
                            json.put("groupName", b.getDisplayName());
                            jsonArray.put(json);
                        }
                    }
                } else {
                    if(!data.isLocked()) {
                        JSONObject json = new JSONObject();
                        json.put("id", data.getBookId());
                        json.put("order", data.getDepth());
                        json.put("recordTime", data.getCreateTime());
                        json.put("zoneType", data.getStatus());
                        jsonArray.put(json);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
}
