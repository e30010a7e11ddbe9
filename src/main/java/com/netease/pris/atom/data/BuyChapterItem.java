package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * One purchase option of the chapter-buying page: buy count chapters (or all the rest when isAll is
 * 1) at the original and the reduced price.
 */
public class BuyChapterItem {

	private final String title;
	private final String subtitle;
	private final String discount;
	private final int count;
	private final int isAll;
	private final int oriPrice;
	private final int nowPrice;

	public BuyChapterItem(JSONObject json) {
		title = json.optString("title");
		subtitle = json.optString("subtitle", null);
		discount = json.optString("discount", null);
		count = json.optInt("count");
		isAll = json.optInt("isAll");
		oriPrice = json.optInt("oriPrice");
		nowPrice = json.optInt("nowPrice");
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDiscount() {
		return discount;
	}

	public int getCount() {
		return count;
	}

	public int getIsAll() {
		return isAll;
	}

	public int getOriPrice() {
		return oriPrice;
	}

	public int getNowPrice() {
		return nowPrice;
	}
}
