/*
 * Collects the outcome of a payment call: a result code and message, a set of integer amounts, and
 * lazily created maps of named integer, string and boolean results plus a coupon list. Callers
 * fill it through the setters and put methods, then read the code, message, items and named
 * integers back. hasPaid folds the result code and every stored named integer into one answer.
 */
package com.netease.service.book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayResult {

	private int resultCode;
	private String message;
	private int amount = 0;
	private int discount = 0;
	private int balance = 0;
	private int points = 0;
	private int fee = 0;
	private int bonus = 0;
	private int total = 0;
	private String desc;
	private HashMap<String, Integer> intResults;
	private HashMap<String, String> stringResults;
	private HashMap<String, Integer> extraInts;
	private HashMap<String, Integer> otherInts;
	private HashMap<String, Boolean> flags;
	private List<String> items;
	private int count;
	private ArrayList<Coupon> coupons;

	public void setCount(int count)
	{
		this.count = count;
	}
	
	public List<String> getItems()
	{
		return items;
	}
	
	public void setItems(List<String> items)
	{
		this.items = items;
	}
	
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public void setDiscount(int discount)
	{
		this.discount = discount;
	}

	public void setBalance(int balance)
	{
		this.balance = balance;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public void setPoints(int points)
	{
		this.points = points;
	}

	public void setFee(int fee)
	{
		this.fee = fee;
	}

	public void setBonus(int bonus)
	{
		this.bonus = bonus;
	}

	/**
	 * The list is created with the first coupon, so it stays null until then; duplicates are kept
	 * in call order.
	 */
	public void addCoupon(Coupon coupon)
	{
		if (coupons == null)
			coupons = new ArrayList<Coupon>();

		coupons.add(coupon);
	}

	/**
	 * Returns -1 both when no named result was ever stored and when this key is absent, so a
	 * stored -1 reads the same as a missing one.
	 */
	public int getIntResult(String result)
	{
		if (intResults == null)
		{
			return -1;
		}
		else if (intResults.containsKey(result))
		{
			return intResults.get(result);
		}

		return -1;
	}

	/**
	 * Creates the map on first use; a second put with the same key replaces the earlier value.
	 */
	public void putIntResult(String result, int value)
	{
		if (intResults == null)
		{
			intResults = new HashMap<String, Integer>();
		}

		intResults.put(result, value);
	}

	public void putStringResult(String key, String value)
	{
		if (stringResults == null)
		{
			stringResults = new HashMap<String, String>();
		}

		stringResults.put(key, value);
	}

	public void putExtraInt(String key, int value)
	{
		if (extraInts == null)
		{
			extraInts = new HashMap<String, Integer>();
		}
		
		extraInts.put(key, value);
	}
	
	public void putOtherInt(String key, int value) {
	    if (otherInts == null) {
	        otherInts = new HashMap<String, Integer>();
	    }
	    otherInts.put(key, value);
	}
	
	public void putFlag(String key, boolean value) {
		if (flags == null) {
			flags = new HashMap<String, Boolean>();
		}
		
		flags.put(key, value);
	}

	/**
	 * True when the result code is nonzero or any stored named integer is nonzero; e.g. code 0
	 * with results {a=0, b=5} gives true, while code 0 with no map or an empty map gives false.
	 */
	public boolean hasPaid()
	{
		if (resultCode != 0)
		{
			return true;
		}
		else if (intResults != null)
		{
			for (int result : intResults.values())
			{
				if (result != 0)
				{
					return true;
				}
			}
		}

		return false;

	}
}
