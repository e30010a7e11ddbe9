/*
 * Holds the parameters of a book purchase request: static factories set either a single id or a
 * list of book ids together with a type code, and setIds and setMode adjust a request afterwards.
 * count, label, hongbao, quan, from and token have getters only, so requests built here carry
 * their defaults.
 */
package com.netease.service.book;

import com.netease.pris.atom.data.Subscribe;

import java.util.List;

public class PayBookRequest {
	/**
	 * Type codes returned by getType; the factories also use 5, which has no named constant here,
	 * for removal by id and for book id lists.
	 */
	public static int TYPE_PLAIN = 0;
	public static int TYPE_REDUCE = 1;
	public static int TYPE_GIFT = 2;
	public static int TYPE_SHARE = 3;

	/**
	 * Values for setMode; new requests start with MODE_DEFAULT.
	 */
	public static int MODE_DEFAULT = 0;
	public static int MODE_FORCE = 1;

	private String id = null;
	private String[] ids = null;
	private int type = 0;
	private int count = 0;
	private String label = null;
	private int mode = MODE_DEFAULT;
	private List<String> bookIds;
	/** Red packet amount, coupon id, entry point and pay token of the purchase; unset means none. */
	private int hongbao;
	private String quan;
	private int from;
	private String token;

	/**
	 * A reduce offer takes precedence over a share; with neither the type stays TYPE_PLAIN.
	 */
	public static PayBookRequest fromSubscribe(Subscribe subscribe) {
		PayBookRequest result = new PayBookRequest();

		result.id = subscribe.getId();

		if (subscribe.hasBookReduce()) {
			result.type = TYPE_REDUCE;
		} else if (subscribe.hasBookShare()) {
			result.type = TYPE_SHARE;
		}

		return result;
	}

	public static PayBookRequest fromIdGift(String id) {
		PayBookRequest result = new PayBookRequest();

		result.id = id;
		result.type = TYPE_GIFT;

		return result;
	}

	public static PayBookRequest fromIdPlain(String id) {
		PayBookRequest result = new PayBookRequest();

		result.id = id;
		result.type = TYPE_PLAIN;

		return result;
	}

	public static PayBookRequest fromIdRemove(String id) {
		PayBookRequest result = new PayBookRequest();
		result.id = id;
		result.type = 5;
		return result;
	}

	/**
	 * The id stays null; callers read the list from getBookIds.
	 */
	public static PayBookRequest fromBookIds(List<String> bookIds) {
		PayBookRequest result = new PayBookRequest();
		result.bookIds = bookIds;
		result.type = 5;
		return result;
	}

	/**
	 * 获取书籍ID集合
	 */
	public List<String> getBookIds() {
		return bookIds;
	}

	public String getId() {
		return id;
	}

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public int getType() {
		return type;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public boolean isGiftType() {
		return type == TYPE_GIFT;
	}

	public boolean isPlainType() {
		return type == TYPE_PLAIN;
	}

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}

	public int getHongbao() {
		return hongbao;
	}

	public String getQuan() {
		return quan;
	}

	public int getFrom() {
		return from;
	}

	public String getToken() {
		return token;
	}
}
