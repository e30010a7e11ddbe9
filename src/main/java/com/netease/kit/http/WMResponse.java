/*
 * Holds an HTTP status code and body text; only the body has a getter.
 */
package com.netease.kit.http;

/**
 * 网络请求的返回结果
 * 
 */
public class WMResponse {

	private int code;
	private String body;

	public WMResponse(int code, String responseBody) {
		super();
		this.code = code;
		this.body = responseBody;
	}

	public String getBody() {
		return body;
	}

	
}
