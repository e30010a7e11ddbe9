package com.netease.bookshelf.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of /v2/shelf/banner.json: data {"list":[{banner}, ...]}.
 */
public class ShelfBannerItems {
    private List<ShelfBannerItem> items = new ArrayList<>();

    public ShelfBannerItems(JSONObject data) {
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    items.add(new ShelfBannerItem(json));
                }
            }
        }
    }

    public List<ShelfBannerItem> getItems() {
        return items;
    }
}
