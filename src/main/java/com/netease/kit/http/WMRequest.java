/*
 * Immutable request that holds a URL, with the method always fixed to GET.
 */
package com.netease.kit.http;

/*
 * 网络请求类
 */
public class WMRequest {
	private final String url;
	private final String method;

	public WMRequest(String url) {
		super();
		this.url = url;
		this.method = "GET";
	}
	
	public String getUrl() {
		return url;
	}
}
