/*
 * Parses one JSON object into a read-only holder of book sale and display settings. The
 * constructor reads every value once, there are no setters, and the getters return what it stored.
 * Missing scalar keys fall back to defaults, and the optional promotion object is flattened into
 * two strings. The baoyue, freeBaoyue and freeRead entries are each wrapped as BookBaoYue.
 */
package com.netease.readbook.protocol;

import com.netease.pris.book.model.BookBaoYue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSimpleInfo {

	private int follow;

	private int auto;

	private int reduce;

	private int price;

	private String promotionType;

	private String promotionInfo;

	private List<BookBaoYue> baoyue;

	private List<BookBaoYue> freeBaoyue;

	private BookBaoYue freeRead;

	private int nprice;

	private int commentCount;

	private int openComment;

	private String commentDesc;

	private String theme;

	private int share;

	private int ttsDisabled;

	private int bookState;

	public PSimpleInfo(JSONObject json) {
		follow = json.optInt("follow");
		auto = json.optInt("auto");
		reduce = json.optInt("reduce");
		// A missing price or nprice becomes -1, while every other missing int key becomes 0, so -1
		// tells an absent price apart from a price of zero.
		price = json.optInt("price", -1);
		nprice = json.optInt("nprice", -1);
		commentCount = json.optInt("commentCount");
		openComment = json.optInt("openComment");
		commentDesc = json.optString("commentDesc");
		theme = json.optString("theme");
		share = json.optInt("share");
		ttsDisabled = json.optInt("ttsDisabled", 0);
		bookState = json.optInt("bookState");
		// Without a promotion object both promotion strings stay null; with one, optString gives a
		// non-null string even for a missing key.
		JSONObject promoton = json.optJSONObject("promotion");
		if (promoton != null) {
			promotionType = promoton.optString("promotionType");
			promotionInfo = promoton.optString("promotionInfo");
		}
		// The list stays null, not empty, when the key is missing or the array has no entries, so
		// callers of getBaoyue must check for null. A JSONException partway through keeps the
		// entries added before it.
		JSONArray baoArray = json.optJSONArray("baoyue");
		if (baoArray != null && baoArray.length() > 0) {
			try {
				baoyue = new ArrayList<BookBaoYue>();
				for (int i = 0; i < baoArray.length(); i++) {
					JSONObject pBao = (JSONObject) baoArray.get(i);
					BookBaoYue bb = new BookBaoYue(pBao);
					baoyue.add(bb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONArray freeArray = json.optJSONArray("freeBaoyue");
		if (freeArray != null && freeArray.length() > 0) {
			try {
				freeBaoyue = new ArrayList<BookBaoYue>();
				for (int i = 0; i < freeArray.length(); i++) {
					JSONObject pFree = (JSONObject) freeArray.get(i);
					BookBaoYue bb = new BookBaoYue(pFree);
					freeBaoyue.add(bb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The local name hides the field, hence this.freeRead; a missing object leaves the field
		// null.
		JSONObject freeRead = json.optJSONObject("freeRead");
		if (null != freeRead)
		{
			this.freeRead = new BookBaoYue(freeRead);
		}

	}

	public int getFollow() {
		return follow;
	}

	public int getAuto() {
		return auto;
	}

	public int getReduce() {
		return reduce;
	}

	public int getPrice() {
		return price;
	}

	public int getNprice() {
		return nprice;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getOpenComment() {
		return openComment;
	}

	public String getCommentDesc() {
		return commentDesc;
	}

	public String getTheme() {
		return theme;
	}

	public int getShare() {
		return share;
	}

	public int getTtsDisabled() {
		return ttsDisabled;
	}

	public int getBookState() {
		return bookState;
	}

	public String getPromotionType() {
		return promotionType;
	}

	public String getPromotionInfo() {
		return promotionInfo;
	}

	public List<BookBaoYue> getBaoyue() {
		return baoyue;
	}

	public List<BookBaoYue> getFreeBaoyue() {
		return freeBaoyue;
	}

	public BookBaoYue getFreeRead()
	{
		return freeRead;
	}

}
