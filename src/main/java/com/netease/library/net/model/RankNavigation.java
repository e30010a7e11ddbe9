package com.netease.library.net.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A rank tab: its name, whether it is the selected one, and its sub ranks.
 */
public class RankNavigation {
    public String name;
    public boolean selected;
    public ArrayList<SubRankNavigation> navigations = new ArrayList<>();

    public RankNavigation(JSONObject json) {
        name = json.optString("name");
        selected = json.optBoolean("select");
        JSONArray array = json.optJSONArray("subRanks");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject sub = array.optJSONObject(i);
                if (sub != null) {
                    navigations.add(new SubRankNavigation(sub));
                }
            }
        }
    }
}
