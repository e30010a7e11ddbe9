/*
 * A mutable value holder for a notification, with text, sender, title, count, type and five
 * untyped extra slots, read and written through plain getters and setters. Only the two-argument
 * constructor normalizes text, turning an empty string into null. setText stores its argument
 * unchanged, so empty text can still appear after a later set.
 */
package com.netease.pris.social;

import android.text.TextUtils;

public class SocialNotify {

	String text;
	
	/**
	 * The sender and the extras are Object, so readers must cast them and agree with writers on
	 * what each slot holds.
	 */
	Object sender;
	
	Object extra1;
	
	Object extra2;
	
	Object extra3;
	
	Object extra4;
	
	Object extra5;
	
	String title;
	
	int count;
	
	int type;
	
	public SocialNotify() {
		
	}
	
	public SocialNotify(Object sender, String text) {
		
		this.sender = sender;
		this.text = (TextUtils.isEmpty(text) ? null : text);
	}

	public String getText() {
		return text;
	}
	
	public Object getSender() {
		return sender;
	}

	public Object getExtra1() {
		return extra1;
	}

	public Object getExtra2() {
		return extra2;
	}

	public Object getExtra3() {
		return extra3;
	}

	public Object getExtra4() {
		return extra4;
	}

	public Object getExtra5() {
		return extra5;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public int getType() {
		return type;
	}

	public void setSender(Object sender) {
		this.sender = sender;
	}

	public void setExtra1(Object extra1) {
		this.extra1 = extra1;
	}

	public void setExtra2(Object extra2) {
		this.extra2 = extra2;
	}

	public void setExtra3(Object extra3) {
		this.extra3 = extra3;
	}

	public void setExtra4(Object extra4) {
		this.extra4 = extra4;
	}

	public void setExtra5(Object extra5) {
		this.extra5 = extra5;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setText(String text) {
		this.text = text;
	}
}
