package com.netease.library.net.model;

import com.netease.pris.atom.data.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * A discount activity: its title, image, text, end time and its books by id, in list order.
 */
public class BookDiscount {
    private String title;
    private String imageUrl;
    private String desc;
    private long endTime;
    private LinkedHashMap<String, Subscribe> subscribes = new LinkedHashMap<>();

    public BookDiscount(JSONObject json) {
        title = json.optString("title");
        imageUrl = json.optString("bgImg");
        desc = json.optString("description");
        endTime = json.optLong("reduce_end");
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject book = list.optJSONObject(i);
                if (book != null) {
                    Subscribe subscribe = new Subscribe(book, 2);
                    subscribes.put(subscribe.getId(), subscribe);
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public long getEndTime() {
        return endTime;
    }

    public LinkedHashMap<String, Subscribe> getSubscribes() {
        return subscribes;
    }
}
