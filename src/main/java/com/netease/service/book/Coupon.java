package com.netease.service.book;

/**
 * A coupon (quan) offered with a purchase: its code, name, whether it can be used now, and how
 * many the user holds.
 */
public class Coupon {
	private String code;
	private String name;
	private boolean available;
	private int number;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
