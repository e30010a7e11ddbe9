package com.netease.pris.atom.data;

import com.netease.library.net.model.UserReward;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward ("present") block of the after-reading page: how often the book was rewarded, the
 * top rewarders, and the guide text shown when there is none.
 */
public class BookShareReward {

	private final int total;
	private final String guide;
	private final List<UserReward> list = new ArrayList<UserReward>();

	public BookShareReward(JSONObject json, String guide) {
		this.guide = guide;
		total = json.optInt("total");
		JSONArray array = json.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(new UserReward(item));
				}
			}
		}
	}

	public int getTotal() {
		return total;
	}

	public String getGuide() {
		return guide;
	}

	public List<UserReward> getList() {
		return list;
	}
}
