/*
 * Carries a result code fixed at construction and an optional message for blog-send outcomes that
 * ResultObserver hands to observers.
 */
package com.netease.service.mblog.base;

public class SendBlogResult {

	public SendBlogResult(int code) {
		this.code = code;
	}

	private int code;

	private String message;

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
